// A plain stand-in for the Unity player's camera class c.
package com.unity3d.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.*;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.List;

/**
 * Opens the first listed camera with callbacks on the main looper, then repeats a preview request
 * into a texture surface, storing the session; failures after opening close the session or device.
 */
public class c extends CameraDevice.StateCallback {
    private CaptureRequest.Builder t;
    private CameraCaptureSession u;
    private CameraCaptureSession.CaptureCallback A = new CameraCaptureSession.CaptureCallback() {};
    private Handler g = new Handler(Looper.getMainLooper());

    c(Context context) {
        CameraManager manager = context.getSystemService(CameraManager.class);
        try {
            manager.openCamera(manager.getCameraIdList()[0], this, g);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onOpened(CameraDevice device) {
        Surface surface = new Surface(new SurfaceTexture(0));
        try {
            t = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            t.addTarget(surface);
            device.createCaptureSession(List.of(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.setRepeatingRequest(t.build(), A, g);
                        u = session;
                    } catch (CameraAccessException e) {
                        session.close();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    session.close();
                }
            }, g);
        } catch (CameraAccessException e) {
            device.close();
        }
    }

    @Override
    public void onDisconnected(CameraDevice device) {
        device.close();
    }

    @Override
    public void onError(CameraDevice device, int error) {
        device.close();
    }
}
