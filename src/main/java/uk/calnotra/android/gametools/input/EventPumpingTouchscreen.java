package uk.calnotra.android.gametools.input;

/**
 * A {@link Touchscreen} that holds on to the touch events it receives and
 * hands them to its listeners when {@link #update(float)} is called, so that
 * the listeners run on the thread that calls it.
 *
 */
public interface EventPumpingTouchscreen extends Touchscreen {

    /**
     * Deliver the touch events received since the previous update to the
     * listeners, in the order they were received.
     *
     * @param seconds the time, in seconds, since the previous update.
     */
    void update(float seconds);
}
