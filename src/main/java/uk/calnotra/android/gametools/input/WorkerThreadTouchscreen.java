package uk.calnotra.android.gametools.input;

import android.view.MotionEvent;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link EventPumpingTouchscreen} that moves touch events from the UI
 * thread to a worker (game) thread.
 * <p>
 * The listener returned by {@link #getInput()} runs on the UI thread and
 * queues a copy of every event; {@link #update(float)}, called on the worker
 * thread, delivers the queued copies to the registered
 * {@link OnTouchListener}s and then recycles them.
 *
 */
public class WorkerThreadTouchscreen implements EventPumpingTouchscreen {

    /**
     * Copies of the events received and not yet delivered, oldest first.
     */
    private final Queue<MotionEvent> mPendingEvents;

    /**
     * The {@link OnTouchListener}s currently registered. Copy-on-write, so
     * that listeners may be added or removed from any thread, and during a
     * delivery.
     */
    private final CopyOnWriteArrayList<OnTouchListener> mListeners;

    /**
     * The listener that receives events from Android.
     */
    private final View.OnTouchListener mInput;

    /**
     * Create a new {@link WorkerThreadTouchscreen} with no listeners.
     */
    public WorkerThreadTouchscreen() {
        mPendingEvents = new ConcurrentLinkedQueue<MotionEvent>();
        mListeners = new CopyOnWriteArrayList<OnTouchListener>();
        mInput = new InputListener();
    }

    /**
     * Get the listener to feed Android's touch events into. It does not use
     * the view it is given, which may be null.
     *
     * @return the input listener. Will not be null.
     */
    public View.OnTouchListener getInput() {
        return mInput;
    }

    @Override
    public boolean addMotionEventListener(OnTouchListener touchListener) {
        if (touchListener == null) {
            throw new NullPointerException("touchListener was null");
        }

        // addIfAbsent checks and adds in one step, so a listener is never registered twice.
        return mListeners.addIfAbsent(touchListener);
    }

    @Override
    public boolean removeMotionEventListener(OnTouchListener touchListener) {
        return mListeners.remove(touchListener);
    }

    @Override
    public void update(float seconds) {
        MotionEvent event;

        // Events queued while this loop runs are delivered in this update too.
        while ((event = mPendingEvents.poll()) != null) {
            try {
                for (OnTouchListener listener : mListeners) {
                    listener.onTouchEvent(event);
                }
            } finally {
                // The copy was made in InputListener and nobody else holds it.
                event.recycle();
            }
        }
    }

    /**
     * Queues a copy of each event it receives.
     */
    private class InputListener implements View.OnTouchListener {

        /**
         * Constructs a new {@link InputListener}.
         */
        public InputListener() {
        }

        /**
         * A copy is queued because Android reuses the event once this returns.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event == null) {
                throw new NullPointerException("event was null");
            }

            mPendingEvents.offer(MotionEvent.obtain(event));
            return true;
        }
    }
}
