package com.drarotra;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The game's activity and its messages to the game's scripts, shared by the plug-in's classes.
 */
public class NativeUtilities
{
    /**
     * The one game object in the scene that receives the plug-in's messages.
     */
    public static final String GAME_OBJECT_NAME = "NativeUtilities";

    public static Activity get_activity()
    {
        return NativeLogger.get_activity();
    }

    public static void send_message(String method, String message)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "NativeUtilities: send_message: " + method + ": " + message);
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, message);
    }
}
