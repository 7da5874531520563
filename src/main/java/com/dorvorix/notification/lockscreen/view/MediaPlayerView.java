/*
 * Shows the active media session on the lockscreen as a card with app name, title, artist, art,
 * progress and volume bars, and previous, play/pause and next buttons. init inflates the layout,
 * wires the listeners and calls registerSessionListener, which reads the active sessions through
 * the notification listener component and lets selectActiveController adopt a playing or buffering
 * controller. Adopting a controller pushes its metadata through updateMetadata, which starts an
 * ArtLoadTask and then updatePlaybackState. Button taps become media key presses in
 * dispatchMediaKey, and seek bar drags become seeks or volume changes. MusicTimeView calls back
 * into onPositionUpdate on each draw to move the progress bar.
 */
package com.dorvorix.notification.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvorix.notification.lockscreen.service.MyNotificationService;
import com.dorvorix.notification.lockscreen.widget.ActionAnimator;
import com.dorvorix.notification.lockscreen.widget.CustomTextView;
import com.dorvorix.notification.lockscreen.widget.ImageViewClickAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import dorvorix.notification.lockscreen.R;

public class MediaPlayerView extends ConstraintLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MusicTimeView.TimeUpdateListener {
    
    /**
     * Each constructor builds a different timer class. The first and third build it before init,
     * while position and duration still hold their default 0. The second builds it after init, so
     * init's session lookup runs before this field is set.
     */
    public CountDownTimer progressTimer;
    /**
     * Snapshot of the active sessions. registerSessionListener replaces it and hasActiveSessions
     * reads it, both while holding this view's lock.
     */
    List<MediaController> sessions;
    /**
     * Created once, then moved from the old controller to each newly adopted one, so only one
     * controller reports to this view at a time.
     */
    MediaController.Callback controllerCallback;
    /**
     * Set to null in onDetachedFromWindow. onAttachedToWindow treats null as the sign to register
     * again.
     */
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    MediaSessionManager sessionManager;
    MediaController mediaController;
    /**
     * Set by selectActiveController. It names the player whose media-button receiver
     * dispatchMediaKey falls back to when there is no controller.
     */
    public String mediaPackage;
    public String receiverClassName;
    public String appLabel;
    /**
     * Duration and position are in milliseconds. The progress bar holds whole seconds.
     */
    public long duration;
    public long position;
    /**
     * Top index of STREAM_MUSIC, used to convert between the volume bar's scale and real volume
     * steps.
     */
    public int maxVolume;
    public CustomTextView appNameView;
    public CustomTextView titleView;
    public CustomTextView artistView;
    public ImageViewClickAnimation nextButton;
    public ImageViewClickAnimation previousButton;
    public ImageViewClickAnimation playPauseButton;
    public AppCompatSeekBar seekBar;
    public AppCompatSeekBar volumeSeekBar;
    public AppCompatImageView albumArtView;
    public MusicTimeView timeView;
    private AudioManager audioManager;
    private Handler handler;
    private Context context;
    /**
     * While false, refreshState returns at once and the view is never shown again by it.
     */
    private boolean canShow=true;
    String logTag = "MediaPlayerView---";

    public MediaPlayerView(Context context) {
        super(context);
        // position and duration are both still 0 here because init has not run yet.
        progressTimer = new MediaPlayerClearTimer(this, position, duration);
        init(context);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // init runs before this timer exists, so any playback update reached from init runs
        // without a timer.
        progressTimer = new MediaPlayerDebugTimer(this, duration, 1000L);
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressTimer = new MediaPlayerResetTimer(this, position, duration);
        init(context);
    }

