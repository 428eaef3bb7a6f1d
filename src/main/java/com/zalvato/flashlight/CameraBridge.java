/*
 * Reaches into a running Unity player through reflection to reuse its camera2 capture objects and
 * switch the flash between torch and off. init walks a chain of object references starting from
 * the player's current activity and stores four of them in fields. turnFlashlight then edits and
 * resubmits the repeating request with those stored objects, so it only has an effect after init
 * has filled them.
 */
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

public class CameraBridge extends Application{

    /**
     * Filled by init; only the flash mode is changed on it, so every other setting already on this
     * builder is rebuilt and resubmitted with each toggle.
     */
    private CaptureRequest.Builder mRequestBuilder = null;
    private CameraCaptureSession mCaptureSession = null;
    private CameraCaptureSession.CaptureCallback mCaptureListener = null;
    /**
     * Passed with the listener to setRepeatingRequest so capture results are delivered through the
     * same handler and callback read from the object.
     */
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
        Class<?> playerClass;
        UnityPlayerActivity unityPlayerActivity;
        UnityPlayer player;
        Camera2Wrapper camera2Wrapper;
        c camera;
        Field field;
        try {
            // Any failure in this first step is swallowed and becomes false, while a missing field
            // in any later lookup escapes to the caller as NoSuchFieldException.
            playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            field = playerClass.getDeclaredField("currentActivity");
            field.setAccessible(true);
            // currentActivity is read as a static field, so the receiver passed to get is null.
            unityPlayerActivity = (UnityPlayerActivity) field.get(null);
        } catch (Exception e){
            unityPlayerActivity = null;
        }
        // Each null check below stops at the first missing link, but fields assigned before it
        // keep their new values, so a false result can still leave the builder and session set.
        if (unityPlayerActivity == null)
            return false;

        // UnityPlayerActivity declares it; subclasses find it too.
        field = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        field.setAccessible(true);
        player = (UnityPlayer)field.get(unityPlayerActivity);
        if (player == null)
            return false;

        // getDeclaredField on the runtime class sees only fields declared by that exact class, so
        // a subclass instance here would make this lookup throw.
        field = player.getClass().getDeclaredField("m_Camera2Wrapper");
        field.setAccessible(true);
        camera2Wrapper = (Camera2Wrapper)field.get(player);
        if (camera2Wrapper == null)
            return false;

        field = camera2Wrapper.getClass().getDeclaredField("b");
        field.setAccessible(true);
        camera = (c)field.get(camera2Wrapper);
        if (camera == null)
            return false;

        // Each of the next four reads casts its value; a value of another type throws
        // ClassCastException out of init instead of returning false.
        field = camera.getClass().getDeclaredField("t");
        field.setAccessible(true);
        mRequestBuilder = (CaptureRequest.Builder) field.get(camera);
        if (mRequestBuilder == null)
            return false;

        field = camera.getClass().getDeclaredField("u");
        field.setAccessible(true);
        mCaptureSession = (CameraCaptureSession) field.get(camera);
        if (mCaptureSession == null)
            return false;

        field = camera.getClass().getDeclaredField("A");
        field.setAccessible(true);
        mCaptureListener = (CameraCaptureSession.CaptureCallback) field.get(camera);
        if (mCaptureListener == null)
            return false;

        field = camera.getClass().getDeclaredField("g");
        field.setAccessible(true);
        mCameraHandler = (Handler) field.get(camera);
        if (mCameraHandler == null)
            return false;

        return true;
    }

    public void turnFlashlight(boolean on)
    {
        // Does nothing until init has stored at least the builder and the session.
        if (mRequestBuilder == null || mCaptureSession == null)
            return;
        try
        {
            if(on)
            {
                mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            }
            else
            {
                mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);

            }
            // setRepeatingRequest replaces the session's current repeating request, so the flash
            // mode holds for every following frame rather than a single capture; any exception,
            // such as from a closed session, is dropped with no signal to the caller.
            mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureListener, mCameraHandler);
        }
        catch (Exception e)
        {
        }
    }
}
