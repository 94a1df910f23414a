/*
 * Holds the editor activity given at construction and, whatever button was pressed, sends it to
 * the top screen through openTopActivity.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

/**
 * Any button of its dialog returns to the top screen.
 */
class BackToTopClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	BackToTopClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.openTopActivity();
	}
}
