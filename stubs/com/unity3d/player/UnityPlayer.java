/*
 * Holds the activity the host sets for the plug-in.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the Unity engine is the host program and is not rebuilt).
 * It holds only what the plug-in reads: the activity that Unity runs in, set by the host.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
