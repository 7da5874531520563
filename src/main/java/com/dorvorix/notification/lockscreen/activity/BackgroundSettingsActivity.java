/*
 * Lets the user choose one of four lock-screen background modes and a blur strength, saving each
 * choice in the preference store and sending a broadcast action after every change. onCreate
 * applies the saved locale before inflating the layout, then builds the toolbar and views, starts
 * ad loading and shows a native ad. setupViews restores the saved mode and blur value and then
 * attaches the listeners. Mode 2 reveals a button that opens DownloadImage and mode 3 one that
 * opens SelectImageSDActivity, both through openActivity. The blur value is written only when the
 * user lets go of the seek bar.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AdManager;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

public class BackgroundSettingsActivity extends BaseActivity implements OnSeekChangeListener {

    /**
     * Set to this in onCreate and used for launching, toasts and broadcasts; it is null until
     * onCreate runs.
     */
    private Context context;

    private AdManager adManager;
    private PreferenceStore prefs;
    private TemplateView templateView;

    /**
     * Must run after setContentView so the template view can be found; the ad singleton is fetched
     * again here rather than taken from the adManager field.
     */
    private void loadNativeAd() {
        templateView = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).showNativeAd(templateView, true);
    }

    /**
     * Left empty because the blur is stored only on release, not while dragging.
     */
    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}

    @Override
    public void onSeeking(SeekParams seekParams) {}

    public void openActivity(Class<?> cls) {
        try {
            Intent intent = new Intent(context, cls);
            // SINGLE_TOP reuses the target if it is already on top, and NEW_TASK is added because
            // the intent is built from a Context reference.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
        } catch (ActivityNotFoundException activityNotFoundException) {
            // A missing target shows a message instead of crashing.
            Toast.makeText(context, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the blur bar is handled; any other id is ignored. Both the raw progress (0 to 50) and a
     * scaled float are kept, for example progress 20 gives 20 × 0.005 = 0.1 and the maximum 50
     * gives 0.25.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekbar) {
        if (seekbar.getId() == R.id.seek_bar_blur) {
            PreferenceUtils.putInt(prefs, "BACKGROUND_BLUR_VALUE", seekbar.getProgress());
            PreferenceUtils.putFloat(prefs, "BACKGROUND_BLUR_VALUE_SPECIAL", (float) seekbar.getProgress() * 0.005f);
            // Sent only after both values have been written.
            AppUtils.sendBroadcastAction("ACTION_UPDATE_BG_BLUR", context);
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar back button also comes here.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        prefs = AppUtils.getPreferences(context);
        // The index stored under LOCAL_POSITION_LANGUAGE selects the locale, and 0 (the first
        // entry) is used when nothing is saved. This runs before setContentView so the inflated
        // layout uses the chosen language.
        AppUtils.setLocale(this, MyApplication.locales.get(PreferenceUtils.getInt(prefs, "LOCAL_POSITION_LANGUAGE", 0)));
        setContentView(R.layout.activity_background_settings);
        adManager = AdManager.getInstance(this);
        setupToolbar();
        setupViews();
        // loadAds runs only if getInstance returned an instance.
        if (adManager != null) {
            adManager.loadAds();
        }
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Restores the saved mode and blur, then attaches listeners; the order matters, as described
     * below.
     */
    public void setupViews() {
        RadioGroup radioGroup = findViewById(R.id.rd_group_position);
        IndicatorSeekBar seekBar = findViewById(R.id.seek_bar_blur);
        LinearLayout layout = findViewById(R.id.seek_blur_root);
        TextView galleryButton = findViewById(R.id.gallery_button);
        TextView selectBackgroundButton = findViewById(R.id.select_background);
        RadioButton radioButton0 = findViewById(R.id.rd_0);
        RadioButton radioButton1 = findViewById(R.id.rd_1);
        RadioButton radioButton2 = findViewById(R.id.rd_2);
        RadioButton radioButton3 = findViewById(R.id.rd_3);
        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/SFProTextMedium.otf");
        radioButton0.setTypeface(mediumFont);
        radioButton1.setTypeface(mediumFont);
        radioButton2.setTypeface(mediumFont);
        radioButton3.setTypeface(mediumFont);
        // Defaults to mode 0. A stored value outside 0 to 3 checks no radio button and leaves each
        // view's visibility as the layout inflated it.
        int bgType = PreferenceUtils.getInt(prefs, "BACKGROUND_TYPE", 0);
        selectBackgroundButton.setOnClickListener(view -> openActivity(DownloadImage.class));
        galleryButton.setOnClickListener(view -> openActivity(SelectImageSDActivity.class));
        // The blur row is visible in every mode; the gallery button shows only in mode 3 and the
        // download button only in mode 2. The listener below repeats the same table.
        if (bgType == 0) {
            radioButton0.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
            selectBackgroundButton.setVisibility(View.GONE);
        } else if (bgType == 1) {
            radioButton1.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
            selectBackgroundButton.setVisibility(View.GONE);
        } else if (bgType == 2) {
            radioButton2.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
            selectBackgroundButton.setVisibility(View.VISIBLE);
        } else if (bgType == 3) {
            radioButton3.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            selectBackgroundButton.setVisibility(View.GONE);
        }
        // Attached after the saved button has been checked, so restoring the choice does not write
        // the preference again or broadcast. Each change stores the mode, applies the matching
        // visibility and then broadcasts, and the broadcast is sent even for an id outside the
        // four cases.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rd_0: {
                    PreferenceUtils.putInt(prefs, "BACKGROUND_TYPE", 0);
                    layout.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.GONE);
                    selectBackgroundButton.setVisibility(View.GONE);
                    break;
                }
                case R.id.rd_1: {
                    PreferenceUtils.putInt(prefs, "BACKGROUND_TYPE", 1);
                    layout.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.GONE);
                    selectBackgroundButton.setVisibility(View.GONE);
                    break;
                }
                case R.id.rd_2: {
                    PreferenceUtils.putInt(prefs, "BACKGROUND_TYPE", 2);
                    layout.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.GONE);
                    selectBackgroundButton.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.rd_3: {
                    PreferenceUtils.putInt(prefs, "BACKGROUND_TYPE", 3);
                    layout.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    selectBackgroundButton.setVisibility(View.GONE);
                    break;
                }
            }
            AppUtils.sendBroadcastAction("ACTION_UPDATE_BG_TYPE", context);
        });
        // The range is 0 to 50 and the restored value defaults to 15 (a scaled 0.075). The
        // listener is attached last, and only a release of touch saves anything.
        seekBar.setMax(50.0f);
        seekBar.setProgress(PreferenceUtils.getInt(prefs, "BACKGROUND_BLUR_VALUE", 15));
        seekBar.setOnSeekChangeListener(this);
    }

    /**
     * Sets the title and back label and routes the back button to onBackPressed. Any exception,
     * such as a missing toolbar view, is printed rather than thrown, so the screen still opens
     * without the toolbar.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = toolbar.findViewById(R.id.toolbar_title);
            TextView backButton = toolbar.findViewById(R.id.toolbar_btn_back);
            titleText.setText(getResources().getString(R.string.control_setting_background));
            backButton.setText(getResources().getString(R.string.activity_settings));
            backButton.setOnClickListener(view -> onBackPressed());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
