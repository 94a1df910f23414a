/*
 * Jumps ATop's scroll view without animation to the left edge of a page, which is screenWidth
 * times the page index.
 */
package jp.co.lanrano.android.app.quick;

class ScrollPositionRunnable implements Runnable {
    final ATop top;
    private final int pageIndex;

    ScrollPositionRunnable(ATop top, int i) {
        this.top = top;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.top.appScrollView.scrollTo((int) this.top.screenWidth * this.pageIndex, 0);
    }
}
