/*
 * Keeps the editor given at construction; the dialog and button index are ignored, and each click
 * simply calls pickImage.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Any button of its dialog returns to image picking.
 */
class PickAgainClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	PickAgainClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.pickImage();
	}
}
