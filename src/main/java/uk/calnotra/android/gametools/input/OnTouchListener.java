package uk.calnotra.android.gametools.input;

import android.view.MotionEvent;

/**
 * Receives the touch events of a {@link Touchscreen}.
 *
 */
public interface OnTouchListener {

    /**
     * Called for each touch event.
     *
     * @param event the event. Will not be null. It belongs to the caller: a
     *            listener that wants to keep it must copy it.
     */
    void onTouchEvent(MotionEvent event);
}
