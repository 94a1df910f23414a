/*
 * Binds one ATop screen and an app's package and name at construction, so a dialog built for that
 * app can later hand both to openGooglePlay without reading anything from the dialog itself.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Dialog handler that forwards its two captured strings, in constructor order, to openGooglePlay;
 * the button index is ignored.
 */
class GooglePlayClickListener implements DialogInterface.OnClickListener {
    private final String appName;
    final ATop top;
    private final String packageName;

    GooglePlayClickListener(ATop top, String packageName, String appName) {
        this.top = top;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            top.openGooglePlay(packageName, appName);
    }
}
