package uk.calnotra.android.gametools.game;

/**
 * Information about the surface that a game draws on.
 *
 */
public interface SurfaceInfo {

    /**
     * @return true if the surface exists and its size is known, in which case
     *         {@link #width()} and {@link #height()} may be used.
     */
    boolean isAvailable();

    /**
     * @return the width of the surface, in pixels.
     */
    int width();

    /**
     * @return the height of the surface, in pixels.
     */
    int height();
}
