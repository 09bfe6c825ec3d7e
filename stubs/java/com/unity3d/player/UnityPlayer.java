// Stand-in for the Unity engine's player (the host program, not rebuilt): it holds the game's
// activity and writes the messages meant for the game's scripts to logcat.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String game_object, String method, String message)
    {
        Log.i("Unity", "UnitySendMessage: " + game_object + ": " + method + ": " + message);
    }
}
