/*
 * Binds the editor and one package name when the dialog is built, so a click needs nothing from
 * the dialog and simply hands that name to openMarket.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that opens the market with the string captured at construction; the button index
 * is ignored.
 */
class MarketClickListener implements DialogInterface.OnClickListener {
    private final String packageName;
    final AEdit edit;

    MarketClickListener(AEdit edit, String packageName) {
        this.edit = edit;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.openMarket(packageName);
    }
}
