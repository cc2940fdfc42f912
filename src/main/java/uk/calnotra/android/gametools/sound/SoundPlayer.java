package uk.calnotra.android.gametools.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds, loaded up front from raw resources, through a
 * {@link SoundPool}. Each sound is known by a key chosen by the caller, e.g.
 * an enum constant.
 *
 */
public class SoundPlayer {

    /**
     * The most sounds that play at once.
     */
    private static final int MAX_STREAMS = 4;

    /**
     * The pool the sounds are loaded into.
     */
    private final SoundPool mSoundPool;

    /**
     * The pool's id of the sound of each key.
     */
    private final Map<Object, Integer> mSoundIds;

    /**
     * Create a new {@link SoundPlayer} and start loading its sounds.
     *
     * @param context the context whose resources hold the sounds. Must not
     *            be null.
     * @param sounds each key and the raw resource id of its sound. Must not
     *            be null, nor hold a null id.
     *
     * @throws NullPointerException if {@code context}, {@code sounds} or one
     *             of its ids is null.
     */
    public SoundPlayer(Context context, Map<?, Integer> sounds) {
        if (context == null) {
            throw new NullPointerException("context was null");
        }

        if (sounds == null) {
            throw new NullPointerException("sounds was null");
        }

        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        mSoundIds = new HashMap<Object, Integer>();

        for (Map.Entry<?, Integer> entry : sounds.entrySet()) {
            final Integer resId = entry.getValue();
            if (resId == null) {
                throw new NullPointerException("sounds held a null id for: " + entry.getKey());
            }

            // Loading carries on in the background; a sound played before it is loaded is
            // silent.
            mSoundIds.put(entry.getKey(), mSoundPool.load(context, resId, 1));
        }
    }

    /**
     * Play a sound once, at full volume.
     *
     * @param sound the key of the sound. A key that was not given to the
     *            constructor is ignored.
     */
    public void playOnce(Object sound) {
        final Integer soundId = mSoundIds.get(sound);

        if (soundId != null) {
            mSoundPool.play(soundId, 1F, 1F, 1, 0, 1F);
        }
    }
}
