/*
 * Relays media session events into a MediaPlayerView by writing its package-visible fields and
 * widgets directly. New metadata goes to updateMetadata. Playback states update the stored
 * position, the time view, the play/pause icon and the progress timer. When the session is
 * destroyed, the view's controller reference is cleared. The remaining overrides only call super.
 */
package com.dorvorix.notification.lockscreen.view;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import dorvorix.notification.lockscreen.R;

class MediaPlayerCallback extends MediaController.Callback {

    final MediaPlayerView playerView;

    MediaPlayerCallback(MediaPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
        super.onAudioInfoChanged(info);
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        super.onExtrasChanged(extras);
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
        playerView.updateMetadata(metadata);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        super.onPlaybackStateChanged(state);
        // A session that clears its state passes null: the timer stops as for any other state.
        if (state == null) {
            playerView.progressTimer.cancel();
            return;
        }
        Log.d("jokerx", "MediaPlayerView : onPlaybackStateChanged : " + state.getState());

        // PLAYING and BUFFERING share one branch. Both copy the session's position into playerView
        // before setTimes, so the time view starts from the reported point. The duration used is
        // whatever playerView already holds; this callback never sets it.
        switch (state.getState()) {
            case PlaybackState.STATE_PLAYING:
            case PlaybackState.STATE_BUFFERING:
                playerView.position = state.getPosition();
                playerView.timeView.setTimes(playerView.position, playerView.duration, true);
                playerView.playPauseButton.setImageResource(R.drawable.ic_pause);
                playerView.progressTimer.cancel();
                break;
            case PlaybackState.STATE_PAUSED:
                playerView.position = state.getPosition();
                playerView.timeView.setTimes(playerView.position, playerView.duration, false);
                playerView.playPauseButton.setImageResource(R.drawable.ic_play);
                playerView.progressTimer.cancel();
                playerView.progressTimer.start();
                break;
            // Stopped, error and any other state only cancel the timer. Position, times and the
            // button icon keep their last values.
            default:
                playerView.progressTimer.cancel();
                break;
        }
    }

    @Override
    public void onQueueChanged(List<MediaSession.QueueItem> queue) {
        super.onQueueChanged(queue);
    }

    @Override
    public void onQueueTitleChanged(CharSequence title) {
        super.onQueueTitleChanged(title);
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        Log.d(playerView.logTag, "isMusicPlayingOrPause:onSessionDestroyed()");
        // After the session ends, any code in playerView that reads mediaController sees null
        // instead of the old controller.
        playerView.mediaController = null;
    }

    @Override
    public void onSessionEvent(String event, Bundle extras) {
        super.onSessionEvent(event, extras);
    }
}
