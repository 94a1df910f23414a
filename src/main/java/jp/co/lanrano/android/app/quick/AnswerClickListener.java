package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

class AnswerClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	AnswerClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 (freehand) sets false. Every other item (straight) sets true.
		if (which == 0) {
			editor.setStraightChoice(false);
		} else {
			editor.setStraightChoice(true);
		}
   }
}
