package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that forwards its two captured strings, in constructor order, to openGooglePlay;
 * the button index is ignored.
 */
class ATopTwoArgClickListener implements DialogInterface.OnClickListener {
    private final String secondArg;
    final ATop top;
    private final String firstArg;

    ATopTwoArgClickListener(ATop top, String arg1, String arg2) {
        this.top = top;
        this.firstArg = arg1;
        this.secondArg = arg2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            top.openGooglePlay(firstArg, secondArg);
    }
}
