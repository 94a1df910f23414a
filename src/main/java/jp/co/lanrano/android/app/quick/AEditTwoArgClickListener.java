package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that passes its two captured strings, in constructor order, to startShareTo; the
 * button index is ignored.
 */
class AEditTwoArgClickListener implements DialogInterface.OnClickListener {
    private final String secondArg;
    final AEdit edit;
    private final String firstArg;

    AEditTwoArgClickListener(AEdit edit, String arg1, String arg2) {
        this.edit = edit;
        firstArg = arg1;
        secondArg = arg2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.startShareTo(firstArg, secondArg);
    }
}
