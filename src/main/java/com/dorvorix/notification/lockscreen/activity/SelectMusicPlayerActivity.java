/*
 * Lists the apps that have a receiver for the media button broadcast, and stores a force play
 * setting. onCreate sets up the views and starts LoadPlayersUiTask. Its base LoadPlayersTask
 * queries the package manager off the main thread and builds one PlayerInfo per receiver, with an
 * icon and a label. The subclass then writes the result into the package-private fields here and
 * sets a new adapter, so those fields are state shared between the classes. The toolbar's back and
 * right menu buttons both close the screen.
 */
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

public class SelectMusicPlayerActivity extends BaseActivity {
    Context context;
    LinearLayout progressView;
    /**
     * Passed to every adapter, so it must be set before the load task finishes; initViews assigns
     * it before calling execute.
     */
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
     * Falls back to the system default app icon when the package is not found, so each PlayerInfo
     * gets an icon.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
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

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up button closes the screen.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * A missing toolbar view or action bar throws here; the exception is logged and the toolbar
     * may be left partly set up.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = toolbar.findViewById(R.id.toolbar_title);
            TextView backButton = toolbar.findViewById(R.id.toolbar_btn_back);
            TextView menuRight = toolbar.findViewById(R.id.toolbar_menu_right);
            titleText.setText(getResources().getString(R.string.control_setting_music));
            backButton.setText(getResources().getString(R.string.activity_settings));
            menuRight.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(view -> finish());
            menuRight.setOnClickListener(view -> finish());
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
            this.activityRef = new WeakReference<>(selectMusicPlayerActivity);
        }

        protected ArrayList<PlayerInfo> doInBackground(Void... params) {
            ArrayList<PlayerInfo> players = new ArrayList<>();
            // MEDIA_BUTTON is the platform broadcast for hardware media keys; each app that
            // registers a receiver for it becomes a listed player.
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            PackageManager packageManager = activityRef.get().getPackageManager();
            // An empty result gives an empty player list.
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,
                    PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
            // One entry per receiver, so an app with two matching receivers appears twice.
            for (int i = 0; i < receivers.size(); i++) {
                ResolveInfo resolveInfo = receivers.get(i);
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.setClassName(resolveInfo.activityInfo.name);
                playerInfo.setPackageName(resolveInfo.activityInfo.applicationInfo.packageName);
                playerInfo.setIcon(SelectMusicPlayerActivity.this.getAppIcon(playerInfo.getPackageName()));
                // loadLabel uses the receiver's own label if it has one, and otherwise the
                // application's label.
                playerInfo.setLabel(resolveInfo.activityInfo.loadLabel(packageManager).toString());
                players.add(playerInfo);
            }
            return players;
        }

        /**
         * Empty here; LoadPlayersUiTask adds the progress and list updates on top of these hooks.
         */
        protected void onPostExecute(ArrayList<PlayerInfo> players) {
            super.onPostExecute(players);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void initViews() {
        SwitchButton switchButton = findViewById(R.id.sw_check_force_play);
        this.playerList = findViewById(R.id.rv_choose_app);
        this.progressView = findViewById(R.id.progressBar);
        // One span, vertical, not reversed, which gives a single-column list.
        this.playerList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // Starts empty and is replaced by the loaded list in LoadPlayersUiTask.
        this.players = new ArrayList<>();
        // Taps on a player do nothing; the adapter only receives this listener.
        this.itemListener = (i, playerInfo) -> {
        };
        // Passes this activity twice: once as the enclosing instance of the inner base task and
        // once for its weak reference.
        new LoadPlayersUiTask(this,this).execute();
        // Stored as an int: 1 means checked, any other value means unchecked, and 0 is used when
        // the key is unset.
        switchButton.setChecked(PreferenceUtils.getInt(this.preferences, "FORCE_PLAY_DEFAULT", 0) == 1);
        // Each toggle saves 1 or 0 and broadcasts ACTION_UPDATE_FORCE_PLAY.
        switchButton.setOnCheckedChangeListener((button, isChecked) -> {
            PreferenceUtils.putInt(SelectMusicPlayerActivity.this.preferences, "FORCE_PLAY_DEFAULT", isChecked ? 1 : 0);
            AppUtils.sendBroadcastAction("ACTION_UPDATE_FORCE_PLAY", SelectMusicPlayerActivity.this.context);
        });
    }
}
