/*
 * Dialog click listener that ignores every click; the editor reference it stores is never read.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	NoOpClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
