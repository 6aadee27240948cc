package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.webkit.WebView;

import com.google.android.exoplayer2.b1.k_2;
import com.google.android.exoplayer2.h1.d0;
import com.google.android.exoplayer2.h1.t;
import com.google.android.exoplayer2.h1.w;
import com.google.android.exoplayer2.j1.h_2;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.s;
import com.google.android.exoplayer2.video.q;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.x0;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.settings.PlayerSettings;

public class ExoMediaEngine implements MediaEngine {

    private PlayerDelegate.PlayerListener listener;
    private w0 player;
    private t mediaSource;
    private String userAgent;
    private k_2 audioListener = new k_2() {
        @Override
        public void a(int audioSessionId) {

        }

        @Override
        public void a(float volume) {

        }
    };

    private q videoListener = new q() {
        @Override
        public void d() {

        }

        @Override
        public void a(int width, int height) {

        }

        @Override
        public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            listener.onVideoSizeChanged(width, height);
        }
    };

    n0.a_2 playerListener = new n0.a_2() {
        @Override
        public void a(x0 timeline, int reason) {

        }

        @Override
        public void a(x0 timeline, Object manifest, int reason) {

        }

        @Override
        public void a(boolean isLoading) {

        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            // 3: ready, 4: ended
            if (playbackState == 3) {
                if(seekPending) {
                    seekPending = false;
                    listener.onPrepared(0, 0, (int) player.o());
                }
            } else if (playbackState == 4) {
                listener.onPlaybackEnded();
            }
        }

        @Override
        public void b(int repeatMode) {

        }

        @Override
        public void b(boolean shuffleModeEnabled) {

        }

        @Override
        public void a() {

        }

        @Override
        public void a(x error) {
            listener.onError();
        }

        @Override
        public void c(int positionDiscontinuityReason) {

        }

        @Override
        public void a(l0 playbackParameters) {

        }

        @Override
        public void a(d0 trackGroups, h_2 trackSelections) {

        }
    };

    public ExoMediaEngine(PlayerDelegate.PlayerListener listener) {
        this.listener = listener;
        this.userAgent = new WebView(BaseApplication.instance).getSettings().getUserAgentString();
    }

    @Override
    public void refreshVolume() {
        float volume = PlayerSettings.getPlaybackSpeed();

        l0 params = new l0(volume, 1);
        player.a(params);
    }

    @Override
    public void prepare(final Context context, Uri uri, boolean isHls, boolean muted) {

        player = new w0.b_2(context).a();
        s dataSourceFactory = new s(context, userAgent);
        com.google.android.exoplayer2.h1.k_2 mediaSource1;
        if (isHls) {
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            hlsMediaSourceFactory.a(true);
            mediaSource1 = hlsMediaSourceFactory.a(uri);
        } else {
            w.a_2 mbaFactory = new w.a_2(dataSourceFactory);
            mediaSource1 = mbaFactory.a(uri);
        }

        mediaSource = mediaSource1;
        player.a(playerListener);
        player.a(videoListener);
        player.a(audioListener);

        float volume = muted ? 1 : PlayerSettings.getPlaybackSpeed();

        l0 params = new l0(volume, 1);
        player.a(params);

        seekPending = true;
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.a(surface);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.p();
            player = null;
        }
    }

    @Override
    public void setVolume(float vl, float vr) {
        if (player != null) {
            player.a(vl);
        }

    }

    @Override
    public void seekTo(int msc) {
        if(player != null) {
            // the seek overload is declared on r
            ((r) player).a(msc);
        }
    }

    @Override
    public void start() {
        if(player != null) {
            player.a(true);
        }
    }

    @Override
    public void pause() {
        if(player != null) {
            player.a(false);
        }
    }

    private boolean seekPending = false;

    @Override
    public int getPosition() {
        if(player != null) {
            return (int) player.c();
        }
        return 0;
    }

    @Override
    public boolean isPrepared() {
        return player != null;
    }

    @Override
    public void applyMediaSource() {
        if (mediaSource != null && player != null) {
            player.a(mediaSource);
        }
    }

    @Override
    public boolean isPlaying() {
        // 4: ended, 1: idle
        return player != null && player.i() != 4 && player.i() != 1 && player.e();
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return (int) player.o();
        }
        return 0;
    }

    @Override
    public boolean isValid() {
        return player != null;
    }


}