    /**
     * Looks for art in this order: the ART bitmap, the ALBUM_ART bitmap, the album-art URI, then
     * the art URI. Returns null for null metadata, when nothing is found, or when the URI can't be
     * opened or read (missing, or not readable by this app). URI decoding does
     * blocking I/O on the calling thread, which is why ArtLoadTask calls this from its background
     * step.
     */
    public static Bitmap loadArtBitmap(MediaMetadata metadata, Context context) {
        if (metadata == null) {
            return null;
        }
        Bitmap art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        if (art == null) {
            art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        }
        if (art == null) {
            String albumArtUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            if (TextUtils.isEmpty(albumArtUri)) {
                albumArtUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
            }
            if (!TextUtils.isEmpty(albumArtUri)) {
                // try-with-resources closes the stream. decodeStream returns null for data it
                // cannot decode, so in that case art stays null.
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(albumArtUri))) {
                    art = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return art;
    }

    /**
     * The outer catch swallows any failure, so a broken inflate leaves the view fields null.
     * onPositionUpdate and refreshState check some of them before use.
     */
    private void init(Context context) {
        this.context = context;
        try {
            removeAllViews();
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
            // Attaches the inflated children directly to this ConstraintLayout, so findViewById
            // below searches them.
            LayoutInflater.from(context).inflate(dorvorix.notification.lockscreen.R.layout.music_player_view, this, true);
            setBackgroundResource(dorvorix.notification.lockscreen.R.drawable.music_background);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            albumArtView = findViewById(dorvorix.notification.lockscreen.R.id.music_art);
            appNameView = findViewById(dorvorix.notification.lockscreen.R.id.music_player);
            titleView = findViewById(dorvorix.notification.lockscreen.R.id.music_title);
            artistView = findViewById(dorvorix.notification.lockscreen.R.id.music_artist);
            seekBar = findViewById(dorvorix.notification.lockscreen.R.id.music_seek_bar_time);
            volumeSeekBar = findViewById(dorvorix.notification.lockscreen.R.id.music_seekbar_volume);
            timeView = findViewById(dorvorix.notification.lockscreen.R.id.music_current_time);
            nextButton = findViewById(dorvorix.notification.lockscreen.R.id.music_next);
            previousButton = findViewById(dorvorix.notification.lockscreen.R.id.music_previous);
            playPauseButton = findViewById(dorvorix.notification.lockscreen.R.id.music_play_pause);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
            volumeSeekBar.setOnSeekBarChangeListener(this);
            titleView.setSelected(true);
            timeView.setOnMusicTimeUpdate(this);
        
            // One animator instance is shared by all three buttons.
            ActionAnimator playPauseAnimator = new ActionAnimator();
            playPauseButton.setCustomAnimator(playPauseAnimator);
            nextButton.setCustomAnimator(playPauseAnimator);
            previousButton.setCustomAnimator(playPauseAnimator);
        
            // Read before registerSessionListener, because refreshState and onProgressChanged
            // divide by or multiply with it.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            registerSessionListener();
            handler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts position from milliseconds to whole seconds for the bar, so 83500 ms becomes 83.
     * Any non-playing state cancels the progress timer. Paused and stopped states also restart it
     * and switch to the play icon. Other non-playing states, such as buffering, keep running true
     * and the pause icon, so the time view keeps counting down.
     */
    private void updatePlaybackState(PlaybackState state) {
        if (state != null) {
            Log.d("jokerx", "MediaPlayerView :: controlPlaybackState : " + state.getState());
            position = state.getPosition();
            seekBar.setProgress((int) (position / 1000));
            boolean running = true;
            int icon = R.drawable.ic_pause;
            if (state.getState() != PlaybackState.STATE_PLAYING) {
                progressTimer.cancel();
            }
            if (state.getState() == PlaybackState.STATE_PAUSED || state.getState() == PlaybackState.STATE_STOPPED) {
                running = false;
                icon = R.drawable.ic_play;
                progressTimer.cancel();
                progressTimer.start();
            }
            timeView.setTimes(position, duration, running);
            playPauseButton.setImageResource(icon);
        }
    }

    /**
     * Tries to find a controller again before giving up. The fallback path needs both the package
     * and the receiver class, and silently drops the key if either is missing.
     */
    private void dispatchMediaKey(int keyCode) {
        if (mediaController == null) {
            registerSessionListener();
        }
        if (mediaController != null) {
            // Sends a full press, down then up, with separate uptime stamps, as a hardware button
            // would.
            long downTime = SystemClock.uptimeMillis();
            KeyEvent downEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            mediaController.dispatchMediaButtonEvent(downEvent);
            long upTime = SystemClock.uptimeMillis();
            KeyEvent upEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyCode, 0);
            mediaController.dispatchMediaButtonEvent(upEvent);
        } else {
            // No session controller: broadcast the key to the player's media button receiver
            if (mediaPackage == null || receiverClassName == null || mediaPackage.isEmpty() || receiverClassName.isEmpty())
                return;
            // Explicit ordered broadcasts aimed at the saved receiver component. Each intent
            // carries its own KeyEvent extra.
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            ComponentName receiver = new ComponentName(mediaPackage, receiverClassName);
            downIntent.setComponent(receiver);
            upIntent.setComponent(receiver);
            context.sendOrderedBroadcast(downIntent, null);
            context.sendOrderedBroadcast(upIntent, null);
        }
    }

    /**
     * Requires sessions to be set, since a null list throws at the loop. Every playing or
     * buffering session in turn becomes the controller, so the last one in the list wins, and each
     * one along the way gets its metadata shown. If none is playing or buffering, the current
     * controller stays.
     */
    final void selectActiveController() {
        if (controllerCallback == null) {
            controllerCallback = new MediaPlayerCallback(this);
        }
        for (MediaController runningMC : sessions) {
            if (runningMC != null && runningMC.getPlaybackState() != null) {
                if (runningMC.getPlaybackState().getState() == PlaybackState.STATE_PLAYING || runningMC.getPlaybackState().getState() == PlaybackState.STATE_BUFFERING) {
                    try {
                        // Detaches the shared callback from the previous controller before
                        // switching, so old-session events stop reaching this view.
                        if (controllerCallback != null && mediaController != null)
                            mediaController.unregisterCallback(controllerCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaController = runningMC;
                    mediaPackage = mediaController.getPackageName();
                    PackageManager packageManager = context.getPackageManager();
                    Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    // Cleared first, so a player without a media-button receiver keeps none of the
                    // last one's; the receiver found below stays for dispatchMediaKey's fallback.
                    receiverClassName = null;
                    appLabel = null;
                    // Takes the first ACTION_MEDIA_BUTTON receiver declared by the player's
                    // package. An empty label leaves the previous app name on screen.
                    for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(i, 0)) {
                        if (resolveInfo.activityInfo.packageName.equals(mediaPackage)) {
                            receiverClassName = resolveInfo.activityInfo.name;
                            appLabel = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                            if (!appLabel.isEmpty()) {
                                appNameView.setText(appLabel);
                            }
                            break;
                        }
                    }
                    // Shows the new metadata first and only then subscribes to later changes.
                    updateMetadata(mediaController.getMetadata());
                    mediaController.registerCallback(controllerCallback);
                }
            }
        }
    }

    /**
     * A previous listener is replaced, not stacked. getActiveSessions throws SecurityException
     * unless the component is an enabled notification listener; the outer catch swallows it.
     */
    private void registerSessionListener() {
        try {
            // Also false when the service lookup returns null. In that case the notification
            // listener settings screen is opened in a new task, which needs a context that may
            // start activities.
            if (context.getSystemService(Context.MEDIA_SESSION_SERVICE) instanceof MediaSessionManager) {
                sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                ComponentName cn = new ComponentName(context, MyNotificationService.class);
                // One listener a view: the one from an earlier call goes first.
                if (sessionsListener != null) {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                }
                sessionsListener = new MediaSessionsChangedListener(this);
                sessionManager.addOnActiveSessionsChangedListener(sessionsListener, cn);
                // Takes the same lock as hasActiveSessions, so the list swap and the controller
                // choice happen together.
                synchronized (this) {
                    sessions = sessionManager.getActiveSessions(cn);
                    selectActiveController();
                }
            } else {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasActiveSessions() {
        synchronized (this) {
            return !(sessions == null || sessions.isEmpty());
        }
    }

    /**
     * True for playing or paused sessions. It is false for buffering, stopped, no controller or no
     * sessions.
     */
    private boolean isMusicPlaying() {
        return hasActiveSessions()
                && this.mediaController != null
                && mediaController.getPlaybackState() != null
                && (
                this.mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING
                        || this.mediaController.getPlaybackState().getState() == PlaybackState.STATE_PAUSED
        );
    }

    /**
     * Called from MusicTimeView.onDraw with milliseconds. The bar holds seconds, so 125000 becomes
     * 125.
     */
    @Override
    public void onPositionUpdate(long position) {
        if (this.seekBar != null) {
            this.seekBar.setProgress((int) (position / 1000));
        }
    }

    /**
     * getLong returns 0 when the duration key is absent. In that case the bar max and the time
     * reset are skipped. Art loads on a background task, while the text is set right away.
     */
    public void updateMetadata(MediaMetadata metadata) {
        if (metadata != null) {
            try {
                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                if (title == null || title.isEmpty()) title = context.getString(R.string.default_track);
                this.titleView.setText(title);
                if (artist == null || artist.isEmpty()) artist = context.getString(R.string.default_artist);
                this.artistView.setText(artist);
                new ArtLoadTask(metadata, albumArtView, context).execute();
                if (duration > 0L) {
                    this.seekBar.setMax((int) (duration / 1000));
                    if (mediaController != null && mediaController.getPlaybackState() != null) {
                        mediaController.getPlaybackState().getState();
                    }
                    // Starts the countdown from the full duration. updatePlaybackState below then
                    // overwrites it with the controller's real position and state.
                    this.timeView.setTimes(0, duration, true);
                }
                if (mediaController != null) {
                    updatePlaybackState(mediaController.getPlaybackState());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while canShow is true. INVISIBLE matches neither branch.
     */
    public void refreshState() {
        try {
            if (!canShow)
                return;
            if (getVisibility() == VISIBLE) {
                Log.d("jokerx", "MediaPlayerView :: initState () : getVisibility() == VISIBLE");

                if (audioManager != null && volumeSeekBar != null) {
                    int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Scales volume to 0..300. For example, 5 of a maximum of 15 gives 100. A
                    // maxVolume of 0 throws and is caught below.
                    volumeSeekBar.setProgress((currVolume * 300) / maxVolume);
                }
                if (!isMusicPlaying()) {
                    if (timeView != null) {
                        CountDownTimer timer = timeView.getCountDownTimer();
                        if (timer != null)
                            timer.cancel();
                    }

                    // Calls the timer's finish step directly to reset the progress display without
                    // waiting for the timer.
                    if (progressTimer != null)
                        progressTimer.onFinish();
                }
            }
            if (getVisibility() == GONE) {
                // Shows a hidden card when music is playing. If no playing or paused controller is
                // held, it first looks for one again.
                if (audioManager.isMusicActive()) {
                    Log.d("jokerx", "MediaPlayerView :: initState () : getVisibility() == GONE && mAudioManager.isMusicActive()");
                    if (!isMusicPlaying()) {
                        Log.d("jokerx", "MediaPlayerView :: initState () : !isMusicPlayingOrPause()");
                        registerSessionListener();
                    }
                    setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = new Handler();
        }
        // Drops anything still queued on the handler from an earlier attachment.
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
        });
        // Follows the sessions again after onDetachedFromWindow stopped it.
        if (sessionsListener == null && sessionManager != null) {
            registerSessionListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view off screen or dropped stops following the sessions, so nothing holds on to it.
        if (sessionsListener != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            sessionsListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a controller, dispatchMediaKey looks for one again and falls back to a broadcast.
        if (v != null) {
            // An unmatched id leaves keyCode 0, which is KEYCODE_UNKNOWN, and it is still
            // dispatched.
            int keyCode = 0;
            switch (v.getId()) {
                case dorvorix.notification.lockscreen.R.id.music_next:
                    keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    break;
                case R.id.music_previous:
                    keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    break;
                case R.id.music_play_pause:
                    keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                    break;
            }
            dispatchMediaKey(keyCode);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reacts only to user drags of the volume bar. The time bar seeks on release in
        // onStopTrackingTouch.
        if (seekBar != null && fromUser) {
            switch (seekBar.getId()) {
                case R.id.music_seekbar_volume:
                    seekBar.post(() -> {
                        // Integer math truncates. For example, progress 150 of max 300 with
                        // maxVolume 15 gives 7. Flag 0 shows no system volume UI.
                        int newVolume = (progress * this.maxVolume) / seekBar.getMax();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                    });
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Converts seconds back to milliseconds. Seeking only on release avoids a seek for
            // every step of a drag.
            if (seekBar != null && seekBar.getId() == R.id.music_seek_bar_time && mediaController != null) {
                mediaController.getTransportControls().seekTo(seekBar.getProgress() * 1000);
            }
        } catch (

                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the view. Passing true does not show it again; refreshState does that later.
     */
    public void setCanShowMusicView(boolean canShow) {
        this.canShow = canShow;
        if(!canShow&& MediaPlayerView.this.getVisibility()==View.VISIBLE){
            Log.d("jokerx", "MediaPlayerView :: setCanShowMusicView set gone");
            MediaPlayerView.this.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the image view strongly and the context weakly. The result is applied only while the
     * context is still reachable.
     */
    @SuppressLint("StaticFieldLeak")
    static class ArtLoadTask extends AsyncTask<Void, Void, Bitmap> {

        MediaMetadata metadata;
        AppCompatImageView artView;
        WeakReference<Context>contextRef;


        ArtLoadTask(MediaMetadata metadata, AppCompatImageView artView, Context context) {
            this.metadata = metadata;
            this.artView = artView;
            this.contextRef=new WeakReference<>(context);
        }

        /**
         * Returns null when the context has been collected, and onPostExecute then skips the view.
         */
        private Bitmap loadArt() {
            if(contextRef.get()!=null)
            return loadArtBitmap(metadata, contextRef.get());
            else return null;
        }


        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadArt();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap clears the previous art from the view.
            super.onPostExecute(bitmap);
            if(contextRef.get()!=null){
                artView.setImageBitmap(bitmap);
            }
        }
    }

}
