/*
 * Plain record of one edit: the Path and Paint that draw it, two int codes named level and type,
 * and the GraffitiView it belongs to; only view is final.
 */
package jp.co.lanrano.android.app.quick;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn path with its paint, level and type; all fields are public and mutable.
 */
class EditAction {
    final GraffitiView view;

    public Path path;
    public Paint paint;

    public int level;
    public int type;

    public EditAction(GraffitiView view, int type, Path path, Paint paint, int level) {
        this.view = view;
        this.path = path;
        this.paint = paint;
        this.level = level;
        this.type = type;
    }
}
