// Stand-in for the MIDlet runtime's javax.microedition.media.MySoundPool; written from this project's callers.
package javax.microedition.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** Short sounds over an android.media.SoundPool, each loaded under a key of the caller's. */
public class MySoundPool {
    private final SoundPool pool;
    private final Map<Integer, Integer> soundIds = new HashMap<>();

    public MySoundPool(int maxStreams) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        pool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes).build();
    }

    /** Loads the raw resource under key. */
    public void put(int key, Context context, int resId, int priority) {
        soundIds.put(key, pool.load(context, resId, priority));
    }

    /**
     * Plays the sound under key at the music stream's volume; loop 0 plays it once. Returns the
     * stream id, 0 if nothing played.
     */
    public int playSound(int key, int loop, int priority, Context context) {
        Integer soundId = soundIds.get(key);
        if (soundId == null) {
            return 0;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = max > 0 ? audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 1f;
        return pool.play(soundId, volume, volume, priority, loop, 1f);
    }
}
