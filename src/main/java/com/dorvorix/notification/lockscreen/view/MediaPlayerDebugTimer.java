/*
 * A countdown that, when it finishes, logs the media view's playback position and duration, then
 * stops following playback and hides the view. It removes the sessions listener, then, holding the
 * media view's monitor, unregisters the controller callback from every tracked session and empties
 * the list. Ticks do nothing.
 */
package com.dorvorix.notification.lockscreen.view;

import android.media.session.MediaController;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class MediaPlayerDebugTimer extends CountDownTimer {
    final MediaPlayerView mediaView;

    MediaPlayerDebugTimer(MediaPlayerView mediaPlayerView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mediaView = mediaPlayerView;
    }

    @Override
    public void onFinish() {
        try {
            // Logged first, so the values are recorded before any teardown.
            Log.d("player_debug", "mCurrentPlayBackPosition : " + mediaView.position + " , mSongDuration : " + mediaView.duration);
            if (mediaView.sessionManager != null) {
                if (mediaView.sessionsListener != null) {
                    mediaView.sessionManager.removeOnActiveSessionsChangedListener(mediaView.sessionsListener);
                }
                // The session list is walked and replaced under the media view's monitor.
                synchronized (mediaView) {
                    if (mediaView.controllerCallback != null) {
                        for (MediaController mediaController :
                                mediaView.sessions) {
                            mediaController.unregisterCallback(mediaView.controllerCallback);
                        }
                    }
                    mediaView.sessions = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("player_debug", "MediaPlayerView(final Context context, final AttributeSet set) set gone");
        mediaView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
