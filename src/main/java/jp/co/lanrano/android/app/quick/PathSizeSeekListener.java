/*
 * Turns seek bar progress into editor.pathSize and forwards it to graffitiView when one exists.
 */
package jp.co.lanrano.android.app.quick;

import android.widget.SeekBar;

class PathSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AEdit editor;

	PathSizeSeekListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 0があるといけないので 0のときは 1にする
		if (progress == 0) {
			// Example: progress 0 gives 1 and progress 5 gives 10, so the size jumps from 1 to 2
			// at progress 1.
			editor.pathSize = 1;
		} else {
			editor.pathSize = progress * 2;
		}

		// Graffiticlassに投げる
		if (editor.graffitiView != null) {
			editor.graffitiView.setPathSize(editor.pathSize);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
