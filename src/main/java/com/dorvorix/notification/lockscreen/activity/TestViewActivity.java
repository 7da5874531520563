/*
 * Shows a test layout and logs each lifecycle callback under the tag TestViewActivity, so the
 * order of create, start, resume, pause, stop, restart and destroy can be traced in logcat.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import dorvorix.notification.lockscreen.R;

public class TestViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged after super returns, unlike the other callbacks, which log before calling super.
        Log.d("TestViewActivity","onCreate");
        setContentView(R.layout.activity_test_view);
    }

    @Override
    protected void onDestroy() {
        Log.d("TestViewActivity","onDestroy");
                super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("TestViewActivity","onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.d("TestViewActivity","onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d("TestViewActivity","onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d("TestViewActivity","onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("TestViewActivity","onStop");
        super.onStop();
    }
}
