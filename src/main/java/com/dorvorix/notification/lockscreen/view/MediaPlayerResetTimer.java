/*
 * A countdown that, when it finishes, tears down media tracking and hides the media view. It
 * removes the sessions listener from the manager, then, holding the media view's monitor,
 * unregisters the controller callback from each tracked session and swaps in an empty list. Ticks
 * do nothing.
 */
package com.dorvorix.notification.lockscreen.view;

import android.media.session.MediaController;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class MediaPlayerResetTimer extends CountDownTimer {
    final MediaPlayerView mediaView;

    MediaPlayerResetTimer(MediaPlayerView mediaPlayerView, long millisInFuture, long countDownInterval) {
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
        Log.d("player_debug", "MediaPlayerView(final Context context, final AttributeSet set, final int n) set gone");
        mediaView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
