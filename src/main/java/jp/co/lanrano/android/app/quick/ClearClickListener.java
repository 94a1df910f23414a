/*
 * Confirm-clear handler: it passes false for both the undo and redo icons, which the clear test in
 * EditorTest shows as both icons dimmed, and then restores the graffiti view's source image.
 */
package jp.co.lanrano.android.app.quick;

import android.content.DialogInterface;

import jp.co.lanrano.android.app.quickeoeo.R;

class ClearClickListener implements DialogInterface.OnClickListener {
    final AEdit edit;

    ClearClickListener(AEdit edit) {
        this.edit = edit;
    }

    /**
     * Clears the filter on both back and forward icons, then resets the graffiti view to its
     * source.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        edit.setIconFilter(R.id.img_back, false);
        edit.setIconFilter(R.id.img_forward, false);
        edit.graffitiView.resetToSource();
    }
}
