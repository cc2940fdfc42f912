package uk.calnotra.android.gametools.input;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A {@link MotionEventFilterTouchscreen} is a {@link Touchscreen} that
 * allows the coordinates of motion events to be modified by subclasses before
 * being delivered to {@link OnTouchListener}s.
 * <p>
 * Subclasses must override {@link #filterMotionEvent(MotionEvent)} to modify
 * the contents of the {@link MotionEvent} they are passed. The updated motion
 * event will be sent to all listeners registered through
 * {@link #addMotionEventListener(OnTouchListener)}.
 * 
 * 
 */
public abstract class MotionEventFilterTouchscreen implements Touchscreen {

    /**
     * The {@link OnTouchListener} received by this {@link Touchscreen}.
     */
    private final TouchListener mInputReceiver;

    /**
     * The {@link OnTouchListener}s currently registered with the
     * {@link Touchscreen}.
     */
    private final ArrayList<OnTouchListener> mListeners;

    /**
     * Create a new {@link MotionEventFilterTouchscreen} that will forward
     * filtered motion events to all {@link OnTouchListener}s.
     */
    public MotionEventFilterTouchscreen() {
        // One receiver lives as long as this touchscreen, so getInputReceiver always returns the
        // same instance.
        mInputReceiver = new TouchListener();
        mListeners = new ArrayList<OnTouchListener>();
    }

    /**
     * Applies the relevant filter to the specified {@link MotionEvent}.
     * 
     * @param event the {@link MotionEvent} Must not be null.
     */
    protected abstract void filterMotionEvent(MotionEvent event);

    @Override
    public final boolean addMotionEventListener(OnTouchListener touchListener) {
        if (touchListener == null) {
            throw new NullPointerException("touchListener was null");
        }

        final boolean added;

        // Duplicates are refused and false is returned, so a listener receives each event at most
        // once.
        if (mListeners.contains(touchListener)) {
            added = false;
        } else {
            mListeners.add(touchListener);
            added = true;
        }

        return added;
    }

    @Override
    public final boolean
            removeMotionEventListener(OnTouchListener touchListener) {

        // No null is ever stored because add rejects it, so removing null returns false.
        return mListeners.remove(touchListener);
    }

    /**
     * Get an {@link OnTouchListener} to register with a
     * {@link android.view.View} used for input.
     * 
     * @return an {@link OnTouchListener}.
     */
    public final OnTouchListener getInputReceiver() {
        return mInputReceiver;
    }

    /**
     * Listener used for receiving input from {@link android.view.View}s.
     * 
     */
    private class TouchListener implements OnTouchListener {

        /**
         * Constructs a new {@link TouchListener}.
         */
        public TouchListener() {
        }

        /**
         * The filter changes the event in place before any listener runs. Every listener gets the
         * same, already filtered object.
         */
        @Override
        public void onTouchEvent(MotionEvent touch) {
            // Filter the motion event to modify its contents as necessary.
            filterMotionEvent(touch);

            // The size is read once. Listeners must not remove listeners during dispatch, or the
            // loop runs past the end of the list. A listener added during dispatch misses the
            // current event.
            final int size = mListeners.size();

            for (int i = 0; i < size; i++) {
                mListeners.get(i).onTouchEvent(touch);
            }
        }
    }
}
