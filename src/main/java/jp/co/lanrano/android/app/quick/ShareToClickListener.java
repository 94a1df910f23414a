/*
 * Captures the editor plus a package name and an activity name when the dialog is built, so a
 * click carries a fixed target to startShareTo without reading anything from the dialog.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that passes its two captured strings, in constructor order, to startShareTo; the
 * button index is ignored.
 */
class ShareToClickListener implements DialogInterface.OnClickListener {
    private final String activityName;
    final AEdit edit;
    private final String packageName;

    ShareToClickListener(AEdit edit, String packageName, String activityName) {
        this.edit = edit;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.startShareTo(packageName, activityName);
    }
}
