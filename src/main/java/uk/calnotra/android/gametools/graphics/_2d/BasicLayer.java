package uk.calnotra.android.gametools.graphics._2d;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link Layer} that draws a list of {@link CanvasDrawable}s, first to
 * last, so that later drawables appear over earlier ones.
 *
 */
public class BasicLayer implements Layer {

    /**
     * The drawables of this layer, in drawing order. Copy-on-write, so a
     * drawable may change the list while the layer is being drawn.
     */
    private final List<CanvasDrawable> mDrawables;

    /**
     * Create a new, empty {@link BasicLayer}.
     */
    public BasicLayer() {
        mDrawables = new CopyOnWriteArrayList<CanvasDrawable>();
    }

    /**
     * Get the drawables of this layer. Changes to the list change what the
     * layer draws.
     *
     * @return the live list of drawables, in drawing order. Will not be null.
     *         Must not be given null elements.
     */
    public List<CanvasDrawable> drawables() {
        return mDrawables;
    }

    /**
     * Draws each drawable, in order, with the given paint.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (CanvasDrawable drawable : mDrawables) {
            drawable.draw(canvas, paint);
        }
    }
}
