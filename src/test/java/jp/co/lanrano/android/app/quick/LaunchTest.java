/*
 * Starts the top screen from a launcher intent and follows it into the editor, checking the layout
 * it builds and the width it stores. Clicking top_toedit starts AEdit and finishes the top screen.
 * AEdit, built from that very intent, then asks for a photo through a content picker.
 */
package jp.co.lanrano.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanrano.android.app.quickeoeo.R;

/** Starts the app as the launcher does, then opens the editor from the top screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsTopThenEditorOpensPicker() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the full create, start and resume sequence, so the sizes and preferences
        // set while starting are already in place.
        ATop top = Robolectric.buildActivity(ATop.class, launch).setup().get();

        HorizontalScrollView scroller = top.findViewById(R.id.app_add_sc);
        // Five pages in the scroller's single child, each one screen width wide, as the layout
        // width of addapp_layout03 confirms.
        assertEquals(5, ((android.view.ViewGroup) scroller.getChildAt(0)).getChildCount());
        int width = (int) top.screenWidth;
        assertTrue(width > 0);
        assertEquals(width, top.findViewById(R.id.addapp_layout03).getLayoutParams().width);
        int tab = top.viewIdForIndex(top.pageIndex);
        int white = top.getResources().getColor(R.color.white);
        assertEquals(white, ((ColorDrawable) top.findViewById(tab).getBackground()).getColor());

        SharedPreferences prefs = top.getSharedPreferences(top.getString(R.string.setting_file), 0);
        // Read with default 0, so a width that was never saved fails the check.
        assertEquals(width, prefs.getInt(top.getString(R.string.set_disp_width), 0));

        top.findViewById(R.id.top_toedit).performClick();
        Intent toEdit = shadowOf(top).getNextStartedActivity();
        assertEquals(AEdit.class.getName(), toEdit.getComponent().getClassName());
        assertTrue(top.isFinishing());

        AEdit edit = Robolectric.buildActivity(AEdit.class, toEdit).setup().get();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }
}
