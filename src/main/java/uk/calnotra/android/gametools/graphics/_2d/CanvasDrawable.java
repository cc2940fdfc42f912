package uk.calnotra.android.gametools.graphics._2d;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something that draws itself on a {@link Canvas}, around the canvas's
 * current origin.
 *
 */
public interface CanvasDrawable {

    /**
     * Draw this object.
     *
     * @param canvas the canvas to draw on. Must not be null.
     * @param paint the paint to draw with, or null to draw with the defaults.
     *            Drawables that take only some of it (e.g. its alpha) say so.
     */
    void draw(Canvas canvas, Paint paint);
}
