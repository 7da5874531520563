/*
 * A numeric passcode screen. Ten digit buttons append to input and each entry fills the next dot.
 * At full length the input is compared with the saved passcode. A match waits 100 ms and then
 * notifies the listener's onLockScreenShown. A mismatch requests a vibration and shakes the dots
 * and lock icon. The delete/cancel button removes the last digit, or starts fadeIn when input is
 * empty. setPassCodeItem builds the dots and has to run before any input or reset, because both
 * index into the dots up to passCodeLength.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvorix.notification.lockscreen.listener.HideAnimationListener;
import com.dorvorix.notification.lockscreen.listener.PassCodeEventListener;
import com.dorvorix.notification.lockscreen.listener.ShowAnimationListener;
import com.dorvorix.notification.lockscreen.utils.ShakeInterpolator;
import com.dorvorix.notification.lockscreen.widget.IphoneTextView;
import com.dorvorix.notification.lockscreen.widget.CustomTextView;

import dorvorix.notification.lockscreen.R;

public class PassCodeScreen extends ConstraintLayout implements View.OnClickListener {
    private PassCodeEventListener passCodeEventListener;
    public AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    private ShakeInterpolator shakeInterpolator = new ShakeInterpolator();
    /**
     * Same as hideAnimation: alpha from 1 to 0 over 286 ms. Only the listener differs, and each
     * listener gets this screen.
     */
    public AlphaAnimation showAnimation = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Never longer than passCodeLength: digits are only appended while it is shorter.
     */
    public String input = "";

    public String savedPassCode = "";

    public String TAG = "PassCodeScreen";

    public NumberImageView button0;
    public NumberImageView button1;
    public NumberImageView button2;
    public NumberImageView button3;
    public NumberImageView button4;
    public NumberImageView button5;
    public NumberImageView button6;
    public NumberImageView button7;
    public NumberImageView button8;
    public NumberImageView button9;

    /**
     * Defaults to 4, but no dots exist until setPassCodeItem replaces this value and builds them.
     */
    int passCodeLength = 4;

    LinearLayout dotsContainer;
    private int dotSize;
    private AppCompatImageView lockIcon;

    public CustomTextView deleteCancelButton;
    public Context context;

    /**
     * Turned off during the 100 ms wait after a correct code so extra taps are ignored, and turned
     * back on in the delayed task.
     */
    boolean inputEnabled = true;

    public PassCodeEventListener getPassCodeEventListener() {
        return this.passCodeEventListener;
    }

    public PassCodeScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

        try {
            removeAllViews();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Throwable ignored) {
        }
        LayoutInflater.from(context).inflate(R.layout.pass_code_view, this, true);
        this.button0 = findViewById(R.id.button_0);
        this.button0.setOnClickListener(this);
        this.button1 = findViewById(R.id.button_1);
        this.button1.setOnClickListener(this);
        this.button2 = findViewById(R.id.button_2);
        this.button2.setOnClickListener(this);
        this.button3 = findViewById(R.id.button_3);
        this.button3.setOnClickListener(this);
        this.button4 = findViewById(R.id.button_4);
        this.button4.setOnClickListener(this);
        this.button5 = findViewById(R.id.button_5);
        this.button5.setOnClickListener(this);
        this.button6 = findViewById(R.id.button_6);
        this.button6.setOnClickListener(this);
        this.button7 = findViewById(R.id.button_7);
        this.button7.setOnClickListener(this);
        this.button8 = findViewById(R.id.button_8);
        this.button8.setOnClickListener(this);
        this.button9 = findViewById(R.id.button_9);
        this.button9.setOnClickListener(this);

        this.lockIcon = findViewById(R.id.icon_lock);

        IphoneTextView enterAccess = findViewById(R.id.num_lockpad_text_enter_passcode);
        // heightPixels / 40 is pixels; dividing by scaledDensity turns that into the sp that
        // setTextSize expects. For example, 1920 gives 48 px, which is 16 sp at a scaled density
        // of 3.
        enterAccess.setTextSize((((float) (displayMetrics.heightPixels / 40)) / context.getResources().getDisplayMetrics().scaledDensity));
        this.dotsContainer = findViewById(R.id.num_lockpad_container_passcode);
        // For example, a height of 1920 gives 38 px dots.
        this.dotSize = displayMetrics.heightPixels / 50;
        this.deleteCancelButton = findViewById(R.id.delete_cancel);
        this.deleteCancelButton.setOnClickListener(this);

        showAnimation.setDuration(286);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setAnimationListener(new ShowAnimationListener(this));

        hideAnimation.setDuration(286);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new HideAnimationListener(this));

        // Starts transparent; onVisibilityChanged fades it to full alpha when it is shown.
        setAlpha(0.0f);
    }

    public void fadeIn() {
        startAnimation(this.showAnimation);
    }

    public void reset() {

        this.input = "";
        // Needs at least passCodeLength dots, or getChildAt returns null and the cast call fails.
        for (int i = 0; i < this.passCodeLength; i++) {
            ((TransitionDrawable) ((ImageView) this.dotsContainer.getChildAt(i)).getDrawable()).resetTransition();
        }
        this.deleteCancelButton.setText(R.string.num_lockpad_cancel_button);
        // Each digit shrinks over 136 ms, but the screen is set GONE at once below, without
        // waiting for that.
        this.button0.animateOut();
        this.button1.animateOut();
        this.button2.animateOut();
        this.button3.animateOut();
        this.button4.animateOut();
        this.button5.animateOut();
        this.button6.animateOut();
        this.button7.animateOut();
        this.button8.animateOut();
        this.button9.animateOut();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // A digit tapped while input is disabled falls to the else branch, where its id matches
        // nothing, so the tap is ignored.
        if ((v instanceof NumberImageView) && inputEnabled) {
            // Once input is full, with no match, more digits are ignored until delete shortens it.
            if (this.input.length() < this.passCodeLength) {
                this.deleteCancelButton.setText(R.string.num_lockpad_delete_button);
                this.input += ((NumberImageView) v).getNumber();
                ((TransitionDrawable) ((ImageView) this.dotsContainer.getChildAt(this.input.length() - 1)).getDrawable()).startTransition(100);
                if (this.input.length() == this.passCodeLength) {
                    if (this.input.equals(this.savedPassCode)) {
                        if (this.passCodeEventListener != null) {
                            inputEnabled = false;
                            // Handler() binds to the looper of the calling thread, which is the UI
                            // thread for a click. Input stays full here and is not cleared.
                            new Handler().postDelayed(() -> {
                                inputEnabled = true;
                                passCodeEventListener.onLockScreenShown();
                            } , 100);
                        }
                    } else {
                        if (this.passCodeEventListener != null) {
                            // Without a listener the wrong code still shakes, but no vibration is
                            // requested.
                            this.passCodeEventListener.onVibrateRequested();
                        }

                        // Shake the dots and the lock icon on a wrong passcode
                        c.a.a.a.i shakeAnimator = new c.a.a.a.i().a(this.dotsContainer, this.lockIcon).a(-100f);

                        shakeAnimator.a(this.shakeInterpolator);

                        shakeAnimator.c(500L);
                        shakeAnimator.a(new PassCodeAnimatorListener(this));
                        shakeAnimator.f().e();
                    }
                }
            }
        } else if (v != null) {
            int id = v.getId();
            if (id == R.id.delete_cancel) {
                // With empty input the button acts as cancel and starts fadeIn; otherwise it
                // deletes.
                if (this.input.length() == 0) {
                    fadeIn();
                } else {
                    // For example, "123" becomes "12" and dot 2 is reset to empty.
                    int length = this.input.length() - 1;
                    this.input = this.input.substring(0, length);
                    ((TransitionDrawable) ((ImageView) this.dotsContainer.getChildAt(length)).getDrawable()).resetTransition();
                    // The label goes back to cancel only once the last digit is removed.
                    if (this.input.length() == 0) {
                        this.deleteCancelButton.setText(R.string.num_lockpad_cancel_button);
                    }
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visible: fade to full alpha over 500 ms. Any other state zeroes alpha so the next show
        // fades in from transparent.
        if (visibility == VISIBLE) {
            // Any earlier translationY is cleared as well.
            animate().alpha(1.0f).translationY(0.0f).setStartDelay(0).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
            return;
        }
        setAlpha(0.0f);
    }

    public void setPassCodeItem(int passCodeItem) {
        // Stores the new length before the loop below, which reads it to build the dots.
        this.passCodeLength = passCodeItem;
        if (dotsContainer.getChildCount()>0){
            dotsContainer.removeAllViews();
        }
        for (int i = 0; i < this.passCodeLength; i++) {
            ImageView imageView = new ImageView(this.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Every dot but the last gets an end margin of 1.5 dot widths. With 38 px dots that is
            // 57 px, and 4 dots make 4 × 38 + 3 × 57 = 323 px.
            if (i < passCodeItem - 1) {
                layoutParams.setMarginEnd((int) (dotSize * 1.5));
            }
            imageView.setLayoutParams(layoutParams);
            // A separate getDrawable call for each dot gives it its own drawable, so each dot
            // fades on its own.
            TransitionDrawable drawable = (TransitionDrawable) getResources().getDrawable(R.drawable.passcode_item_white, null);
            imageView.setImageDrawable(drawable);
            drawable.setCrossFadeEnabled(true);
            dotsContainer.addView(imageView);
        }
    }

    public void setPassCodeSaved(String savedPassCode) {
        this.savedPassCode = savedPassCode;
    }

    public void setPassCodeEventListener(PassCodeEventListener passCodeEventListener) {
        this.passCodeEventListener = passCodeEventListener;
    }
}
