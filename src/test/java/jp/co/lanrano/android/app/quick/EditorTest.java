/*
 * Robolectric tests that drive AEdit through its real screen. Each test opens the editor through
 * Editor with the seeded noise photo, clicks views by id, sends touches and answers dialogs.
 * Results are checked through pixel counts against the original photo, icon dimming, view
 * visibility, started intents, toasts, saved files and logs. Tests that run undo or redo through
 * the icons first make AsyncTasks run inline, then idle the looper. open sets the shared edit and
 * photo fields that the helpers read, so it must run before any helper.
 */
package jp.co.lanrano.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import jp.co.lanrano.android.app.quickeoeo.R;

/** The editor's jobs, each through its real views, dialogs and touches. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * 480 / 2 - 10 = 230, so a 20-pixel square starting there spans 230 to 249 and centres on the
     * photo's middle row and column.
     */
    private static final int MIDDLE = Editor.SIZE / 2 - 10;

    /**
     * One-element array so Editor.openFull can hand back the bitmap it wrote; photo[0] stays the
     * untouched original that pixel counts compare against.
     */
    private final Bitmap[] photo = new Bitmap[1];
    private AEdit edit;

    private GraffitiView open() throws Exception {
        edit = Editor.openFull(photo);
        return edit.graffitiView;
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return edit.findViewById(id).getVisibility();
    }

    private boolean dimmed(int id) {
        // Any colour filter counts as dimmed; the filter's colour is not checked.
        return ((ImageView) edit.findViewById(id)).getColorFilter() != null;
    }

    private int levelShown(int id) {
        // Resource id the ImageView's drawable was created from, so a level icon compares directly
        // with R.drawable.btn_levelN.
        return shadowOf(((ImageView) edit.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int changedFromPhoto(int x, int y, int side) {
        return Editor.changed(photo[0], edit.graffitiView.getSaveImg(), x, y, side);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and null means nothing more was started. The assertNull checks rely on this.
        return shadowOf(edit).getNextStartedActivity();
    }

    private void back() {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The interstitial counts as shown when any log line has the InterstitialAd tag. Logs
     * accumulate within a test, so a true result may come from an earlier step.
     */
    private static boolean adShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("InterstitialAd")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Solid-colour image of the given size, so only its shape matters to the layout checks.
     */
    private static Uri plainPhoto(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        Editor.writePng(bitmap, file);
        return Uri.fromFile(file);
    }

    /** A file that MediaStore's check passes under Robolectric but no decoder reads. */
    private static Uri brokenFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Plain text under a .png name: the file exists and opens, but decoding fails.
            out.write("not an image".getBytes());
        }
        return Uri.fromFile(file);
    }

    private static int[] bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()};
    }

    /** The canvas is shown whole at the given shape, between the top and bottom bars. */
    private void assertCanvasBetweenBars(boolean portrait) {
        // Drains the main looper first so any pending layout work has run before bounds are read.
        Editor.idle();
        int[] canvas = bounds(edit.graffitiView);
        assertEquals(portrait, canvas[3] - canvas[1] > canvas[2] - canvas[0]);
        assertEquals(edit.graffitiView.getWidth(), edit.findViewById(R.id.layout_edit).getWidth());
        assertEquals(edit.graffitiView.getHeight(), edit.findViewById(R.id.layout_edit).getHeight());
        // The canvas top must sit at or below the top bar's bottom edge, and its bottom at or
        // above the bottom bar's top edge.
        assertTrue(canvas[1] >= bounds(edit.findViewById(R.id.edit_top_main_edit))[3]);
        assertTrue(canvas[3] <= bounds(edit.findViewById(R.id.edit_bottom_main_edit))[1]);
    }

    @Test
    public void pickedPhotoLoadsAtItsShapeAndCancelWithNoPhotoGoesBackToTop() throws Exception {
        // ATop is built without a share intent, so the intent the new AEdit starts first is
        // answered as the image picker's result.
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        top.findViewById(R.id.top_toedit_full).performClick();
        Intent toEdit = shadowOf(top).getNextStartedActivity();

        edit = Robolectric.buildActivity(AEdit.class, toEdit).setup().get();
        shadowOf(edit).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(plainPhoto("portrait.png", 360, 480)));
        assertCanvasBetweenBars(true);
        assertNull(started());
        Editor.strokeMiddle(edit.graffitiView);
        // The stroke is undone directly on the view, so a redoable stroke exists when img_select
        // swaps the photo.
        edit.graffitiView.undo();
        click(R.id.img_select);
        shadowOf(edit).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(plainPhoto("landscape.png", 480, 360)));
        assertCanvasBetweenBars(false);
        // Redo on the landscape canvas returns 40, the same code the clear test gets after
        // clearing.
        assertEquals(40, edit.graffitiView.redo());

        edit = Robolectric.buildActivity(AEdit.class, toEdit).setup().get();
        // A cancelled pick, on an editor with no photo yet, must return to ATop and finish.
        shadowOf(edit).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(ATop.class.getName(), started().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void failedDecodeReopensThePickerWithAToast() throws Exception {
        // Opened with the square edit button, so the failing decode happens on the first load.
        edit = Editor.open(brokenFile(), R.id.top_toedit).get();
        assertEquals(edit.getString(R.string.imgpick_error_mess), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, started().getAction());
    }

    @Test
    public void failedReloadTakesTheCanvasOutOfTheLayout() throws Exception {
        open();
        click(R.id.img_select);
        shadowOf(edit).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(brokenFile()));
        ViewGroup layout = edit.findViewById(R.id.layout_edit);
        assertEquals(0, layout.getChildCount());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // photo.png is the noise file Editor.openFull wrote; reloading it puts the same
        // GraffitiView instance back as the only child.
        shadowOf(edit).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(1, layout.getChildCount());
        assertEquals(edit.graffitiView, layout.getChildAt(0));
    }

    @Test
    public void effectMenuChoosesTheEffectAndClosesOnATapElsewhere() throws Exception {
        open();
        click(R.id.img_menu);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_menu_pointeffect_type));
        // With the effect menu open, tapping the save icon only closes the menu, and the save
        // panel edit_sns stays hidden.
        click(R.id.img_save);
        assertFalse(edit.menuOpen);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_main_edit));
        assertEquals(View.GONE, visibility(R.id.edit_sns));

        click(R.id.img_menu);
        // Choosing mosaic closes the menu, sets e_txt_blursize to the mosaic label and colours the
        // chosen entry pink.
        click(R.id.txt_effect_p_moza);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_main_edit));
        assertEquals(edit.getString(R.string.e_mosaic), ((TextView) edit.findViewById(R.id.e_txt_blursize)).getText());
        assertEquals(edit.getResources().getColor(R.color.pink),
                ((TextView) edit.findViewById(R.id.txt_effect_p_moza)).getCurrentTextColor());
    }

    @Test
    public void brushLevelCyclesFromOneToFive() throws Exception {
        open();
        // Starts at level 3. Two clicks reach 5 and a third wraps to 1, so the cycle is 3, 4, 5,
        // 1.
        assertEquals(R.drawable.btn_level3, levelShown(R.id.img_blursize));
        click(R.id.img_blursize);
        click(R.id.img_blursize);
        assertEquals(R.drawable.btn_level5, levelShown(R.id.img_blursize));
        click(R.id.img_blursize);
        assertEquals(R.drawable.btn_level1, levelShown(R.id.img_blursize));
        assertNotNull(edit.graffitiView);
    }

    @Test
    public void brushSizeSeekBarNarrowsTheStroke() throws Exception {
        GraffitiView view = open();
        ((SeekBar) edit.findViewById(R.id.amain_seekbar)).setProgress(5);
        // Progress 5 narrows the brush. The stroke runs along y = view height / 2, from x 60 to
        // 260.
        Editor.strokeMiddle(view);
        // The square at x 230 to 239, y 235 to 244 straddles the stroke and must change in over 50
        // of its 100 pixels. The 20-pixel square from y 255 to 274 must stay untouched.
        assertTrue(changedFromPhoto(MIDDLE, Editor.SIZE / 2 - 5, 10) > 50);
        assertEquals(0, changedFromPhoto(MIDDLE, Editor.SIZE / 2 + 15, 20));
    }

    @Test
    public void straightLineChoiceIsSavedAndDrawsStraight() throws Exception {
        GraffitiView view = open();
        // A long click on the type button opens the line-type choice; item 1 plus the positive
        // button stores set_straight_line as true.
        edit.findViewById(R.id.edit_type).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(edit)
                .getBoolean(edit.getString(R.string.set_straight_line), false));

        float y = view.getMeasuredHeight() / 2f;
        // The stroke bends up through (160, y - 80). In straight-line mode the middle square on y
        // must change, while a square far above the line stays as it was.
        Editor.stroke(view, 60, y, 160, y - 80, 260, y);
        assertTrue(changedFromPhoto(MIDDLE, MIDDLE, 20) > 300);
        assertEquals(0, changedFromPhoto(MIDDLE, 110, 20));
    }

    @Test
    public void offsetBrushPaintsAwayFromTheFinger() throws Exception {
        GraffitiView view = open();
        int[] canvas = bounds(view);
        click(R.id.img_offset);
        // Drains the looper so the top-bar swap has been laid out; the canvas top must not move.
        Editor.idle();
        assertEquals(canvas[1], bounds(view)[1]);
        assertEquals(View.VISIBLE, visibility(R.id.edit_top_offset));
        assertEquals(View.GONE, visibility(R.id.edit_top_main_edit));
        click(R.id.offset_img_01);
        // offset_img_01 is a preset that sets the offset seek bar to 25.
        assertEquals(25, ((SeekBar) edit.findViewById(R.id.offset_seekbar)).getProgress());

        Editor.strokeMiddle(view);
        assertEquals(View.GONE, visibility(R.id.edit_top_offset));
        assertEquals(View.VISIBLE, visibility(R.id.edit_top_main_edit));
        // The finger's middle square stays untouched. The square from 155 to 174 on both axes,
        // about 75 pixels up and to the left, must change in over 300 of its 400 pixels.
        assertEquals(0, changedFromPhoto(MIDDLE, MIDDLE, 20));
        assertTrue(changedFromPhoto(MIDDLE - 75, MIDDLE - 75, 20) > 300);
    }

    @Test
    public void undoAndRedoRestoreAndReapplyTheStroke() throws Exception {
        // Runs AsyncTasks inline on the calling thread, so clicking img_back completes its
        // UndoRedoTask. Each following idle runs what the task posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GraffitiView view = open();
        Editor.strokeMiddle(view);
        Bitmap painted = view.getSaveImg();
        // After one stroke, the undo icon is lit and the redo icon dimmed.
        assertFalse(dimmed(R.id.img_back));
        assertTrue(dimmed(R.id.img_forward));

        click(R.id.img_back);
        Editor.idle();
        assertEquals(0, changedFromPhoto(0, 0, Editor.SIZE));
        assertTrue(dimmed(R.id.img_back));
        assertFalse(dimmed(R.id.img_forward));
        // A second undo, with nothing left to undo, must not grow the redo stack past one.
        click(R.id.img_back);
        Editor.idle();
        assertEquals(1, view.getBackSize());

        click(R.id.img_forward);
        Editor.idle();
        // Redo must restore every pixel of the stroke exactly, compared over the whole 480 by 480
        // image.
        assertEquals(0, Editor.changed(painted, view.getSaveImg(), 0, 0, Editor.SIZE));
        assertFalse(dimmed(R.id.img_back));
        assertTrue(dimmed(R.id.img_forward));
    }

    @Test
    public void undoAfterTapsReplaysWhatWasShown() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GraffitiView view = open();
        Editor.stroke(view, 300, 100);
        Editor.strokeMiddle(view);
        // Captured after the middle stroke but before the tap at (300, 380); undoing the last
        // stroke must give back exactly this image.
        Bitmap painted = view.getSaveImg();
        Editor.stroke(view, 300, 380);
        Editor.stroke(view, 60, 60, 200, 60);

        click(R.id.img_back);
        Editor.idle();
        assertEquals(0, Editor.changed(painted, view.getSaveImg(), 0, 0, Editor.SIZE));
        assertFalse(dimmed(R.id.img_forward));
    }

    @Test
    public void undoRedoResultCodesAndTheTailDroppedByANewStroke() throws Exception {
        GraffitiView view = open();
        Editor.strokeMiddle(view);
        Editor.stroke(view, 60, 60, 200, 60);
        // With two strokes, the first undo returns 10, the undo that takes the last drawn stroke
        // returns 21, and a further undo with nothing left returns 20. Redo mirrors this with 30,
        // then 40 for the last stroke and 40 again when nothing is left.
        assertEquals(10, view.undo());
        assertEquals(21, view.undo());
        assertEquals(20, view.undo());
        assertEquals(30, view.redo());
        assertEquals(40, view.redo());
        assertEquals(40, view.redo());

        view.undo();
        // A new stroke after an undo drops the undone stroke: two strokes remain in the list and
        // the redo stack is empty.
        Editor.strokeMiddle(view);
        assertEquals(2, view.getListSize());
        assertEquals(0, view.getBackSize());
    }

    @Test
    public void clearConfirmsThenShowsTheUntouchedPhoto() throws Exception {
        GraffitiView view = open();
        Editor.strokeMiddle(view);
        Editor.stroke(view, 60, 60, 200, 60);
        // One stroke is undone first, so the clear runs while a redoable stroke is pending.
        view.undo();
        click(R.id.img_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.really_clearall), shadowOf(dialog).getMessage());
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, changedFromPhoto(0, 0, Editor.SIZE));
        assertEquals(0, view.getListSize());
        assertTrue(dimmed(R.id.img_back));
        assertTrue(dimmed(R.id.img_forward));
        // Redo after the clear returns 40, the same code the result-code test gets once nothing is
        // left to redo.
        assertEquals(40, view.redo());
    }

    @Test
    public void monoShowsAndSavesGrey() throws Exception {
        open();
        click(R.id.img_effe);
        // The effect icon is dimmed while mono is on. The canvas must be exactly grey, and the
        // saved file grey within a tolerance of 8.
        assertTrue(dimmed(R.id.img_effe));
        assertGrey(edit.graffitiView.getSaveImg(), 0);
        click(R.id.img_save);
        assertGrey(BitmapFactory.decodeFile(savedFiles()[0].getPath()), 8);
    }

    private static void assertGrey(Bitmap image, int tolerance) {
        // Samples along the anti-diagonal every 37 pixels. For a 480-pixel width, i runs 0, 37,
        // ..., 444 and reads (i, height - 1 - i), so the image must be at least as tall as it is
        // wide.
        for (int i = 0; i < image.getWidth(); i += 37) {
            int c = image.getPixel(i, image.getHeight() - 1 - i);
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // Red must lie within tolerance + 1 of green, and green within tolerance + 1 of blue;
            // for example, tolerance 0 still allows a step of 1.
            assertTrue(Math.abs(r - g) <= tolerance + 1 && Math.abs(g - b) <= tolerance + 1);
        }
    }

    private File[] savedFiles() {
        // Saves go to a folder named after the app under external storage, and that folder must
        // exist.
        File dir = new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.app_name));
        File[] files = dir.listFiles();
        assertNotNull(files);
        return files;
    }

    /**
     * Two pointers on y = 150, spread symmetrically about x = 150: spread 20 places them at 130
     * and 170, and spread 60 at 90 and 210.
     */
    private MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 150 + (i == 0 ? -spread : spread);
            coords[i].y = 150;
        }
        // Down and event times are 0, precision is 1 in x and y, and the meta, button, device,
        // edge, source and flag values are all 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveModeDragsPinchesZoomsCentresAndTurns() throws Exception {
        GraffitiView view = open();
        click(R.id.edit_move);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_move));
        // In move mode a drag transforms the view and adds no stroke; move_btn_center_up then
        // resets the view.
        Editor.stroke(view, 100, 100, 140, 130);
        assertTrue(view.isTransformed());
        assertEquals(0, view.getListSize());
        click(R.id.move_btn_center_up);
        assertFalse(view.isTransformed());

        // The second finger's index, 1, is shifted into the action to mark a pointer-down; no
        // ACTION_DOWN is sent first.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        // Widening the gap between the fingers from 40 to 120 pixels is a pinch-out, which
        // transforms the view.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 60));
        assertTrue(view.isTransformed());
        click(R.id.move_txt_center_up);
        click(R.id.move_btn_zoom_in);
        assertTrue(view.isTransformed());
        click(R.id.move_btn_zoom_out);
        click(R.id.move_btn_center_up);
        click(R.id.move_btn_angle);
        assertTrue(view.isTransformed());

        click(R.id.move_btn_close);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_main_edit));
        assertFalse(dimmed(R.id.edit_move));
    }

    @Test
    public void wholePhotoLevelWrapsAndTheFixIsUndoable() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GraffitiView view = open();
        // After plus, a click on the level icon and plus again, the icon shows level 0 and the
        // photo is unchanged.
        click(R.id.img_fulledit);
        click(R.id.img_full_plus);
        click(R.id.edit_full_level);
        click(R.id.img_full_plus);
        assertEquals(R.drawable.btn_level0, levelShown(R.id.edit_full_level));
        assertEquals(0, changedFromPhoto(0, 0, Editor.SIZE));
        // Minus from 0 wraps to 5. The effect covers the whole photo, so the top-left corner
        // square changes in over 300 of its 400 pixels.
        click(R.id.img_full_minus);
        assertEquals(R.drawable.btn_level5, levelShown(R.id.edit_full_level));
        assertTrue(changedFromPhoto(0, 0, 20) > 300);

        // Fixing adds one entry to the undo list and lights the undo icon; undoing it brings back
        // the photo exactly.
        click(R.id.img_full_fix);
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_main_edit));
        assertEquals(1, view.getListSize());
        assertFalse(dimmed(R.id.img_back));
        click(R.id.img_back);
        Editor.idle();
        assertEquals(0, changedFromPhoto(0, 0, Editor.SIZE));
    }

    @Test
    public void movedPhotoAsksForTheSaveTypeThenWritesAJpeg() throws Exception {
        GraffitiView view = open();
        click(R.id.edit_move);
        // A move-mode drag leaves the view transformed, so saving first shows the save-type choice
        // instead of the share panel.
        Editor.stroke(view, 100, 100, 140, 130);
        click(R.id.img_save);
        assertEquals(View.VISIBLE, visibility(R.id.edit_select_save));
        assertEquals(View.GONE, visibility(R.id.edit_sns));

        // Type 02 saves a JPEG at the photo's own 480 by 480 size. It also resets the transform,
        // shows a toast, opens the share panel and hands the path to the media scanner.
        click(R.id.t_save_type02);
        assertFalse(view.isTransformed());
        assertEquals(View.VISIBLE, visibility(R.id.edit_sns));
        assertEquals(edit.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File saved = savedFiles()[0];
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Editor.SIZE, jpeg.getWidth());
        assertEquals(Editor.SIZE, jpeg.getHeight());
    }

    @Test
    public void savedJpegIsSharedToTheMatchingAppOrToAnyApp() throws Exception {
        open();
        // Registers one resolver entry for image shares, so the package manager reports exactly
        // one app that can take the saved JPEG.
        ResolveInfo insta = new ResolveInfo();
        insta.activityInfo = new ActivityInfo();
        insta.activityInfo.packageName = "com.example.photos";
        insta.activityInfo.name = "com.example.photos.instagram.Share";
        insta.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        insta.activityInfo.applicationInfo.packageName = "com.example.photos";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), insta);
        click(R.id.img_save);
        String path = savedFiles()[0].getPath();

        // The share intent targets that activity and carries the saved file as a file URI in
        // EXTRA_STREAM.
        click(R.id.save_insta);
        Intent share = started();
        assertEquals(insta.activityInfo.name, share.getComponent().getClassName());
        assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // No registered app answers save_twitter, so only the instorllapp toast appears and
        // nothing starts.
        click(R.id.save_twitter);
        assertEquals(edit.getString(R.string.instorllapp), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        click(R.id.save_more);
        share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingTheSavePanelShowsTheInterstitialEveryOtherTime() throws Exception {
        open();
        click(R.id.img_save);
        // The first exit by save_back shows no ad. After a second exit by txt_saved_mess, an ad
        // has been logged by the time the third exit, by save_back, is done.
        click(R.id.save_back);
        assertEquals(View.GONE, visibility(R.id.edit_sns));
        assertFalse(adShown());

        click(R.id.img_save);
        click(R.id.txt_saved_mess);
        assertEquals(View.GONE, visibility(R.id.edit_sns));
        click(R.id.img_save);
        click(R.id.save_back);
        assertTrue(adShown());
        assertEquals(View.GONE, visibility(R.id.edit_sns));

        click(R.id.img_save);
        click(R.id.save_to_top);
        assertEquals(ATop.class.getName(), started().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void promoRowInTheSavePanelOffersTheApp() throws Exception {
        open();
        click(R.id.img_save);
        // The promo row asks before leaving; its positive button starts a market details intent
        // for a package under the app's own prefix.
        click(R.id.addapp_txt_name01);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.start_google), shadowOf(dialog).getMessage());
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(started().getDataString().startsWith("market://details?id=jp.co.lanrano.android.app."));
    }

    @Test
    public void backKeyClosesOneLayerThenAsksBeforeLeaving() throws Exception {
        open();
        click(R.id.img_menu);
        // Each back press closes one layer: the effect menu, then full-photo mode without applying
        // anything, then move mode. None of these starts an activity.
        back();
        assertFalse(edit.menuOpen);
        click(R.id.img_fulledit);
        back();
        assertFalse(edit.fullEditMode);
        assertEquals(0, changedFromPhoto(0, 0, Editor.SIZE));
        click(R.id.edit_move);
        back();
        assertEquals(View.VISIBLE, visibility(R.id.edit_bottom_main_edit));
        assertNull(started());

        // With nothing left open, back asks for confirmation; the positive button returns to ATop
        // and finishes the editor.
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.really_tfinish), shadowOf(dialog).getMessage());
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ATop.class.getName(), started().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void addQuickIsOnScreenInEveryModeAndOpensTheUrl() throws Exception {
        open();
        click(R.id.img_fulledit);
        View addQuick = edit.findViewById(R.id.edit_to_addquick);
        assertTrue(addQuick.isShown());
        assertTrue(bounds(addQuick)[2] <= edit.getWindow().getDecorView().getWidth());
        click(R.id.edit_to_addquick);
        assertEquals(edit.getString(R.string.addquick_url), started().getDataString());
    }

    @Test
    public void brushLevelAndOpenCountPersistAcrossStarts() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Editor.photo(file);
        // Opens the editor twice from the same file. Preferences start empty in each test, so the
        // stored count of 2 comes from these two starts.
        ActivityController<AEdit> first = Editor.open(Uri.fromFile(file), R.id.top_toedit);
        edit = first.get();
        // One click moves the brush level from 3 to 4, and destroying the first editor must keep
        // that level for the second.
        click(R.id.img_blursize);
        first.pause().stop().destroy();
        edit = Editor.open(Uri.fromFile(file), R.id.top_toedit).get();
        assertEquals(R.drawable.btn_level4, levelShown(R.id.img_blursize));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(edit);
        assertEquals(2, prefs.getInt(edit.getString(R.string.set_count_opne), 0));
    }

    @Test
    public void openCountDecidesWhetherTheFirstReturnShowsTheAd() throws Exception {
        // The default Locale is JVM-wide, so it is restored in finally for later tests.
        Locale before = Locale.getDefault();
        // Each case is a locale, a stored open count, and whether the first exit from the save
        // panel shows the ad. Japan shows it at count 1 but not 2; the US shows it at 2 but not 0.
        Object[][] cases = {{Locale.JAPAN, 1, true}, {Locale.JAPAN, 2, false}, {Locale.US, 2, true}, {Locale.US, 0, false}};
        try {
            for (Object[] c : cases) {
                Locale.setDefault((Locale) c[0]);
                // commit writes synchronously, so the count is in place before the editor starts.
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putInt(RuntimeEnvironment.getApplication().getString(R.string.set_count_opne), (Integer) c[1]).commit();
                // Logs are cleared per case; otherwise adShown would see an earlier case's ad.
                ShadowLog.clear();
                open();
                click(R.id.img_save);
                click(R.id.save_back);
                assertEquals(c[2], adShown());
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
