/*
 * Turns the torch of the first camera that CameraManager lists on and off through setTorchMode,
 * and keeps the last applied state in torchOn. The manager and camera id are looked up in the
 * constructor, and turnOn looks them up again when either is null. CameraInitTask repeats the
 * lookup in doInBackground and calls turnOn in onPostExecute only when the lookup returned true.
 * TorchOffTask does no background work and calls turnOff in onPostExecute. Exceptions from every
 * camera call are caught and dropped, so a failed switch leaves torchOn as it was.
 */
package com.dorvorix.notification.lockscreen.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;

/**
 * setTorchMode is available from API 23, which this annotation names as the level the class
 * targets.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Camera2FlashController {

    private String tag = "Camera2FlashLight";

    public boolean torchOn = false;

    private Context context;
    private CameraManager cameraManager;
    private String cameraId;

    public Camera2FlashController(Context context) {
        try {
            this.context = context;
            initCamera();
        } catch (Exception ignored) {
        }
    }

    private boolean initCamera() {
        boolean result;
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                // An empty id list makes this index throw, and the catch then returns false.
                cameraId = cameraManager.getCameraIdList()[0];
            }
            // This is reached with a null manager too, giving true while cameraId stays null.
            result = true;
        } catch (Exception ignored) {
            result = false;
        }
        return result;
    }

    private void turnOff() {
        try {
            cameraManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (Exception ignored) {
        }
    }

    private void turnOn() {
        try {
            if (cameraManager == null || cameraId == null) {
                // If the manager is still null after this, the next call throws and torchOn keeps
                // its value.
                initCamera();
            }
            cameraManager.setTorchMode(cameraId, true);
            torchOn = true;
        } catch (Exception ignored) {
        }
    }

    public static class TorchOffTask extends AsyncTask<Void, Void, Void> {
        private Camera2FlashController controller;

        public TorchOffTask(Camera2FlashController controller) {
            this.controller = controller;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the torch is switched off there after the
            // empty background step.
            controller.turnOff();
        }
    }

    public static class CameraInitTask extends AsyncTask<Void, Void, Boolean> {
        private Camera2FlashController controller;

        public CameraInitTask(Camera2FlashController controller) {
            this.controller = controller;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The manager and id lookup runs on the background thread, and the turnOn below
            // depends on its result.
            return controller.initCamera();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                controller.turnOn();
            }
        }
    }
}
