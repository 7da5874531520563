/*
 * Robolectric tests for MediaPlayerView and its place in the notification list. setUp registers
 * one MediaSession controller with the shadow MediaSessionManager under package "com.player", in
 * the playing state. Each card is created only after its metadata is set. Media keys and seeks do
 * not reach a real player: two class-level shadows record them in static fields that setUp resets.
 * Time text is read by overriding drawText, and session listeners are read from the shadow
 * manager's static set.
 */
package com.dorvorix.notification.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvorix.notification.lockscreen.testing.NotificationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaPlayerViewTest.ShadowController.class, MediaPlayerViewTest.ShadowTransportControls.class})
public class MediaPlayerViewTest {
    // Static so the shadows, which the test cannot reach as instances, can report to it. It is
    // cleared in setUp so keys never leak between tests.
    static final List<Integer> keysSent = new ArrayList<>();
    // -1 means that no seek has happened.
    static long seekedTo;

    /** Robolectric's controller shadow, which also hears the media keys sent to the player. */
    @Implements(MediaController.class)
    public static class ShadowController extends ShadowMediaController {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Only ACTION_DOWN is recorded, so a click counts once even if a down and an up event
            // are both dispatched.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keysSent.add(event.getKeyCode());
            }
            // Reports the key as handled.
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class ShadowTransportControls {
        @Implementation
        protected void seekTo(long position) {
            seekedTo = position;
        }
    }

    private Activity activity;
    private MediaController player;

    @Before
    public void setUp() {
        keysSent.clear();
        seekedTo = -1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new MediaSession(activity, "player").getController();
        shadowOf(player).setPackageName("com.player");
        // State playing at position 0 with playback speed 1.
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Adding the controller makes it visible to the card's lookup of active sessions.
        shadowOf((MediaSessionManager) activity.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
    }

    private MediaPlayerView cardFor(MediaMetadata metadata) {
        // The metadata is set before the card is built and attached, and the idle lets its posted
        // setup work run.
        shadowOf(player).setMetadata(metadata);
        MediaPlayerView card = new MediaPlayerView(activity);
        activity.setContentView(card);
        ShadowLooper.idleMainLooper();
        return card;
    }

    private static List<String> drawnTimes(MusicTimeView timeView) {
        List<String> drawn = new ArrayList<>();
        timeView.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    @Test
    public void showsThePlayingTrackAndSendsItsKeys() {
        MediaPlayerView card = cardFor(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").putLong(MediaMetadata.METADATA_KEY_DURATION, 215000).build());
        assertEquals("Song", card.titleView.getText().toString());
        assertEquals("Singer", card.artistView.getText().toString());
        // A duration of 215000 ms gives a seek bar maximum of 215, one step per second.
        assertEquals(215, card.seekBar.getMax());

        card.playPauseButton.performClick();
        card.nextButton.performClick();
        card.previousButton.performClick();
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS), keysSent);

        card.seekBar.setProgress(30);
        card.onStopTrackingTouch(card.seekBar);
        // Progress 30 on release is sent as a seek to 30000 ms.
        assertEquals(30000, seekedTo);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // fromUser is true, so this counts as the user's own drag. A progress of 150 is expected
        // to set the music stream to half its maximum.
        card.onProgressChanged(card.volumeSeekBar, 150, true);
        ShadowLooper.idleMainLooper();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void missingTitleAndArtistGetDefaultsAndAPauseShowsElapsedAndRemaining() {
        MediaPlayerView card = cardFor(new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 215000).build());
        assertEquals(activity.getString(R.string.default_track), card.titleView.getText().toString());
        assertEquals(activity.getString(R.string.default_artist), card.artistView.getText().toString());

        // a session that clears its state, then pauses
        shadowOf(player).executeOnPlaybackStateChanged(null);
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 95000, 0).build());
        ShadowLooper.idleMainLooper();
        // Paused at 95000 ms of 215000 ms: 95 s elapsed reads "01:35", and the remaining 120 s
        // reads "-02:00".
        assertEquals(List.of("01:35", "-02:00"), drawnTimes(card.timeView));
    }

    private static Set<?> sessionListeners() {
        // The shadow keeps active-session listeners in a static set, so its size is the number of
        // listeners still registered.
        return ReflectionHelpers.getStaticField(ShadowMediaSessionManager.class, "listeners");
    }

    @Test
    public void aTapWithNoPlayingSessionLooksForItAgainAndADroppedCardStopsListening() {
        // A paused session counts as no playing session for the card.
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        MediaPlayerView card = cardFor(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        card.playPauseButton.performClick();
        card.playPauseButton.performClick();
        // Two taps that search for a session again still leave only one listener registered.
        assertEquals(1, sessionListeners().size());

        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Once the session is playing, a tap sends a single play/pause key.
        card.playPauseButton.performClick();
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keysSent);

        // Replacing the content detaches the card, and its session listener must be removed.
        activity.setContentView(new View(activity));
        assertEquals(0, sessionListeners().size());
    }

    @Test
    public void artThatTheAppMayNotReadIsLeftOut() {
        Uri art = Uri.parse("content://com.player.art/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(art, () -> {
            // A provider that refuses access throws SecurityException, and loadArtBitmap is
            // expected to return null rather than fail.
            throw new SecurityException("not exported");
        });
        assertNull(MediaPlayerView.loadArtBitmap(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_ART_URI, art.toString()).build(), activity));
    }

    /** What the notification listener announces after each change of the store. */
    private void listChanged() {
        // The same action and event that the notification service broadcasts after a scan.
        activity.sendBroadcast(new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER").putExtra("notification_event", "ios12_data_changed"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListShowsTheCardWhilePlayingAndHidesItOnceTheSessionEnds() {
        NotificationStore.fresh();
        // One stored notification, so the list has a row after the card's row.
        NotificationStore.store(NotificationStore.record("com.chat", "a", System.currentTimeMillis()));
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        // the overlay's context, which has no AppCompat theme
        IOS12NotificationView list = new IOS12NotificationView(activity.getApplicationContext());
        activity.setContentView(list);
        listChanged();
        // The media card's row is at adapter position 1.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        MediaPlayerView card = (MediaPlayerView) ((ViewGroup) row).getChildAt(0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Song", card.titleView.getText().toString());
        assertTrue(card.seekBar.getHeight() > 0 && card.volumeSeekBar.getHeight() > 0);
        // While visible, the row takes exactly the card's height.
        assertEquals(card.getHeight(), row.getHeight());

        // Removing every controller ends the session; listChanged then rebinds the list.
        shadowOf((MediaSessionManager) activity.getSystemService(Context.MEDIA_SESSION_SERVICE)).clearControllers();
        listChanged();
        row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, ((ViewGroup) row).getChildAt(0).getVisibility());
        // The hidden card's row collapses to zero height, and the row at position 2 starts at top
        // 0.
        assertEquals(0, row.getHeight());
        assertEquals(0, list.findViewHolderForAdapterPosition(2).itemView.getTop());
    }
}
