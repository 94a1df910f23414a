/*
 * Binds one ATop screen with a target app's package, activity class and display name when its
 * dialog is built, so a click can start sharing to that app through shareToApp. Nothing is checked
 * here, and the strings pass through as given.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that forwards its three captured strings, in constructor order, to shareToApp;
 * the clicked button index is ignored.
 */
class ShareToAppClickListener implements DialogInterface.OnClickListener {
    private final String className;
    final ATop top;
    private final String packageName;
    private final String appName;

    ShareToAppClickListener(ATop top, String packageName, String className, String appName) {
        this.top = top;
        this.packageName = packageName;
        this.className = className;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        top.shareToApp(packageName, className, appName);
    }
}
