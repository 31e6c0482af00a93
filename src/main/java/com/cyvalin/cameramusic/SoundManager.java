/*
 * Wraps one static SoundPool that holds short samples under integer indexes and remembers the last
 * stream started for each index so it can be stopped. initSounds must run first, since it creates
 * the pool and both maps. loadSounds then fills indexes 1 to 12, and playSound and stopSound work
 * on those indexes. cleanup releases the pool, after which initSounds is needed again. getInstance
 * creates an object, but all state is static.
 */
package com.cyvalin.cameramusic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.application.cameramusic.R;

import java.util.HashMap;

public class SoundManager {
    /**
     * Maps each index to the stream id from its latest playSound call; each call overwrites the
     * entry, so stopSound reaches only the newest stream.
     */
    private static HashMap<Integer, Integer> mPlayPoolMap;
    private static SoundManager _instance = null;
    private static SoundPool mSoundPool = null;
    private static HashMap<Integer, Integer> mSoundPoolMap = null;
    private static AudioManager mAudioManager = null;
    private static Context mContext = null;

    private SoundManager() {
    }

    /**
     * Synchronized lazy creation; the instance carries no state of its own.
     */
    public static synchronized SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
        }
        return _instance;
    }

    public static void initSounds(Context theContext) {
        mContext = theContext;
        // Up to 24 simultaneous streams on the music stream; calling again replaces the pool and
        // both maps, dropping earlier sample and stream ids.
        mSoundPool = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<>();
        mPlayPoolMap = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void addSound(int Index, int SoundID) {
        // Stores the sample id returned by load under the caller's index, replacing any earlier
        // one.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    public static void loadSounds() {
        // Loading is asynchronous, so a sample played before it finishes decoding may not sound;
        // CameraMusic plays indexes 1 to 3 for red, 4 to 6 for green and 7 to 12 for blue.
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.bass1, 1));
        mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.bass2, 1));
        mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.bass3, 1));
        mSoundPoolMap.put(4, mSoundPool.load(mContext, R.raw.pianoch1, 1));
        mSoundPoolMap.put(5, mSoundPool.load(mContext, R.raw.pianoch2, 1));
        mSoundPoolMap.put(6, mSoundPool.load(mContext, R.raw.pianoch3, 1));
        mSoundPoolMap.put(7, mSoundPool.load(mContext, R.raw.pianon1, 1));
        mSoundPoolMap.put(8, mSoundPool.load(mContext, R.raw.pianon2, 1));
        mSoundPoolMap.put(9, mSoundPool.load(mContext, R.raw.pianon3, 1));
        mSoundPoolMap.put(10, mSoundPool.load(mContext, R.raw.pianon4, 1));
        mSoundPoolMap.put(11, mSoundPool.load(mContext, R.raw.pianon5, 1));
        mSoundPoolMap.put(12, mSoundPool.load(mContext, R.raw.pianon6, 1));
    }

    public static void playSound(int index, float speed, int loop) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales both channels to the current music volume, so a level of 6 out of 15 gives 0.4;
        // an index with no loaded sample makes the unboxed map lookup throw NullPointerException.
        float volume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mPlayPoolMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, loop, speed));
    }

    public static void playSound2(int index, float speed, int loop) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Same as playSound but keeps no stream id, so stopSound cannot stop this stream.
        mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, loop, speed);
    }

    public static void stopSound(int index) {
        // Does nothing for an index that was never played.
        if (mPlayPoolMap.get(index) != null) {
            mSoundPool.pause(mPlayPoolMap.get(index));
            mSoundPool.stop(mPlayPoolMap.get(index));
        }
    }

    public static void cleanup() {
        // After this, play and stop calls throw NullPointerException on the null pool until
        // initSounds runs again.
        mSoundPool.release();
        mSoundPool = null;
        mSoundPoolMap.clear();
        mPlayPoolMap.clear();
        mAudioManager.unloadSoundEffects();
        _instance = null;
    }
}
