// A plain stand-in for the Unity player's UnityPlayer.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
    private Camera2Wrapper m_Camera2Wrapper;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        m_Camera2Wrapper = new Camera2Wrapper(activity);
    }
}
