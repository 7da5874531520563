/*
 * On each change of active media sessions, stores the new list on the media view and has it choose
 * the controller to follow.
 */
package com.dorvorix.notification.lockscreen.view;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import java.util.List;

class MediaSessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    final MediaPlayerView mediaView;

    MediaSessionsChangedListener(MediaPlayerView mediaPlayerView) {
        mediaView = mediaPlayerView;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> list) {
        // Locks on this listener, not on the media view.
        synchronized (this) {
            mediaView.sessions = list;
            mediaView.selectActiveController();
        }
    }
}
