/*
 * Loads short sound resources into a SoundPool under caller-chosen indexes and plays them by
 * index. Playback is scaled by the music stream volume and silenced when the sound preference is
 * off. The pool allows five streams at once and is built with the older or newer Android API,
 * depending on whether the device is below Lollipop.
 */
package ua.garsarex.memory;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundManager {

    private SoundPool mSoundPool = null;
    private HashMap<Integer, Integer> mSoundPoolMap = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    /**
     * Stream id of the most recent play; it is the only stream stopSound can stop.
     */
    int playingNumber = 0;
    boolean volIsMute = false;
    SharedPreferences sharedPref;
    /**
     * True from addSound until any sample's load completes; with several loads pending, the first
     * completion clears it.
     */
    boolean soundLoading;

    public SoundManager(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CreateOldSoundPool();
        } else {
            CreateNewSoundPool();
        }
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        sharedPref = context.getSharedPreferences(
                "preferences",
                Context.MODE_PRIVATE);

        soundLoading = false;

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                           @Override
                           public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                      int status) {
                               soundLoading = false;
                           }
            });
        soundLoading = false;
    }

    public void addSound(int index, int soundID) {
        soundLoading = true;
        // Reusing an index replaces its mapping, while the earlier sample stays loaded in the
        // pool.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void CreateNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(attributes)
                .build();
    }

    private void CreateOldSoundPool() {
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    public boolean isSoundLoading() {
        return soundLoading;
    }

    public SoundPool getmSoundPool() {
        return mSoundPool;
    }

    public void pauseSound() {
        mSoundPool.autoPause();
    }

    public void resumeSound() {
        mSoundPool.autoResume();
    }

    public void stopSound() {
        mSoundPool.stop(playingNumber);
    }

    public int playSound(int index) {
        // A missing sound preference falls back to the boolean resource default. With sound off
        // the sound still plays at volume 0, so a stream id is returned and becomes playingNumber.
        boolean isSoundOn = sharedPref.getBoolean("sound",
                mContext.getResources().getBoolean(R.bool.sound));

        float volume;
        if(isSoundOn)
            volume = 1.0f;
        else volume = 0f;

        return playSound(index, volume);
    }

    public int playSound(int index, float pVolume) {

        float streamVolumeCurrent = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: music volume 7 of 15 with pVolume 1 gives about 0.47 on both channels; a muted
        // stream gives 0.
        float volume = (streamVolumeCurrent / streamVolumeMax)
                * pVolume;

        int soundID = 0;

        if (mSoundPool != null && mSoundPoolMap != null)
            soundID = mSoundPool.play((mSoundPoolMap.get(index) == null ? 0
                    : mSoundPoolMap.get(index)), volume, volume, 1, 0, 1f);

        playingNumber = soundID;
        return soundID;
    }
}
