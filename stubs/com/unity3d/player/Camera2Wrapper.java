// A plain stand-in for the Unity player's Camera2Wrapper.
package com.unity3d.player;

import android.content.Context;

public class Camera2Wrapper {
    private c b;

    public Camera2Wrapper(Context context) {
        b = new c(context);
    }
}
