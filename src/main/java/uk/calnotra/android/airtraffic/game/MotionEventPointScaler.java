package uk.calnotra.android.airtraffic.game;

import android.view.MotionEvent;

import uk.calnotra.android.gametools.game.SurfaceInfo;
import uk.calnotra.android.gametools.input.MotionEventFilterTouchscreen;

/**
 * <p>
 * A filter to translate input coordinates from the screen into a virtual
 * screen with a fixed height, centred on the middle of the surface.
 * </p>
 * 
 * <p>
 * If the SurfaceInfo does not currently have knowledge of the screen dimensions
 * then the event is left unchanged.
 * </p>
 */
public final class MotionEventPointScaler extends MotionEventFilterTouchscreen
{
    /**
     * The surface info which holds the height and width of the physical screen
     * being run on.
     */
    private final SurfaceInfo mSurfaceInfo;

    /**
     * The height of the screen that the game is built for.
     */
    private final int mBaseHeight;

    /**
     * Constructs a new virtual screen wrapper that translates the coordinates
     * in a MotionEvent object. The surface info gives us the screen height.
     * The base height is the height that our game was coded and designed for.
     * 
     * @param surfaceInfo The non-null surface info which gives the width and
     *                    height of the surface.
     * @param baseHeight The non-zero, positive height of the base.
     */
    public MotionEventPointScaler(SurfaceInfo surfaceInfo, int baseHeight)
    {
        // Throw an exception if the surface info is null
        if (surfaceInfo == null)
        {
            throw new NullPointerException("surfaceInfo was null");
        }

        // Store the surface info and the base dimensions
        mSurfaceInfo = surfaceInfo;
        // baseHeight is not checked here. A value of 0 would map every point to the origin.
        mBaseHeight = baseHeight;
    }


    /**
     * The event is changed in place. When the surface size is unknown it passes through untouched.
     */
    @Override
    protected void filterMotionEvent(MotionEvent event)
    {
        // Only transform events when the surface dimensions are known
        if (mSurfaceInfo.isAvailable())
        {
            // Force the raw event to have the same offset as the physical
            // screen
            event.offsetLocation(
                    event.getRawX() - event.getX(),
                    event.getRawY() - event.getY());

            // Obtain the height and width of the surface
            float surfHeight = mSurfaceInfo.height();
            float surfWidth = mSurfaceInfo.width();

            // Calculate the scale
            float scale = mBaseHeight / surfHeight;

            // Transform the event
            float x = event.getX();
            float y = event.getY();

            // Move relative to the centre
            x -= surfWidth / 2;
            // After the offset, x and y are physical screen coordinates, which are made relative
            // to the surface centre.
            y -= surfHeight / 2;

            // Scale the point
            x *= scale;
            // Both axes use the height ratio, so the aspect ratio is kept. For a 960x540 surface
            // and base 480, a touch at (960, 540) becomes about (426.7, 240).
            y *= scale;

            // Set the point
            event.setLocation(x, y);
        }
    }
}
