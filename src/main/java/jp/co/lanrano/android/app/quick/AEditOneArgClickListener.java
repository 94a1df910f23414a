package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that opens the market with the string captured at construction; the button index
 * is ignored.
 */
class AEditOneArgClickListener implements DialogInterface.OnClickListener {
    private final String arg;
    final AEdit edit;

    AEditOneArgClickListener(AEdit edit, String arg) {
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.openMarket(arg);
    }
}
