package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that forwards its three captured strings, in constructor order, to shareToApp;
 * the clicked button index is ignored.
 */
class ATopThreeArgClickListener implements DialogInterface.OnClickListener {
    private final String secondArg;
    final ATop top;
    private final String firstArg;
    private final String thirdArg;

    ATopThreeArgClickListener(ATop top, String arg1, String arg2, String arg3) {
        this.top = top;
        this.firstArg = arg1;
        this.secondArg = arg2;
        this.thirdArg = arg3;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        top.shareToApp(firstArg, secondArg, thirdArg);
    }
}
