/*
 * Plays a single URI through an ExoPlayer instance and forwards its events to a
 * PlayerDelegate.PlayerListener. prepare builds the player, the HLS or progressive media source
 * and the listeners, and sets the speed, but loads nothing; applyMediaSource must follow to hand
 * the source to the player. When the player first reaches the ready state after prepare, the
 * preparePending flag makes it report onPrepared once with the duration, and every ended state it
 * reports becomes onPlaybackEnded. Control calls are ignored while no player exists, that is
 * before prepare and after release.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.webkit.WebView;

import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.settings.PlayerSettings;

public class ExoMediaEngine implements MediaEngine {

    private PlayerDelegate.PlayerListener listener;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private String userAgent;
    /**
     * Audio events are not used; this listener exists only to be registered in prepare.
     */
    private AudioListener audioListener = new AudioListener() {
        @Override
        public void onAudioSessionId(int audioSessionId) {

        }

        @Override
        public void onVolumeChanged(float volume) {

        }
    };

    /**
     * Only size changes matter here; they go straight to the outer listener, which must be
     * non-null.
     */
    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            listener.onVideoSizeChanged(width, height);
        }
    };

    Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // STATE_READY recurs after every seek or rebuffer, so preparePending limits onPrepared
            // to the first ready state after prepare.
            if (playbackState == Player.STATE_READY) {
                if(preparePending) {
                    preparePending = false;
                    // Width and height are passed as 0, since real sizes arrive through
                    // onVideoSizeChanged; the long duration in milliseconds is narrowed to int.
                    listener.onPrepared(0, 0, (int) player.getDuration());
                }
            } else if (playbackState == Player.STATE_ENDED) {
                listener.onPlaybackEnded();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Error details are dropped; the listener only learns that playback failed.
            listener.onError();
        }

        @Override
        public void onPositionDiscontinuity(int positionDiscontinuityReason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }
    };

    public ExoMediaEngine(PlayerDelegate.PlayerListener listener) {
        this.listener = listener;
        // The user agent comes from a WebView built on the application context, so media requests
        // send the same User-Agent header as the platform web view.
        this.userAgent = new WebView(BaseApplication.instance).getSettings().getUserAgentString();
    }

    @Override
    public void refreshSpeed() {
        // Reads the stored speed again, with pitch kept at 1, so a changed setting applies to the
        // current player; prepare must have run first, as the player is not checked here.
        float speed = PlayerSettings.getPlaybackSpeed();

        player.setPlaybackParameters(new PlaybackParameters(speed, 1));
    }

    @Override
    public void prepare(final Context context, Uri uri, boolean isHls, boolean normalSpeed) {

        // A new player is built on every call; PlaybackController.startPlayback releases the old
        // one first.
        player = new SimpleExoPlayer.Builder(context).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
        if (isHls) {
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            // Chunkless preparation lets the player prepare from the playlist alone when it lists
            // codecs, instead of first fetching media segments.
            hlsMediaSourceFactory.setAllowChunklessPreparation(true);
            mediaSource = hlsMediaSourceFactory.createMediaSource(uri);
        } else {
            ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = progressiveFactory.createMediaSource(uri);
        }

        player.addListener(playerListener);
        player.addVideoListener(videoListener);
        player.addAudioListener(audioListener);

        // normalSpeed forces 1x; otherwise the stored speed, say 1.5, applies from the start.
        float speed = normalSpeed ? 1 : PlayerSettings.getPlaybackSpeed();

        player.setPlaybackParameters(new PlaybackParameters(speed, 1));

        // Set last so the first STATE_READY after applyMediaSource reports onPrepared.
        preparePending = true;
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // Nulling the player makes isValid and isPrepared false, so PlayerDelegate stops
            // forwarding calls until the next prepare.
            player = null;
        }
    }

    @Override
    public void setVolume(float vl, float vr) {
        if (player != null) {
            // ExoPlayer takes a single volume, so only the left value is applied and vr has no
            // effect.
            player.setVolume(vl);
        }

    }

    @Override
    public void seekTo(int msc) {
        if(player != null) {
            // msc is a position in milliseconds from the start of the media.
            player.seekTo(msc);
        }
    }

    @Override
    public void start() {
        if(player != null) {
            // Playback begins as soon as the player is ready, or at once if it already is.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if(player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * True between prepare and the first STATE_READY; read and cleared in onPlayerStateChanged.
     */
    private boolean preparePending = false;

    @Override
    public int getPosition() {
        if(player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPrepared() {
        // Only tells that a player exists, not that media has loaded; readiness is reported
        // through onPrepared.
        return player != null;
    }

    @Override
    public void applyMediaSource() {
        if (mediaSource != null && player != null) {
            // Starts loading; only after this can the player reach STATE_READY and trigger
            // onPrepared.
            player.prepare(mediaSource);
        }
    }

    @Override
    public boolean isPlaying() {
        // Buffering counts as playing: only idle, ended, or playWhenReady off give false.
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isValid() {
        return player != null;
    }


}
