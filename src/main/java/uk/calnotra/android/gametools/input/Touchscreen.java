package uk.calnotra.android.gametools.input;

/**
 * A source of touch events, delivered to the registered
 * {@link OnTouchListener}s.
 *
 */
public interface Touchscreen {

    /**
     * Register a listener to receive touch events.
     *
     * @param touchListener the listener. Must not be null.
     * @return true if the listener was added, false if it was already
     *         registered.
     *
     * @throws NullPointerException if {@code touchListener} is null.
     */
    boolean addMotionEventListener(OnTouchListener touchListener);

    /**
     * Stop a listener from receiving touch events.
     *
     * @param touchListener the listener to remove.
     * @return true if the listener was registered and has been removed.
     */
    boolean removeMotionEventListener(OnTouchListener touchListener);
}
