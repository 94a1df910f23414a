/*
 * Checks that the editor's effects change the intended pixels of the shown image and leave the
 * rest exactly as opened. Each test opens the editor with Editor.openFull, which leaves the
 * original in photo[0]. It then picks tools by clicking the real views and paints with
 * Editor.strokeMiddle. Finally it compares the bitmap from getSaveImg with photo[0] area by area
 * through Editor.changed, whose count must be zero wherever nothing was meant to change.
 */
package jp.co.lanrano.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanrano.android.app.quickeoeo.R;

/** The native effects as the editor applies them to the photo's pixels. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Start of a 20-pixel area centred on the image's midpoint: it spans SIZE/2-10 to SIZE/2+9,
     * the area the middle stroke must change.
     */
    private static final int MIDDLE = Editor.SIZE / 2 - 10;

    /**
     * Single slot that Editor.openFull fills with the opened original; every comparison treats
     * photo[0] as the unedited reference.
     */
    private final Bitmap[] photo = new Bitmap[1];

    @Test
    public void sharedPhotoOpensInTheEditor() throws Exception {
        AEdit edit = Editor.openFull(photo);
        assertNotNull(edit.graffitiView);
        assertEquals(edit.graffitiView, ((android.view.ViewGroup) edit.findViewById(R.id.layout_edit)).getChildAt(0));
        Bitmap shown = edit.graffitiView.getSaveImg();
        assertEquals(Editor.SIZE, shown.getWidth());
        // Zero over the full SIZE area means the photo is shown untouched before any tool is used.
        assertEquals(0, Editor.changed(photo[0], shown, 0, 0, Editor.SIZE));
    }

    @Test
    public void eachPointEffectChangesOnlyThePaintedPixels() throws Exception {
        int[] effects = {R.id.img_effect_p_blur, R.id.img_effect_p_moza, R.id.img_effect_p_moza_tra};
        for (int effect : effects) {
            // A fresh editor for each effect, so one effect's stroke cannot leak into the next
            // iteration's counts.
            AEdit edit = Editor.openFull(photo);
            edit.findViewById(R.id.img_menu).performClick();
            edit.findViewById(effect).performClick();
            Editor.strokeMiddle(edit.graffitiView);
            Bitmap shown = edit.graffitiView.getSaveImg();
            // More than 300 of the 20 by 20 area's 400 pixels must change, while the 60-pixel
            // top-left corner and the area at (MIDDLE, SIZE - 60) must stay at zero.
            assertTrue(Editor.changed(photo[0], shown, MIDDLE, MIDDLE, 20) > 300);
            assertEquals(0, Editor.changed(photo[0], shown, 0, 0, 60));
            assertEquals(0, Editor.changed(photo[0], shown, MIDDLE, Editor.SIZE - 60, 60));
        }
    }

    @Test
    public void eraserBringsBackTheOriginal() throws Exception {
        AEdit edit = Editor.openFull(photo);
        Editor.strokeMiddle(edit.graffitiView);
        assertTrue(Editor.changed(photo[0], edit.graffitiView.getSaveImg(), MIDDLE, MIDDLE, 20) > 300);
        // The first stroke used the default tool; after this click, repeating the same stroke must
        // bring every pixel of the middle area back to the original.
        edit.findViewById(R.id.edit_type).performClick();
        Editor.strokeMiddle(edit.graffitiView);
        assertEquals(0, Editor.changed(photo[0], edit.graffitiView.getSaveImg(), MIDDLE, MIDDLE, 20));
    }

    @Test
    public void wholePhotoEditCoversEveryPartAndCancelRestores() throws Exception {
        AEdit edit = Editor.openFull(photo);
        edit.findViewById(R.id.img_fulledit).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_bottom_full_edit).getVisibility());
        // Opening whole-photo editing already alters all five areas before any effect is picked.
        assertEveryPartChanged(edit.graffitiView.getSaveImg());
        edit.findViewById(R.id.img_effect_f_moza).performClick();
        assertEveryPartChanged(edit.graffitiView.getSaveImg());
        edit.findViewById(R.id.img_full_cancel).performClick();
        // Cancel must undo both the whole-photo pass and the mosaic, down to zero differences over
        // the full image.
        assertEquals(0, Editor.changed(photo[0], edit.graffitiView.getSaveImg(), 0, 0, Editor.SIZE));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_bottom_main_edit).getVisibility());
    }

    private void assertEveryPartChanged(Bitmap shown) {
        // Start of a 20-pixel area that ends exactly at the image's far edge.
        int far = Editor.SIZE - 20;
        for (int[] corner : new int[][] {{0, 0}, {far, 0}, {0, far}, {far, far}, {MIDDLE, MIDDLE}}) {
            assertTrue(Editor.changed(photo[0], shown, corner[0], corner[1], 20) > 300);
        }
    }
}
