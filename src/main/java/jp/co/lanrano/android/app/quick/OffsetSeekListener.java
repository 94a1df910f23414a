/*
 * Turns seek bar progress into an offset of twice the value and pushes it to the editor's
 * graffitiView while dragging and again on release, skipping a null view.
 */
package jp.co.lanrano.android.app.quick;

import android.widget.SeekBar;

class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AEdit editor;

	OffsetSeekListener(AEdit activity) {
		editor = activity;
	}

	int offset = 0;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: progress 15 gives an offset of 30.
		offset = progress * 2;

		if (editor.graffitiView != null) {
			editor.graffitiView.setOffset(offset);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (editor.graffitiView != null) {
			editor.graffitiView.setOffset(offset);
		}
	}
}
