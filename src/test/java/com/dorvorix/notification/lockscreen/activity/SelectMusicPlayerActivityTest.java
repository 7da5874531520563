/*
 * Checks the music-player chooser. A receiver for ACTION_MEDIA_BUTTON is registered in the shadow
 * package manager; it must then be the only row of the activity's list, shown with its label.
 * Clicking the force-play switch must store 1 under FORCE_PLAY_DEFAULT and send
 * ACTION_UPDATE_FORCE_PLAY. The AsyncTask executor is replaced before the activity is built. The
 * main looper is drained after setup and after the click, so posted work is done before each
 * check.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;
import com.dorvorix.notification.lockscreen.testing.Broadcasts;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsMediaButtonAppsAndSavesTheForcePlaySwitch() {
        // Runs each AsyncTask body at once on the calling thread, so AsyncTask work started by the
        // activity ends inside setup; it has to be set before buildActivity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.name = "com.player.MediaButtonReceiver";
        player.activityInfo.packageName = "com.player";
        player.activityInfo.applicationInfo = new ApplicationInfo();
        player.activityInfo.applicationInfo.packageName = "com.player";
        // A non-localized label gives the row its text without a string resource, so the adapter
        // can show "Player" as is.
        player.activityInfo.nonLocalizedLabel = "Player";
        // The registered ResolveInfo is returned for queries of a plain ACTION_MEDIA_BUTTON
        // intent, so the activity's lookup must match on that action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), player);

        SelectMusicPlayerActivity activity = Robolectric.buildActivity(SelectMusicPlayerActivity.class).setup().get();
        // Drains posted results so the adapter already holds the row when its count is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        assertEquals(1, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so this
        // relies on the list having been laid out during setup.
        TextView label = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_label);
        assertEquals("Player", label.getText().toString());

        ((SwitchButton) activity.findViewById(R.id.sw_check_force_play)).performClick();
        // Moves the clock one second ahead, so work the click posts with a delay also runs before
        // the preference and broadcast are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The default 0 makes the check fail unless the click actually wrote 1.
        assertEquals(1, PreferenceUtils.getInt(MyApplication.preferences, "FORCE_PLAY_DEFAULT", 0));
        assertEquals("ACTION_UPDATE_FORCE_PLAY", Broadcasts.lastAction());
    }
}
