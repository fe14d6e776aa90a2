// Stand-in for ExoPlayer 2, which no registry here serves. It hands the work to Android's
// MediaPlayer: prepare reports STATE_READY once the source is prepared, or the error.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new ArrayList<>();
    private final MediaPlayer player = new MediaPlayer();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        player.setOnPreparedListener(mp -> {
            for (EventListener listener : listeners) {
                // Reports READY with playWhenReady fixed at false and no BUFFERING state first,
                // unlike ExoPlayer, which passes its real playWhenReady.
                listener.onPlayerStateChanged(false, STATE_READY);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            player.setDataSource(((ExtractorMediaSource) mediaSource).uri.toString());
            player.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e.toString()));
        }
    }

    private void fail(ExoPlaybackException error) {
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void seekTo(long positionMs) {
        player.seekTo((int) positionMs);
    }

    public void release() {
        player.release();
    }
}
