/*
 * Test helpers that reach AEdit the way a user does. A seeded noise photo is written to a file and
 * shared to ATop with ACTION_SEND, ATop's edit button is clicked, and the intent ATop started is
 * used to build AEdit. Further helpers synthesize finger strokes, count differing pixels in a
 * square, and click dialog buttons before draining the main looper.
 */
package jp.co.lanrano.android.app.quick;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.lanrano.android.app.quickeoeo.R;

/** Opens the editor the way the app does: an image shared to ATop, then ATop's edit button. */
final class Editor {

    /** Side of the test photo: small enough to load at its own size, so pixels map 1:1. */
    static final int SIZE = 480;

    private Editor() {
    }

    /** A photo of coloured noise, fixed by its seed, written as a PNG file. */
    static Bitmap photo(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Fixed seed 7, so every run writes the same pixels and the pixel counts in tests stay
        // stable.
        Random random = new Random(7);
        int[] pixels = new int[SIZE * SIZE];
        for (int i = 0; i < pixels.length; i++) {
            // Opaque alpha over a random 24-bit colour (0 to 0xFFFFFF). Because the photo is
            // noise, almost any painted effect changes the pixels it touches.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        writePng(bitmap, file);
        return bitmap;
    }

    static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the file decodes to exactly these
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static ATop shareToTop(Uri image) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, image);
        // setup() runs create, start, post-create, resume and visible, so ATop has handled the
        // share intent before it is returned.
        return Robolectric.buildActivity(ATop.class, share).setup().get();
    }

    /** Starts AEdit with the intent that ATop's edit button (square or full) starts. */
    static ActivityController<AEdit> open(Uri image, int editButton) {
        ATop top = shareToTop(image);
        top.findViewById(editButton).performClick();
        // getNextStartedActivity takes the intent that ATop's click started. AEdit is built from
        // it and set up, and the controller is returned so callers can drive its lifecycle.
        return Robolectric.buildActivity(AEdit.class, shadowOf(top).getNextStartedActivity()).setup();
    }

    /** The editor in full mode with a fresh noise photo; the photo is returned in photo[0]. */
    static AEdit openFull(Bitmap[] photo) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Always the same cache file name, so a later call overwrites it and EditorTest can reopen
        // the file by that name.
        File file = new File(context.getCacheDir(), "photo.png");
        photo[0] = photo(file);
        return open(Uri.fromFile(file), R.id.top_toedit_full).get();
    }

    /** A finger stroke through the given view points (x, y pairs). */
    static void stroke(View view, float... points) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(view, down, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        // UP repeats the last point. With only one x, y pair the loop is skipped and the stroke is
        // a tap: DOWN, then UP at one spot.
        touch(view, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    static void touch(View view, long down, int action, float x, float y) {
        // All events share the down time and an event time 10 ms after it, with no meta state.
        MotionEvent event = MotionEvent.obtain(down, down + 10, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A horizontal stroke across the middle of the view, in one move: the mask drawn live then
     * matches the one a replay draws, edge pixels included. */
    static void strokeMiddle(View view) {
        float y = view.getMeasuredHeight() / 2f;
        stroke(view, 60, y, 260, y);
    }

    /** How many pixels of the square (x, y, side) differ between a and b. */
    static int changed(Bitmap a, Bitmap b, int x, int y, int side) {
        // Covers columns x to x+side-1 and rows y to y+side-1, so both bitmaps must reach that
        // far; for example, (0, 0, 480) compares all 230,400 pixels.
        int count = 0;
        for (int j = y; j < y + side; j++) {
            for (int i = x; i < x + side; i++) {
                if (a.getPixel(i, j) != b.getPixel(i, j)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Clicks a button of the dialog; its listener runs once the main looper idles. */
    static void answer(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        // Runs everything queued on the paused main looper, such as dialog callbacks and AsyncTask
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
