package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

class AnswerClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	AnswerClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button index 0 saves with false. Every other index saves with true.
		if (which == 0) {
			editor.saveImage(false);
		} else {
			editor.saveImage(true);
		}
   }
}
