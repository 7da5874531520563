/*
 * A countdown that stops the media view from following playback and hides it when it finishes. It
 * first removes the sessions listener from the session manager. Then, holding the media view's
 * monitor, it unregisters the controller callback from every tracked session and replaces the list
 * with an empty one. Ticks do nothing.
 */
package com.dorvorix.notification.lockscreen.view;

import android.media.session.MediaController;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class MediaPlayerClearTimer extends CountDownTimer {
    final MediaPlayerView mediaView;

    MediaPlayerClearTimer(MediaPlayerView mediaPlayerView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mediaView = mediaPlayerView;
    }

    @Override
    public void onFinish() {
        try {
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
        Log.d("player_debug", "MediaPlayerView :: MediaPlayerView(context) set gone");
        mediaView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
