/*
 * Drives the top screen's buttons, tabs and paging scroller through their real views. It checks
 * the intents, dialogs, toasts, stored preferences and analytics log lines they produce. Each test
 * gets a freshly set-up ATop from start(). The paging tests first reset pageIndex and
 * scrollOffset, because each swipe is judged against them. Started activities are read from
 * Robolectric's queue, and analytics hits are found in ShadowLog because the tracker only logs
 * them.
 */
package jp.co.lanrano.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.lanrano.android.app.quickeoeo.R;

/** The top screen's jobs, each through its real views. */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

    private ATop top;

    @Before
    public void start() {
        top = Robolectric.buildActivity(ATop.class).setup().get();
    }

    private int background(int id) {
        // Fails with a ClassCastException unless the view's background is a plain colour.
        return ((ColorDrawable) top.findViewById(id).getBackground()).getColor();
    }

    private Intent clickAndGetStarted(int id) {
        top.findViewById(id).performClick();
        // Takes the intent off the started-activity queue, so a later call returns the next one,
        // or null if nothing was started.
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void tabHighlightsAndScrollsToItsPageWhereTheNextSwipeStarts() {
        top.pageIndex = 0;
        top.scrollOffset = 0;
        top.findViewById(R.id.view01).performClick();
        top.findViewById(R.id.view04).performClick();
        // Running the main looper for two seconds lets any scroll queued by the tab click finish
        // before scrollX is read; view04 is index 3, so it ends three widths in.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(top.getResources().getColor(R.color.white), background(R.id.view04));
        assertEquals(top.getResources().getColor(R.color.white55), background(R.id.view01));
        assertEquals(3 * (int) top.screenWidth, top.appScrollView.getScrollX());

        // Releasing 40 pixels left of page 3 snaps to page 2, which shows the tab also moved the
        // point the next swipe is judged from.
        release(3 * (int) top.screenWidth - 40);
        assertEquals(2, top.pageIndex);
        assertEquals(top.getResources().getColor(R.color.white), background(R.id.view03));
    }

    private void release(int scrollX) {
        top.appScrollView.scrollTo(scrollX, 0);
        long now = SystemClock.uptimeMillis();
        // The same lift is sent every time; only the scroll position set just before it differs
        // between calls.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
        top.appScrollView.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void swipeSnapsOnePageWithinTheBounds() {
        int width = (int) top.screenWidth;
        top.pageIndex = 0;
        top.scrollOffset = 0;
        // From page 0, a 40-pixel drift right snaps a whole page to 1 and moves scrollOffset to
        // one width; a drift 40 pixels short of it returns to 0.
        release(40);
        assertEquals(1, top.pageIndex);
        assertEquals(width, (int) top.scrollOffset);
        assertEquals(top.getResources().getColor(R.color.white), background(R.id.view02));
        release(width - 40);
        assertEquals(0, top.pageIndex);
        // No drift at page 0 stays put, and at index 4, the last of five pages, a drift right is
        // held at 4.
        release(0);
        assertEquals(0, top.pageIndex);

        top.pageIndex = 4;
        top.scrollOffset = 4 * width;
        release(4 * width + 40);
        assertEquals(4, top.pageIndex);
    }

    @Test
    public void promoAppStartsWhenInstalledElseOpensTheStore() {
        top.findViewById(R.id.addapp_icon01).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.start_google), shadowOf(dialog).getMessage());
        // With nothing installed, the dialog's positive button opens the store page of the
        // promoted package.
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + top.getString(R.string.app_p_roundphoto),
                shadowOf(top).getNextStartedActivity().getDataString());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The photo handed over here must come back out as EXTRA_STREAM once the installed app is
        // started.
        top = Editor.shareToTop(photo);
        PackageInfo fluffy = new PackageInfo();
        fluffy.packageName = top.getString(R.string.app_p_photofluffy);
        shadowOf(top.getPackageManager()).installPackage(fluffy);
        top.findViewById(R.id.addapp_txt_note02).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.start_app, top.getString(R.string.app_photofluffy)),
                shadowOf(dialog).getMessage());
        Editor.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(top.getString(R.string.app_cn_photofluffy), started.getComponent().getClassName());
        assertEquals(photo, started.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareAppSendsTextOrToastsWithNoTarget() {
        Intent share = clickAndGetStarted(R.id.top_toshaer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(top.getString(R.string.app_name_to_send)));

        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so the same click must end in the sendError toast.
        shadowOf(top.getApplication()).checkActivities(true);
        top.findViewById(R.id.top_toshaer).performClick();
        assertEquals(top.getString(R.string.sendError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAndAddQuickOpenTheUrl() {
        String url = top.getString(R.string.addquick_url);
        assertEquals(url, clickAndGetStarted(R.id.top_tomore).getDataString());
        assertEquals(url, clickAndGetStarted(R.id.top_to_addquick).getDataString());
    }

    @Test
    public void editButtonsStoreModeAndSizesThenStartTheEditor() {
        SharedPreferences prefs = top.getSharedPreferences(top.getString(R.string.setting_file), 0);
        int width = (int) top.screenWidth;
        int maxHeight = prefs.getInt(top.getString(R.string.set_max_height), 0);
        android.content.res.Resources r = top.getResources();
        float bars = r.getDimension(R.dimen.top) + r.getDimension(R.dimen.bottom) + r.getDimension(R.dimen.btn_n_size);
        // The stored maximum height is the screen height less the top, bottom and button
        // dimensions, cut to an int.
        assertEquals((int) (top.screenHeight - bars), maxHeight);

        Intent edit = clickAndGetStarted(R.id.top_txt_edit_full);
        assertEquals(AEdit.class.getName(), edit.getComponent().getClassName());
        assertTrue(top.isFinishing());
        // Default false, so the check fails if the flag was never written; full editing gets the
        // whole width and the maximum height.
        assertTrue(prefs.getBoolean(top.getString(R.string.edit_img_full), false));
        assertEquals(width, prefs.getInt(top.getString(R.string.set_view_width), 0));
        assertEquals(maxHeight, prefs.getInt(top.getString(R.string.set_view_height), 0));

        clickAndGetStarted(R.id.top_txt_edit);
        int side = Math.min(width, maxHeight);
        // Default true, so only a stored false passes; square editing uses the shorter side for
        // both sizes.
        assertTrue(!prefs.getBoolean(top.getString(R.string.edit_img_full), true));
        assertEquals(side, prefs.getInt(top.getString(R.string.set_view_width), 0));
        assertEquals(side, prefs.getInt(top.getString(R.string.set_view_height), 0));
    }

    @Test
    public void bannerShowsAndEachActionSendsAScreenView() {
        assertTrue(((FrameLayout) top.findViewById(R.id.top_affili_layout)).getChildAt(0) instanceof AdView);
        String screen = top.getString(R.string.app_name_to_send) + " : ATop";
        // Each logged hit ends in "screen: " plus the screen name; the edit click logs the same
        // name with " to Edit Square." appended.
        assertTrue(logged("screen: " + screen));
        top.findViewById(R.id.top_toedit).performClick();
        assertTrue(logged("screen: " + screen + " to Edit Square."));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A suffix match, because each line begins with the tracker's name and the hit map.
            if (item.msg.endsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
