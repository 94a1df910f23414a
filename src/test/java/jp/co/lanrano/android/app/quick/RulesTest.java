/*
 * Pins down the arithmetic under the editor: the decode sample size, the size a photo is decoded
 * to for given bounds, and how GraffitiPointMapper maps a point back through an angle and a scale.
 */
package jp.co.lanrano.android.app.quick;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The sizing and mapping rules under the editor's jobs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoNotAboveTheSmallerRatio() {
        // The ratios are 4000/1000 = 4 and 3000/1000 = 3; the smaller one, 3, gives 2, the largest
        // power of two not above it. Equal ratios of 4 give 4, and a source already below the
        // target gives 1.
        assertEquals(2, BitmapDecoder.calculateInSampleSize(4000, 3000, 1000, 1000));
        assertEquals(4, BitmapDecoder.calculateInSampleSize(4000, 4000, 1000, 1000));
        assertEquals(1, BitmapDecoder.calculateInSampleSize(800, 600, 1000, 1000));
    }

    @Test
    public void decodedSizeCoversTheBoundsAndKeepsTheAspect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "wide.png");
        Editor.writePng(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), file);
        BitmapDecoder decoder = new BitmapDecoder(context);
        Uri uri = Uri.fromFile(file);
        // Bounds of 0 by 0 leave the 1000 by 500 image at full size.
        assertSize(1000, 500, decoder.decodeScaled(uri, 0, 0));
        // bounds 200 x 200 give a 400 x 200 target: sample 2
        assertSize(500, 250, decoder.decodeScaled(uri, 200, 200));
        // height 100 alone gives 200 x 100: sample 4, held at 2 under 3400 px
        assertSize(500, 250, decoder.decodeScaled(uri, 0, 100));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void pointMapperTurnsBackByTheAngleAndUndoesTheScale() {
        GraffitiPointMapper mapper = new GraffitiPointMapper(null, 100, 100);
        // Each row holds angle, x, y and scale, then the expected mapped x and y. The last row
        // halves (200, 100) to (100, 50), which then maps as the second 90-degree row does, to
        // (50, 0).
        float[][] cases = {{0, 50, 20, 2, 25, 10}, {90, 100, 50, 1, 50, 0}, {180, 100, 50, 1, 0, 50},
                {270, 100, 50, 1, 50, 100}, {90, 200, 100, 2, 50, 0}};
        for (float[] c : cases) {
            mapper.mapPoint(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], mapper.mappedX, 0);
            assertEquals(c[5], mapper.mappedY, 0);
        }
    }
}
