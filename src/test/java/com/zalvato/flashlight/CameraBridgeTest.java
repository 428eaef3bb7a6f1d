/*
 * Checks that init fails until a player's camera session is running, and that turnFlashlight
 * changes the repeating request's flash mode only after init while keeping the player's callback
 * and handler.
 */
package com.zalvato.flashlight;

import static android.hardware.camera2.CameraMetadata.*;
import static com.zalvato.flashlight.FlashlightExample.*;
import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.class)
public class CameraBridgeTest {
    private final CameraBridge bridge = new CameraBridge();

    @Before
    public void noPlayerYet() {
        // Clearing the static field that each UnityPlayer constructor sets lets every test start
        // with no player.
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void initFindsTheSessionOnlyOnceThePlayersCameraRuns() throws Exception {
        assertFalse(bridge.init());
        startPlayer();
        assertTrue(bridge.init());
        org.robolectric.Robolectric.buildActivity(Game.class).setup();
        assertTrue(bridge.init());
    }

    @Test
    public void turnFlashlightReplacesTheRepeatingRequestOnlyAfterInit() throws Exception {
        startPlayer();
        Object request = Session.request, callback = Session.callback, handler = Session.handler;
        bridge.turnFlashlight(true);
        // Before init the call must leave the player's repeating request untouched.
        assertSame(request, Session.request);

        assertTrue(bridge.init());
        bridge.turnFlashlight(true);
        assertEquals(FLASH_MODE_TORCH, (int) flashMode());
        // Only the request changes; the player's own callback and handler are passed on.
        assertSame(callback, Session.callback);
        assertSame(handler, Session.handler);
        bridge.turnFlashlight(false);
        assertEquals(FLASH_MODE_OFF, (int) flashMode());
    }
}
