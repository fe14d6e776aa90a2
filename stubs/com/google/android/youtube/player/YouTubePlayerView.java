// Stand-in for the YouTube Android Player API, which no registry serves. The view is its own
// player: initialize answers success on the main thread, as the video service does; the player
// keeps the cued id and its state listener, and plays no video.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer, YouTubePlayer.Provider {
    public String cuedVideoId;
    public PlayerStateChangeListener stateListener;
    private boolean playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, this, false));
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void play() {
        playing = true;
        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
