package com.zalvato.flashlight;

import android.app.Application;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.unity3d.player.Camera2Wrapper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.c;

import java.lang.reflect.Field;

/**
 * Drives the torch through the capture session Unity's camera wrapper already holds. Fields stay
 * null until init reaches them.
 */
public class CameraBridge extends Application{

    private CaptureRequest.Builder mRequestBuilder = null;
    private CameraCaptureSession mCaptureSession = null;
    private CameraCaptureSession.CaptureCallback mCaptureListener = null;
    private Handler mCameraHandler = null;

    /**
     * This function is a shortcut to find needed objects like UnityPlayer, Camera2Wrapper, c object etc.
     * It uses reflexions to access to private data.
     * t is CaptureRequest.Builder instance
     * u is CameraCaptureSession instance that controls repeat capture requests
     * A is CameraCaptureSession.CaptureCallback instance. If can be useful to monitor changes
     * g is a handler object for events.
     * @return true if shortcut path pointer to necessary objects
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public boolean init() throws NoSuchFieldException, IllegalAccessException {
        Class<?> unityPlayer;
        UnityPlayerActivity unityPlayerActivity;
        UnityPlayer myPlayer;
        Camera2Wrapper m_Camera2Wrapper;
        c m_C2w;
        Field x;
        try {
            unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            x = unityPlayer.getDeclaredField("currentActivity");
            x.setAccessible(true);
            // currentActivity is static, hence get(null). Any failure here returns false instead
            // of throwing.
            unityPlayerActivity = (UnityPlayerActivity) x.get(null);
        } catch (Exception e){
            unityPlayerActivity = null;
        }
        if (unityPlayerActivity == null)
            return false;

        // UnityPlayerActivity declares it; subclasses find it too.
        x = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        x.setAccessible(true);
        myPlayer = (UnityPlayer)x.get(unityPlayerActivity);
        if (myPlayer == null)
            return false;

        x = myPlayer.getClass().getDeclaredField("m_Camera2Wrapper");
        x.setAccessible(true);
        m_Camera2Wrapper = (Camera2Wrapper)x.get(myPlayer);
        if (m_Camera2Wrapper == null)
            return false;

        x = m_Camera2Wrapper.getClass().getDeclaredField("b");
        x.setAccessible(true);
        m_C2w = (c)x.get(m_Camera2Wrapper);
        if (m_C2w == null)
            return false;

        // Each early return leaves fields assigned by earlier steps in place.
        x = m_C2w.getClass().getDeclaredField("t");
        x.setAccessible(true);
        mRequestBuilder = (CaptureRequest.Builder) x.get(m_C2w);
        if (mRequestBuilder == null)
            return false;

        x = m_C2w.getClass().getDeclaredField("u");
        x.setAccessible(true);
        mCaptureSession = (CameraCaptureSession) x.get(m_C2w);
        if (mCaptureSession == null)
            return false;

        x = m_C2w.getClass().getDeclaredField("A");
        x.setAccessible(true);
        mCaptureListener = (CameraCaptureSession.CaptureCallback) x.get(m_C2w);
        if (mCaptureListener == null)
            return false;

        x = m_C2w.getClass().getDeclaredField("g");
        x.setAccessible(true);
        mCameraHandler = (Handler) x.get(m_C2w);
        if (mCameraHandler == null)
            return false;

        return true;
    }

    public void turnFlashlight(boolean on)
    {
        // No-op unless init has set at least the builder and the session.
        if (mRequestBuilder == null || mCaptureSession == null)
            return;
        try
        {
            if(on)
            {
                // The builder is the wrapper's own object, so this mode persists in every later
                // request built from it.
                mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            }
            else
            {
                mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);

            }
            // Replaces the session's current repeating request, so the flash mode applies to all
            // following frames, with callbacks on the wrapper's handler.
            mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureListener, mCameraHandler);
        }
        catch (Exception e)
        {
        }
    }
}
