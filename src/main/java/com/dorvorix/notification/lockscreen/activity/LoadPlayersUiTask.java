/*
 * Wraps the player lookup it inherits from the base task with screen updates. The progress view
 * shows before the query and hides after it. The loaded list then replaces the activity's players,
 * and a new adapter is set on the list.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.transition.TransitionManager;
import android.view.View;

import lockscreen.ios.app.core.adapter.PlayerAdapter;

import lockscreen.ios.app.core.model.PlayerInfo;

import java.util.ArrayList;

class LoadPlayersUiTask extends SelectMusicPlayerActivity.LoadPlayersTask {
    final SelectMusicPlayerActivity activity;

    LoadPlayersUiTask(SelectMusicPlayerActivity selectMusicPlayerActivity, SelectMusicPlayerActivity referencedActivity) {
        // The base task is an inner class, so its constructor needs an enclosing activity
        // instance, which the qualified super call passes.
        selectMusicPlayerActivity.super(referencedActivity);
        this.activity = selectMusicPlayerActivity;
    }

    protected void onPostExecute(ArrayList<PlayerInfo> loadedPlayers) {
        super.onPostExecute(loadedPlayers);
        if (this.activity.progressView != null) {
            this.activity.progressView.setVisibility(View.GONE);
        }
        this.activity.players = loadedPlayers;
        this.activity.playerAdapter = new PlayerAdapter(this.activity.players, this.activity.context, this.activity.itemListener);
        this.activity.playerList.setAdapter(this.activity.playerAdapter);
        TransitionManager.beginDelayedTransition(this.activity.playerList);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.activity.progressView != null) {
            this.activity.progressView.setVisibility(View.VISIBLE);
        }
    }
}
