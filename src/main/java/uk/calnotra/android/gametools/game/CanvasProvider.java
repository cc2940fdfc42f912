package uk.calnotra.android.gametools.game;

import android.graphics.Canvas;

/**
 * Lends out the {@link Canvas} a game draws a frame on.
 * <p>
 * Every canvas obtained through {@link #borrowCanvas()} must be handed back
 * through {@link #returnCanvas(Canvas)} once the frame is drawn.
 *
 */
public interface CanvasProvider {

    /**
     * Borrow the canvas to draw the next frame on.
     *
     * @return the canvas. Will not be null.
     *
     * @throws CanvasNotAvailableException if no canvas can be had at the
     *             moment, in which case nothing needs to be returned.
     */
    Canvas borrowCanvas() throws CanvasNotAvailableException;

    /**
     * Hand back a canvas obtained from {@link #borrowCanvas()}, showing what
     * was drawn on it.
     *
     * @param canvas the borrowed canvas. Must not be null.
     */
    void returnCanvas(Canvas canvas);

    /**
     * Thrown when no canvas is available to draw on, e.g. because the surface
     * does not exist yet.
     */
    public static class CanvasNotAvailableException extends Exception {

        /**
         * Serialisation version.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create a new {@link CanvasNotAvailableException}.
         *
         * @param message a description of why no canvas was available.
         */
        public CanvasNotAvailableException(String message) {
            super(message);
        }
    }
}
