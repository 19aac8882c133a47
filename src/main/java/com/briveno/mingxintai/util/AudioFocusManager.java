/*
 * Requests transient audio focus for ringtone sound and reports to one listener both the outcome
 * of the request and every later focus change, as AudioManager focus codes. Set the listener
 * before requestFocus, or the initial result is dropped. Call releaseAudioFocus on the same
 * instance, because the stored request, or on older systems this listener, identifies what to
 * abandon.
 */
package com.briveno.mingxintai.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点：来电铃声响起前申请，结束后释放；申请结果交给监听者
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    public interface onRequestFocusResultListener {
        void onHandleResult(int result);
    }

    private final AudioManager mAudioManager;
    /**
     * Kept from requestFocus so release can abandon the exact same request; it stays null until
     * the first request on API 26 and above.
     */
    private AudioFocusRequest mFocusRequest;
    private onRequestFocusResultListener mListener;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnHandleResultListener(onRequestFocusResultListener listener) {
        mListener = listener;
    }

    public void requestFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .setOnAudioFocusChangeListener(this).build();
            result = mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        if (mListener != null) {
            // A granted request becomes AUDIOFOCUS_GAIN, and a failed or delayed one becomes
            // AUDIOFOCUS_LOSS. The listener therefore receives the same kind of codes that
            // onAudioFocusChange sends.
            mListener.onHandleResult(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    public void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            }
        } else {
            // Before API 26 the request was keyed by this listener, so abandoning needs only this.
            mAudioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mListener != null) {
            mListener.onHandleResult(focusChange);
        }
    }
}
