package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Cancelling with back or an outside touch also returns to image picking.
 */
class QuitCancelListener implements DialogInterface.OnCancelListener {

	final AEdit editor;

	QuitCancelListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		editor.pickImage();
   }
}
