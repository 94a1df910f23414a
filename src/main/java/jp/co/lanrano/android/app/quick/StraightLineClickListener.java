package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

class StraightLineClickListener implements DialogInterface.OnClickListener {

	final AEdit editor;

	StraightLineClickListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Copies straightChoice into straightLine and pushes it to graffitiView when present. The
		// setting is saved even if graffitiView is null.
		editor.straightLine = editor.straightChoice;
		if (editor.graffitiView != null) {
			editor.graffitiView.setFlagStraightLine(editor.straightLine);
		}
		editor.saveSettings(editor.straightLine);
   }
}
