/*
 * Plays a looping call ring from a raw resource and runs a repeating vibration, with the ring tied
 * to audio focus. The constructor builds the SoundPool, starts loading the sample, gets the
 * vibrator and registers itself as the focus manager's result listener. startRingAndVibrator asks
 * for focus and may start vibrating at once, while the ring starts when onHandleResult receives
 * AUDIOFOCUS_GAIN. The isLoadComplete flag, set by the load listener, decides whether that
 * callback plays now or schedules a retry. release() cancels pending retries, frees the pool,
 * stops vibration and gives up focus.
 */
package com.briveno.mingxintai.util;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.briveno.mingxintai.R;

/**
 * SoundPool 加载音频和震动帮助类
 */

public class SoundPoolUtils implements AudioFocusManager.onRequestFocusResultListener {

    private SoundPool mSoundPool;
    private Context mContext;

    private static final float LEFT_VOLUME = 0.5f;
    private static final float RIGHT_VOLUME = 0.5f;
    private static final int MAX_STREAMS = 3;
    private int ringSoundId;
    private static final int DEFAULT_QUALITY = 0;
    private static final int DEFAULT_PRIORITY = 1;
    /**
     * -1 makes SoundPool.play loop the sample until the stream stops or the pool is released.
     */
    private static final int LOOP = -1;
    private static final float RATE = 1.0f ;
    /**
     * Set from SoundPool's load callback and read in onHandleResult to choose between playing and
     * retrying.
     */
    private boolean isLoadComplete;
    private Vibrator mVibrator;
    private AudioFocusManager audioFocusManager;
    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be created on a
     * Looper thread, and the 500 ms retry runs there.
     */
    private Handler mHandler = new Handler();

    public SoundPoolUtils(Context context) {
        this.mContext = context;
        audioFocusManager = new AudioFocusManager(context);
        initSoundPool();
        initVibrator();
        audioFocusManager.setOnHandleResultListener(this);
    }

    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(MAX_STREAMS);
            mSoundPool = builder.build();
        } else {
            mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, DEFAULT_QUALITY);
        }
        // load() returns the sample ID at once but loads asynchronously; the sample is playable
        // only after the listener below fires.
        ringSoundId = mSoundPool.load(mContext, R.raw.call_ring, 1);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Neither status nor sampleId is checked, so any completion sets the flag.
                isLoadComplete = true;
            }
        });
    }

    private void initVibrator() {
        mVibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * 播放来电铃声
     */
    public void playRing() {
        // Each call starts a new looping stream, and the returned stream ID is discarded; within
        // this class the loop ends when release() frees the pool.
        mSoundPool.play(ringSoundId, LEFT_VOLUME, RIGHT_VOLUME, DEFAULT_PRIORITY, LOOP, RATE);
    }


    /**
     * 开启震动
     */
    public void startVibrator() {
        // Getting the service again lets vibration restart after release() has nulled the field.
        if (mVibrator == null) {
            initVibrator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pattern waits 100 ms, vibrates 100 ms, pauses 100 ms and vibrates 1000 ms;
            // repeat index 0 restarts it from the beginning until cancel().
            long[] pattern = new long[]{100, 100, 100, 1000};

            VibrationEffect effect = VibrationEffect.createWaveform(pattern, 0);
            mVibrator.vibrate(effect);
        } else {
            long[] pattern = new long[]{100, 100, 100, 1000};
            mVibrator.vibrate(pattern, 0);
        }
    }

    /**
     * The ring starts later from the focus callback, but vibration, when requested, starts right
     * away.
     */
    public void startRingAndVibrator(int audioFocusType, boolean vibrate) {
        audioFocusManager.requestFocus();
        if (vibrate) {
            startVibrator();
        }
    }

    /**
     * 关闭震动和响铃
     */
    public void release() {
        // Fields are nulled so a second release() skips each step. A pending retry of play is dropped.
        mHandler.removeCallbacksAndMessages(null);
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        if(audioFocusManager != null){
            audioFocusManager.releaseAudioFocus();
            audioFocusManager = null;
        }
    }

    @Override
    public void onHandleResult(int result) {
        // Any result other than AUDIOFOCUS_GAIN does nothing here.
        if (result == AudioManager.AUDIOFOCUS_GAIN) {
            if (isLoadComplete) {
                playRing();
            }else {
                // If loading is still pending, this is tried again after 500 ms, until the sample
                // has loaded or release() drops it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onHandleResult(AudioManager.AUDIOFOCUS_GAIN);
                    }
                }, 500);
            }
        }

    }
}
