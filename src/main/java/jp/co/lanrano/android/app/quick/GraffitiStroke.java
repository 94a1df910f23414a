package jp.co.lanrano.android.app.quick;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn path with its paint, width and kind; all fields are public and mutable.
 */
class GraffitiStroke {
    final GraffitiView view;

    public Path path;
    public Paint paint;

    public int width;
    public int kind;

    public GraffitiStroke(GraffitiView view, int kind, Path path, Paint paint, int width) {
        this.view = view;
        this.path = path;
        this.paint = paint;
        this.width = width;
        this.kind = kind;
    }
}
