/*
 * Handles a closed ad: if the editor's saveToTopFlag is set, it opens the top screen; otherwise it
 * loads another interstitial and returns to editing.
 */
package jp.co.lanrano.android.app.quick;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {

	final AEdit editor;

	AdClosedListener(AEdit activity) {
		editor = activity;
	}

	@Override
	public void onAdClosed() {
		if (editor.saveToTopFlag) {
			editor.openTopActivity();
		} else {
			editor.loadInterstitial();
			editor.backToEdit();
		}
	}
}
