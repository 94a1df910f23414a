/*
 * Decodes an image from a content Uri into a Bitmap sized to the requested bounds, in two passes
 * over the stream. The first pass reads only the dimensions. computeTargetSize then turns the
 * requested width and height into target sizes that keep the aspect ratio, with 0 meaning unset.
 * calculateInSampleSize picks the power-of-two subsampling for the second, full decode. An
 * optional rescale runs last.
 */
package jp.co.lanrano.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    private Context context;

    public BitmapDecoder(Context context) {
        this.context = context;
    }

    public Bitmap decodeScaled(Uri uri, int horizontalScale, int verticalScale) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, opts);
        input.close();
        int originalWidth = opts.outWidth;
        int originalHeight = opts.outHeight;

        int targetWidth = computeTargetSize(horizontalScale, verticalScale, originalWidth, originalHeight);
        // The height uses the same helper with the axes swapped, and targetWidth is held in a
        // temporary because this call still needs the unchanged horizontalScale.
        verticalScale = computeTargetSize(verticalScale, horizontalScale, originalHeight, originalWidth);
        horizontalScale = targetWidth;

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calculateInSampleSize(originalWidth, originalHeight, horizontalScale, verticalScale);

        // Caps subsampling at 2 when the longer side is under 3400, which keeps more pixels for
        // mid-sized images.
        if (Math.max(originalWidth, originalHeight)<3400 && opts.inSampleSize >= 4)opts.inSampleSize = 2;

        // The first stream was consumed and closed, so a fresh one is opened for the pixel decode.
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input, null, opts);
        } finally {
            input.close();
        }

        // Example: 4000x3000 with a 1000x1000 request gives a 1333x1000 target and sample size 2,
        // so it decodes at 2000x1500. That area is above 1587600 but at most 6000000, and the
        // target area is below 1200*1200, so the bitmap is returned unchanged.
        if (bitmap != null && (bitmap.getWidth() > horizontalScale || bitmap.getHeight() > verticalScale)) {
           if( (bitmap.getHeight()*bitmap.getWidth())<=1587600){
        	} else if ((horizontalScale*verticalScale)>1200*1200){
        		 Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, horizontalScale, verticalScale, true);
                 bitmap.recycle();
                 bitmap = scaledBitmap;
        	} else if((bitmap.getWidth()*bitmap.getHeight())<=6000000){
        	} else{
        		// The max ratio brings the shorter target side to 1200, so 1333x1000 becomes
        		// 1600x1200. For aspect ratios above 2, the min ratio below brings the longer side
        		// to 1200 instead.
        		float zoomRatio=Math.max((1200f / horizontalScale), 1200f / verticalScale);
        		
        		if((float)Math.max(horizontalScale, verticalScale)/Math.min(horizontalScale, verticalScale)>2.0f){
        			zoomRatio=Math.min(1200f / horizontalScale, 1200f / verticalScale);
        		}

        		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(horizontalScale *zoomRatio), (int)(verticalScale *zoomRatio), true);
                bitmap.recycle();
                bitmap = scaledBitmap;
        	}
        }
        return bitmap;
    }

    /**
     * Example: 4000x3000 scaled to 1333x1000 gives a minimum ratio of 3.0, so the result is 2.
     */
    static int calculateInSampleSize(int originalWidth, int originalHeight, int scaledWidth, int scaledHeight) {
    	float inSampleSize = 1.0f;
            // largest power of two not above the smaller size ratio
            double minRatio=Math.min((double)originalWidth/scaledWidth, (double)originalHeight/scaledHeight);
            while ((inSampleSize *2) <= minRatio) {
                inSampleSize *= 2;
            }
        return (int) inSampleSize;
    }

    /**
     * Returns the original size when neither value is set. When only the other axis is set, it
     * derives this axis from the aspect ratio. When only the preferred value is set, it returns
     * that value. When both are set, it returns the larger of the preferred value and what the
     * other axis needs, so the result covers both requests.
     */
    private int computeTargetSize(int preferredSize, int scaleSize, int targetSize, int scaleTargetSize) {
        if (preferredSize == 0 && scaleSize == 0) {
            return targetSize;
        }
        else if (preferredSize == 0) {
            return (int) ((double) scaleSize / scaleTargetSize * targetSize);
        }
        else if (scaleSize == 0) {
            return preferredSize;
        }
        else {
            if (preferredSize * ((double) scaleTargetSize / targetSize) < scaleSize) {
                return (int) (scaleSize / ((double) scaleTargetSize / targetSize));
            }
            else {
                return preferredSize;
            }
        }
    }
}
