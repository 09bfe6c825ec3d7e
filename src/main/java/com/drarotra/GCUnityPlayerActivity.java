/*
 * Runs the Unity player's activity and passes its lifecycle events on to the plug-in's static
 * listeners. Creation goes to local notifications and Leanplum, new intents to local
 * notifications, pause and resume to IronSource, permission results to the permission listener,
 * and activity results to the QA Toolkit file handler. Each override calls the superclass first,
 * so the Unity player has handled an event before any listener sees it.
 */
package com.drarotra;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: the Unity player's, forwarding its lifecycle to the plug-in's listeners.
 */
public class GCUnityPlayerActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On a first launch savedInstanceState is null, and both listeners get it as it is.
        LocalNotifications.onCreate(savedInstanceState);
        GCLeanplumAndroid.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // LocalNotifications reads the activity's intent, so the new one replaces it first.
        setIntent(intent);
        LocalNotifications.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        IronSourceActivityListener.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        IronSourceActivityListener.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results)
    {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);

        RequestPermissionActivityListener.onRequestPermissionsResult(request_code, permissions, grant_results);
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data)
    {
        super.onActivityResult(request_code, result_code, data);

        // Every result is passed on, whichever request started it.
        QAToolkitFileHandler.onActivityResult(request_code, result_code, data);
    }
}
