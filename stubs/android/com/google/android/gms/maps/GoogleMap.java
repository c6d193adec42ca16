/* Stand-in for Google Play services' GoogleMap: it keeps the camera's position and moves it at once. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private CancelableCallback running;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // Moves the camera, then calls onFinish on the main looper unless stopAnimation comes first
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cameraPosition = update.position;
        // A replaced callback gets neither onFinish nor onCancel, whereas Play services cancels an
        // animation that a new one interrupts.
        running = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (running == callback) {
                    running = null;
                    callback.onFinish();
                }
            }
        });
    }

    public void stopAnimation() {
        CancelableCallback callback = running;
        running = null;
        if (callback != null) {
            callback.onCancel();
        }
    }
}
