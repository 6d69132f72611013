// Stand-in for the Unity engine's UnityPlayer, so the Android layer can run without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
