/*
 * Stand-in for the Unity engine's UnityPlayer, which cannot be had here. It writes each message
 * that the game would receive to the log under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
