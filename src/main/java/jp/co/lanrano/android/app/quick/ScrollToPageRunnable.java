/*
 * Animates ATop's scroll view with smoothScrollTo to the left edge of a page, at screenWidth times
 * the page index.
 */
package jp.co.lanrano.android.app.quick;

class ScrollToPageRunnable implements Runnable {
    final ATop top;
    private final int pageIndex;

    ScrollToPageRunnable(ATop top, int i) {
        this.top = top;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        this.top.appScrollView.smoothScrollTo((int) this.top.screenWidth * this.pageIndex, 0);
    }
}
