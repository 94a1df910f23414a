/*
 * Static helpers that load an image from a Uri, bounded in size and turned upright according to
 * its EXIF orientation. loadScaledBitmap decodes through BitmapDecoder. It then copies the Uri
 * into the private file selected.image so that ExifInterface can read it by path, and rotates the
 * result.
 */
package jp.co.lanrano.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Returns 0 when the file cannot be read, when the tag is missing, or when the orientation is
     * not one of the three pure rotations.
     */
    public static int readExifRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        int angle = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                }
            }
        }
        return angle;
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, float maxSize) {
        Bitmap bitmap = null;
        try {
            // Arguments are evaluated left to right, so decoding finishes before the copy for EXIF
            // reading. Any Exception leaves bitmap null.
            bitmap = rotateBitmap(new BitmapDecoder(context).decodeScaled(uri, (int) maxSize, (int) maxSize), readExifRotation(copyUriToFile(context, uri, "selected.image")));
        }
        catch (Exception e) {
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
            // On OutOfMemoryError it retries recursively at 70% of the size, so 2000 becomes 1400
            // and then 980.
            maxSize = (int) (maxSize * 0.7f);
            bitmap = loadScaledBitmap(context, uri, maxSize);
        }
        return bitmap;
    }

    /**
     * Rotates about the bitmap's centre. It returns the input as is when rotation is 0, when the
     * bitmap is null, or when createBitmap runs out of memory.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);

            try {
                Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same instance, so the source is recycled only when a
                // new bitmap was made.
                if (bitmap != tmp) {
                    bitmap.recycle();
                    bitmap = tmp;
                }
            }
            catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    public static String getPackageSuffix(Context context) {
        // Characters 6 to 12 of the package name, e.g. a package starting jp.co.lanrano gives
        // lanrano. Throws if the name is shorter than 13 characters.
        return context.getPackageName().substring(6, 13);
    }

    /**
     * Copies in 4096-byte chunks and replaces any existing file of that name. It returns the
     * absolute path, or null on any exception. try-with-resources closes both streams.
     */
    public static String copyUriToFile(Context context, Uri uri, String fileName) {
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                if (-1 == read) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.flush();
            return context.getFileStreamPath(fileName).getAbsolutePath();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the package-name slice with lanrano and throws in the same cases as
     * getPackageSuffix.
     */
    public static boolean isOriginalPackage(Context context) {
        return getPackageSuffix(context).equals("lanrano");
    }

}
