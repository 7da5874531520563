package com.dorvorix.notification.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lockscreen.ios.app.core.adapter.PlayerAdapter;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;

import lockscreen.ios.app.core.base.BaseActivity;
import lockscreen.ios.app.core.model.PlayerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import dorvorix.notification.lockscreen.R;

/**
 * Lists installed apps that receive media-button broadcasts and holds the force-play-default
 * switch.
 */
public class SelectMusicPlayerActivity extends BaseActivity {
    Context context;
    LinearLayout progressView;
    PlayerAdapter.ItemListener itemListener;
    PlayerAdapter playerAdapter;
    ArrayList<PlayerInfo> players;
    RecyclerView playerList;
    private PreferenceStore preferences;
    private String tag = SelectMusicPlayerActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Falls back to the platform's default app icon when the package cannot be found.
     */
    public Drawable getAppIcon(String str) {
        try {
            return getPackageManager().getApplicationIcon(str);
        } catch (android.content.pm.PackageManager.NameNotFoundException unused) {
            return ContextCompat.getDrawable(this, android.R.drawable.sym_def_app_icon);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_music_player);
        this.context = this;
        this.preferences = AppUtils.getPreferences(this.context);
        initViews();
        setupToolbar();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, the toolbar up button, which closes the screen.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public void setupToolbar() {
        // Any failure while setting up the toolbar is only logged, and the screen stays usable.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            TextView textView2 = (TextView) toolbar.findViewById(R.id.toolbar_btn_back);
            TextView textView3 = (TextView) toolbar.findViewById(R.id.toolbar_menu_right);
            textView.setText(getResources().getString(R.string.control_setting_music));
            textView2.setText(getResources().getString(R.string.activity_settings));
            textView3.setVisibility(View.VISIBLE);
            textView2.setOnClickListener(view -> finish());
            textView3.setOnClickListener(view -> finish());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadPlayersTask extends AsyncTask<Void, Void, ArrayList<PlayerInfo>> {
        private WeakReference<SelectMusicPlayerActivity> activityRef;

        LoadPlayersTask(SelectMusicPlayerActivity selectMusicPlayerActivity) {
            this.activityRef = new WeakReference(selectMusicPlayerActivity);
        }

        protected ArrayList<PlayerInfo> doInBackground(Void... voidArr) {
            ArrayList<PlayerInfo> arrayList = new ArrayList<>();
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            PackageManager packageManager = activityRef.get().getPackageManager();
            // 96 is GET_INTENT_FILTERS | GET_RESOLVED_FILTER (0x20 | 0x40).
            List queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent, 96);
            for (int i = 0; i < queryBroadcastReceivers.size(); i++) {
                ResolveInfo resolveInfo = (ResolveInfo) queryBroadcastReceivers.get(i);
                // One entry per receiver, so an app with several media-button receivers appears
                // more than once.
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.setClassName(resolveInfo.activityInfo.name);
                playerInfo.setPackageName(resolveInfo.activityInfo.applicationInfo.packageName);
                playerInfo.setIcon(SelectMusicPlayerActivity.this.getAppIcon(playerInfo.getPackageName()));
                playerInfo.setLabel(resolveInfo.activityInfo.loadLabel(packageManager).toString());
                arrayList.add(playerInfo);
            }
            return arrayList;
        }

        /**
         * The base does no UI work. LoadPlayersUiTask shows the result.
         */
        protected void onPostExecute(ArrayList<PlayerInfo> arrayList) {
            super.onPostExecute(arrayList);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void initViews() {
        SwitchButton switchButton = (SwitchButton) findViewById(R.id.sw_check_force_play);
        this.playerList = (RecyclerView) findViewById(R.id.rv_choose_app);
        this.progressView = (LinearLayout) findViewById(R.id.progressBar);
        // One span, vertical orientation (1), not reversed, which gives a single-column list.
        this.playerList.setLayoutManager(new GridLayoutManager(this, 1, 1, false));
        this.players = new ArrayList<>();
        this.itemListener = (i, playerInfo) -> {
        };
        // The same activity is passed twice: once as the outer instance of the inner task class,
        // and once for the weak reference.
        new LoadPlayersUiTask(this,this).execute(new Void[0]);
        // Stored as an int, where only 1 means on. Each change is saved before the broadcast so
        // receivers read the new value.
        switchButton.setChecked(PreferenceUtils.getInt(this.preferences, "FORCE_PLAY_DEFAULT", 0) == 1);
        switchButton.setOnCheckedChangeListener((switchButton1, isChecked) -> {
            PreferenceUtils.putInt(SelectMusicPlayerActivity.this.preferences, "FORCE_PLAY_DEFAULT", isChecked ? 1 : 0);
            AppUtils.sendBroadcastAction("ACTION_UPDATE_FORCE_PLAY", SelectMusicPlayerActivity.this.context);
        });
    }
}
