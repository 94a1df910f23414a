/*
 * Turns a single-pointer release on ATop's horizontal scroll view into a one-page step. The step
 * follows the drag direction, comparing the current scroll X with the stored scrollOffset.
 * pageIndex stays within 0 to appCount - 1. The listener then stores the new offset, animates the
 * view to that page and selects the page's view.
 */
package jp.co.lanrano.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

class PageSwipeTouchListener implements View.OnTouchListener {
    final ATop top;

    PageSwipeTouchListener(ATop top) {
        this.top = top;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        switch (event.getActionMasked()) {
            // Other actions and multi-pointer releases return false, so the view's own handling
            // still applies.
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    if (this.top.scrollOffset < this.top.appScrollView.getScrollX()) {
                        if (this.top.pageIndex < this.top.appCount - 1) {
                            this.top.pageIndex++;
                        }
                    } else if (this.top.scrollOffset > this.top.appScrollView.getScrollX() && this.top.pageIndex > 0) {
                        this.top.pageIndex--;
                    }
                    // Example: pageIndex 2 with screenWidth 1080 gives offset 2160.
                    this.top.scrollOffset = this.top.pageIndex * this.top.screenWidth;
                    this.top.appScrollView.smoothScrollTo((int) (this.top.pageIndex * this.top.screenWidth), 0);
                    this.top.selectView(this.top.viewIdForIndex(this.top.pageIndex));
                    return true;
                }
        }
        return handled;
    }
}
