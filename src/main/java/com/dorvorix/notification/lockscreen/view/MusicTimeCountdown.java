/*
 * Drives a MusicTimeView's clock by writing remaining and elapsed milliseconds into its fields on
 * each tick, then asking it to redraw.
 */
package com.dorvorix.notification.lockscreen.view;

import android.os.CountDownTimer;

class MusicTimeCountdown extends CountDownTimer {
    final MusicTimeView timeView;

    MusicTimeCountdown(MusicTimeView musicTimeView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.timeView = musicTimeView;
    }

    @Override
    public final void onFinish() {
        this.timeView.remainingTime = 0L;
        this.timeView.currentTime = this.timeView.totalTime;
        this.timeView.postInvalidate();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.timeView.remainingTime = millisUntilFinished;
        // Elapsed time is total minus remaining. With totalTime 180000 and 30000 ms left,
        // currentTime becomes 150000.
        this.timeView.currentTime = this.timeView.totalTime - millisUntilFinished;
        this.timeView.postInvalidate();
    }
}
