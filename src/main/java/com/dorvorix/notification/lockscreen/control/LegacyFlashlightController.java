/*
 * Controls the torch through the older android.hardware.Camera API. OpenCameraTask opens the
 * default camera and starts a preview in the background, then sets FLASH_MODE_TORCH in
 * onPostExecute. CloseCameraTask sets FLASH_MODE_OFF and releases the camera in the background.
 * Both tasks share the camera and its Parameters through the controller's fields and the static
 * helpers, and torchOn records whether torch mode was last applied. openCamera does nothing while
 * a camera is held, so reopening needs releaseCamera first.
 */
package com.dorvorix.notification.lockscreen.control;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

public class LegacyFlashlightController {

    private String tag = "FlashlightController";

    public boolean torchOn = false;
    private Camera.Parameters cameraParameters;
    private Camera camera;

    @SuppressLint("StaticFieldLeak")
    public static class OpenCameraTask extends AsyncTask<Void, Void, Boolean> {
        private LegacyFlashlightController controller;

        public OpenCameraTask(LegacyFlashlightController controller) {
            this.controller = controller;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return controller.openCamera();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Torch mode is applied only when openCamera opened the camera and started its
            // preview.
            if (result) {
                enableTorch(controller);
            }
        }
    }

    private boolean openCamera() {
        // A held camera returns false here, so OpenCameraTask then leaves the flash mode
        // untouched.
        if (camera != null) {
            return false;
        }
        try {
            camera = Camera.open();
            cameraParameters = camera.getParameters();
            // Nexus devices need a preview surface before the torch works
            if (Build.MODEL.contains("Nexus"))
                camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            return true;
        } catch (IOException e) {
            // setPreviewTexture is the call that declares IOException; its trace is printed, while
            // any other Throwable, such as a failure of Camera.open, is dropped.
            e.printStackTrace();
        } catch (Throwable e) {
        }
        // A failure after Camera.open gives the camera back, so a later openCamera can try again.
        releaseCamera();
        return false;
    }

    private static void setFlashOff(LegacyFlashlightController controller) {
        // Both null checks make this a no-op before any open and after releaseCamera has cleared
        // camera.
        if (controller.camera != null && controller.cameraParameters != null) {
            try {
                controller.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                controller.camera.setParameters(controller.cameraParameters);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void enableTorch(LegacyFlashlightController controller) {
        if (controller.camera != null && controller.cameraParameters != null) {
            try {
                controller.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                controller.camera.setParameters(controller.cameraParameters);
                // torchOn becomes true only after setParameters returns without throwing.
                controller.torchOn = true;
            } catch (Throwable ignored) {
            }
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            try {
                // A failing stopPreview is ignored, so release and clearing the field still run,
                // but torchOn is then left unchanged.
                camera.stopPreview();
                torchOn = false;
            } catch (Throwable ignored) {
            }
            camera.release();
            // Clearing the field lets a later openCamera open the camera again.
            camera = null;
        }
    }

    public static class CloseCameraTask extends AsyncTask<Void, Void, Void> {
        private LegacyFlashlightController controller;

        public CloseCameraTask(LegacyFlashlightController controller) {
            this.controller = controller;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Flash off comes before release, both on the background thread; with no camera held,
            // both calls do nothing.
            setFlashOff(controller);
            controller.releaseCamera();
            return null;
        }
    }
}
