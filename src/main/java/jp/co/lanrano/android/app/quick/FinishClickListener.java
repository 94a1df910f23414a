/*
 * Keeps the editor given at construction and ignores both the dialog and the button index, so it
 * acts exactly like BackToTopClickListener.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog button handler; any button index calls openTopActivity on the editor.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final AEdit edit;

    FinishClickListener(AEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.openTopActivity();
    }
}
