package uk.calnotra.android.gametools.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * A {@link CanvasProvider} that locks the canvas of a {@link SurfaceHolder}
 * and posts it back when returned.
 *
 */
public class BasicCanvasProvider implements CanvasProvider {

    /**
     * The holder of the surface to draw on.
     */
    private final SurfaceHolder mHolder;

    /**
     * Create a new {@link BasicCanvasProvider} for the specified surface.
     *
     * @param holder the holder of the surface to draw on. Must not be null.
     *
     * @throws NullPointerException if {@code holder} is null.
     */
    public BasicCanvasProvider(SurfaceHolder holder) {
        if (holder == null) {
            throw new NullPointerException("holder was null");
        }

        mHolder = holder;
    }

    @Override
    public Canvas borrowCanvas() throws CanvasNotAvailableException {
        // lockCanvas gives null while the surface has not been created, or has been destroyed.
        final Canvas canvas = mHolder.lockCanvas();

        if (canvas == null) {
            throw new CanvasNotAvailableException("the surface's canvas could not be locked");
        }

        return canvas;
    }

    @Override
    public void returnCanvas(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException("canvas was null");
        }

        mHolder.unlockCanvasAndPost(canvas);
    }
}
