/*
 * Wraps the system AudioManager to request and give up music audio focus, and turns each focus
 * change the system reports into a call on the supplied AudioFocusCallback. The same instance must
 * be used for requestFocus and abandonFocus, because both pass this object as the focus listener.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /**
     * Asks for lasting focus on the music stream; any result other than an immediate grant gives
     * false.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * True only when the system confirms the release; the callback receives no more changes for
     * this listener afterwards.
     */
    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any focus value not listed here reaches no callback.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                callback.onFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                callback.onTransientFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                callback.onDuckFocus();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                callback.onFocusGain();
                break;
        }
    }

    /**
     * Receives the four focus events the helper maps; losses are split so the owner can stop,
     * pause or lower volume as fits each case.
     */
    public interface AudioFocusCallback {
        void onFocusLoss();
        void onTransientFocusLoss();
        void onDuckFocus();
        void onFocusGain();
    }
}
