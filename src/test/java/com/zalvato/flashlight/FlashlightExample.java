/*
 * Runs the bridge against a simulated device and holds the helpers that CameraBridgeTest imports.
 * The Session shadow stores each repeating request, callback and handler in static fields.
 * startPlayer registers a camera, starts a player activity and idles the main looper so the camera
 * opens and the first request is set. flashMode then reads that stored request, so startPlayer
 * must come first.
 */
package com.zalvato.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.*;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Plays the game's part: the player's camera opens, then a script drives the torch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashlightExample.Session.class)
public class FlashlightExample {

    /** Keeps the session's last repeating request, which Robolectric's shadow drops. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * These are static so tests can read them without the session object; each call overwrites
         * them and nothing clears them.
         */
        static CaptureRequest request;
        static Object callback, handler;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) throws CameraAccessException {
            Session.request = request;
            Session.callback = callback;
            Session.handler = handler;
            return super.setRepeatingRequest(request, callback, handler);
        }
    }

    public static class Game extends UnityPlayerActivity {}

    static void startPlayer() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // This must happen before the activity starts, since the player's camera code opens the
        // first listed id.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs the camera callbacks queued on the main looper, so the session gets its first
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Integer flashMode() {
        return Session.request.get(CaptureRequest.FLASH_MODE);
    }

    @Test
    public void run() throws Exception {
        startPlayer();
        CameraBridge bridge = new CameraBridge();
        System.out.println("init(): " + bridge.init());
        bridge.turnFlashlight(true);
        System.out.println("turnFlashlight(true): FLASH_MODE " + flashMode());
        bridge.turnFlashlight(false);
        System.out.println("turnFlashlight(false): FLASH_MODE " + flashMode());
    }
}
