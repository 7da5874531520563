/*
 * Shows a shimmering splash for five seconds, then routes to the next screen and finishes. Before
 * showing it, the screen applies the saved language, goes full screen without a title, sets
 * AppUtils.enabled from the pro status and initializes ads. After the delay, API levels below 23
 * go straight to settings. Otherwise the request screen opens unless both the notification
 * listener and camera checks pass.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AdManager;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import lockscreen.ios.app.core.base.LanguageWrapper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import dorvorix.notification.lockscreen.R;

public class SplashScreen extends Activity {
    private Handler handler;
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LanguageWrapper.wrap(context));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling or the transition throws, the activity is simply finished.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right);
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceStore preferences = AppUtils.getPreferences(this);
        // The stored index LOCAL_POSITION_LANGUAGE, 0 by default, selects an entry of
        // MyApplication.locales.
        AppUtils.setLocale(this, MyApplication.locales.get(PreferenceUtils.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0)));

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);
        // Set to the opposite of the pro check before ads are initialized.
        AppUtils.enabled = !AppUtils.isProVersion(preferences);
        AdManager.initAds(this);
        handler = new Handler();
        ((ShimmerLayout) findViewById(R.id.shimmer_text)).startShimmerAnimation();
        // Runs once on the main thread after 5000 ms.
        handler.postDelayed(() -> {
            Intent intent;
            if (Build.VERSION.SDK_INT < 23) {
                intent = new Intent(SplashScreen.this, SettingsActivity.class);
            } else if (!AppUtils.isNotificationListenerEnabled(SplashScreen.this) || !AppUtils.hasCameraPermission(SplashScreen.this)) {
                intent = new Intent(SplashScreen.this, RequestActivity.class);
            } else {
                intent = new Intent(SplashScreen.this, SettingsActivity.class);
            }
            // finish() keeps the splash off the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }, 5000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending routing runnable, so leaving the splash early, for example with
        // back, does not start another screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
