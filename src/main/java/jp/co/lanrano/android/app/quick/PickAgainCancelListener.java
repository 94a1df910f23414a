/*
 * Holds the editor given at construction and calls its pickImage on cancel, the same call
 * PickAgainClickListener makes for a button.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Cancelling with back or an outside touch also returns to image picking.
 */
class PickAgainCancelListener implements DialogInterface.OnCancelListener {

	final AEdit editor;

	PickAgainCancelListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		editor.pickImage();
   }
}
