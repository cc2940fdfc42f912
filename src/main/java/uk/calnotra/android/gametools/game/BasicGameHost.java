package uk.calnotra.android.gametools.game;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import uk.calnotra.android.gametools.game.loop.GameLoop;

/**
 * Implementation that starts and runs both the state machine and game loop on a new thread
 * after {@link #onResume()} is first run.
 * <p>
 * Uses blocking queue to communicate between the provided Activity thread and the new
 * thread for the game state machine and loop to run on.
 */
public class BasicGameHost implements GameHost {
    private static final String TAG = "BasicGameHost";

    private final Game mGame;
    private final GameLoop mGameLoop;
    private boolean mIsThreadHolderActive;

    public BasicGameHost(Game game, GameLoop gameLoop) {
        if(game == null) {
            throw new NullPointerException("game was null");
        }

        if(gameLoop == null) {
            throw new NullPointerException("gameLoop was null");
        }

        // startUp replaces it with a new queue for every thread holder it starts.
        mMessageQueue = new LinkedBlockingQueue<>();

        mGame = game;
        mGameLoop = gameLoop;
    }

    private void startUp() {
        if(mIsThreadHolderActive) {
            throw new IllegalStateException("Tried to start when holder was already active.");
        }

        // Each new game thread starts with an empty queue of its own, so a Stop that the old
        // thread has not taken yet still reaches it, and no pause latch.
        mMessageQueue = new LinkedBlockingQueue<>();
        mPauseLatch = null;

        new GameThreadHolder(mGame, mGameLoop, mMessageQueue, new PauseDoneListener());

        mIsThreadHolderActive = true;
    }

    @Override
    public void onPause() {
        // The latch must exist before Pause is queued, because the game thread's onPauseDone
        // throws if it finds no latch.
        mPauseLatch = new CountDownLatch(1);
        mMessageQueue.offer(LifecycleMessage.Pause);

        try {
            // Blocks the calling thread until the game thread has finished pause(). An interrupt
            // stops the wait early, before the pause may be done.
            mPauseLatch.await();
        } catch(InterruptedException ie) {
            // Stop waiting if interrupted.
        }
    }

    @Override
    public void onResume() {
        // Starts a new game thread on the first resume and on the first resume after onStop.
        if(!mIsThreadHolderActive) { startUp(); }
        mMessageQueue.offer(LifecycleMessage.Resume);
    }

    @Override
    public void onStop() {
        mMessageQueue.offer(LifecycleMessage.Stop);
        // Cleared at once, not when the thread actually exits, so the next onResume starts a new
        // holder.
        mIsThreadHolderActive = false;
    }

    static final class GameThreadHolder {
        private static final String TAG = "BasicGameHost:ThreadHolder";

        private final Game mGame;
        private final GameLoop mGameLoop;
        private final Thread mGameThread;

        private final BlockingQueue<LifecycleMessage> mMessageQueue;
        private final PauseDoneListener mPauseDoneListener;

        private boolean mRunning;

        public GameThreadHolder(Game game, GameLoop gameLoop,
                                BlockingQueue<LifecycleMessage> messageQueue,
                                PauseDoneListener pauseDoneListener) {
            if (game == null) {
                throw new NullPointerException("game was null");
            }

            if (gameLoop == null) {
                throw new NullPointerException("gameLoop was null");
            }

            if (messageQueue == null) {
                throw new NullPointerException("messageQueue was null");
            }

            if (pauseDoneListener == null) {
                throw new NullPointerException("pauseDoneListener was null");
            }

            mMessageQueue = messageQueue;
            mPauseDoneListener = pauseDoneListener;

            mGame = game;
            mGameLoop = gameLoop;

            // Start paused; the activity will resume us.
            mRunning = false;

            mGameThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "BasicGameHost game loop");
            // The thread starts straight away and blocks on the queue until a message arrives.
            mGameThread.start();
        }

        final void loop() {
            // Keep handling lifecycle messages until told to stop.
            mRunning = true;

            while(mRunning) {
                LifecycleMessage msg;
                try {
                    msg = mMessageQueue.take();
                } catch(InterruptedException e) {
                    throw new RuntimeException("Game loop interrupted while waiting for " +
                                                       "instructions.", e);
                }

                assert msg != null;
                switch(msg) {
                    case Pause:
                        // A Pause received while not running still calls Game.end() and releases
                        // the waiting onPause.
                        pause();
                        Log.i(TAG, "[outer loop] Recieved Pause message, running pause()");
                        break;
                    case Resume:
                        Log.i(TAG, "[outer loop] Recieved Resume message, running runGame()");
                        runGame();
                        break;
                    case Stop:
                        Log.i(TAG, "[outer loop] Recieved Stop message, running stop()");
                        stop();
                        break;
                    default:
                        throw new RuntimeException("Unknown message recieved: " + msg);
                }
            }
        }

        private void runGame() {
            // begin() runs on every Resume, paired with end() in pause().
            mGame.begin();

            while(true) {
                // Non-blocking poll: heartbeats run back to back until a message is waiting.
                LifecycleMessage msg = mMessageQueue.poll();

                // No message waiting, so run the game.
                if (msg == null) {
                    mGameLoop.onHeartbeat();
                    continue;
                }

                switch (msg) {
                    case Pause:
                        Log.i(TAG, "Recieved Pause message, running pause()");
                        pause();
                        // Returns to the outer loop, which blocks until the next message.
                        return;
                    case Resume:
                        Log.w(TAG, "Recieved Resume message while already running.");
                        // A duplicate Resume is ignored and the game keeps running.
                        break;
                    case Stop:
                        Log.i(TAG, "Recieived Stop message, shutting down thread.");
                        // Stop on its own does not call Game.end(); only a Pause does.
                        stop();
                        return;
                }
            }
        }

        private void stop() {
            mRunning = false;
        }

        private void pause() {
            try {
                mGame.end();
            } finally {
                mPauseDoneListener.onPauseDone();
            }
        }
    }

    /**
     * A callback that can allow the host to wait for the game loop to fully
     * process the pause sequence.
     */
    final class PauseDoneListener {
        private PauseDoneListener() {}

        public void onPauseDone() {
            // A latch is only present after onPause has created one; without it there is no pause
            // to report.
            if(mPauseLatch == null) {
                throw new IllegalStateException("mPauseLatch was null - onPauseDone() was likley " +
                                                        "called without a pause messsage in the " +
                                                        "queue.");
            }

            mPauseLatch.countDown();
        }
    }

    /**
     * Volatile because the activity thread writes it and the game thread reads it in onPauseDone.
     */
    private volatile CountDownLatch mPauseLatch;

    private BlockingQueue<LifecycleMessage> mMessageQueue;

    private enum LifecycleMessage {
        Pause,
        Resume,
        Stop
    }
}
