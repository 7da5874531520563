/*
 * Shows the passcode settings screen: a switch that stores the "ENABLE_PASS_CODE" flag, a text
 * button that opens EnterPassCodeActivity to set or change the code, and a native ad. onResume
 * rereads the stored code and the flag each time the screen comes back, so the label, switch and
 * button state follow any change made on the passcode screen. The switch handler saves the flag,
 * fades the button colour and sends the "update_pass_code_enable" broadcast.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AdManager;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;

import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

public class FingerprintAndPassCodeActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private SwitchButton passcodeSwitch;
    private TextView changePasscodeText;
    private TemplateView adsView;

    /**
     * Copy of the stored flag, refreshed in onResume.
     */
    public boolean passcodeEnabled = false;

    public PreferenceStore preferences;

    /**
     * Stored code as read in onResume; when it is empty, onClick opens the passcode screen in set
     * mode.
     */
    public String savedPasscode;

    //load native ad
    private void loadNativeAd() {
        adsView = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).showNativeAd(adsView,true);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_fingerprint_passcode);
        TextView tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        TextView btnBack = toolbar.findViewById(R.id.toolbar_btn_back);
        tvToolbarTitle.setText(getResources().getString(R.string.activity_fingerprint_passcode));
        if (btnBack.getVisibility() == View.GONE)
            btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        // Set our Toolbar for the activity
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    //change text to disable / enable color
    public void animateTextColor(int fromColor, int toColor) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);

        valueAnimator.addUpdateListener(animator -> changePasscodeText.setTextColor((int) animator.getAnimatedValue()));
        valueAnimator.start();
    }

    @Override
    public void onSwitchChanged(SwitchButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.switch_btn_passcode:
                // The flag is saved before the visuals change; while the passcode is off the
                // change text is made unclickable.
                PreferenceUtils.putBoolean(preferences, "ENABLE_PASS_CODE", isChecked);
                if (!isChecked) {
                    animateTextColor(getResources().getColor(R.color.setting_text_button_color), getResources().getColor(R.color.setting_text_button_disable_color));
                    changePasscodeText.setClickable(false);
                } else {
                    animateTextColor(getResources().getColor(R.color.setting_text_button_disable_color), getResources().getColor(R.color.setting_text_button_color));
                    changePasscodeText.setClickable(true);
                }
                //notify passcode enable change
                AppUtils.sendBroadcastAction("update_pass_code_enable", this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.setting_change_passcode:
                Intent intent = new Intent(this, EnterPassCodeActivity.class);
                // Mode 2 sets a first code when none is stored, and mode 1 asks for the old code
                // before taking a new one.
                intent.putExtra("action", TextUtils.isEmpty(savedPasscode) ? 2 : 1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
                break;
            case R.id.toolbar_btn_back:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_and_passcode);
        preferences = AppUtils.getPreferences(this);
        setupToolbar();
        passcodeSwitch = findViewById(R.id.switch_btn_passcode);
        changePasscodeText = findViewById(R.id.setting_change_passcode);
        passcodeSwitch.setOnCheckedChangeListener(this);
        changePasscodeText.setOnClickListener(this);
        //load ads
        AdManager.getInstance(this).loadAds();
        loadNativeAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        savedPasscode = PreferenceUtils.getString(preferences, "db_passcode_key", "");
        // With no stored code the flag is forced off before it is read below, so the switch cannot
        // show on without a code.
        if (TextUtils.isEmpty(savedPasscode)) {
            changePasscodeText.setText(getResources().getString(R.string.set_passcode));
            PreferenceUtils.putBoolean(preferences, "ENABLE_PASS_CODE", false);
        } else {
            changePasscodeText.setText(getResources().getString(R.string.change_passcode));
        }
        passcodeEnabled = PreferenceUtils.getBoolean(preferences, "ENABLE_PASS_CODE", false);
        // The switch and the button's colour and clickability are set from the saved flag each
        // time the screen resumes.
        passcodeSwitch.setChecked(passcodeEnabled);
        if (!passcodeEnabled) {
            changePasscodeText.setTextColor(getResources().getColor(R.color.setting_text_button_disable_color));
            changePasscodeText.setClickable(false);
        } else {
            changePasscodeText.setTextColor(getResources().getColor(R.color.setting_text_button_color));
            changePasscodeText.setClickable(true);
        }
    }
}
