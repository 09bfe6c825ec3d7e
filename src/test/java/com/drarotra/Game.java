package com.drarotra;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game's activity as the Unity player would, in a fresh Robolectric application, and
 * reads what reached the game's scripts.
 */
final class Game
{
    static ActivityController<GCUnityPlayerActivity> launch(Intent intent)
    {
        // The plug-in caches the activity and context of the run before; a new run starts clean.
        clear(NativeLogger.class, "s_activity");
        clear(LocalNotifications.class, "s_context");
        clear(LocalNotifications.class, "s_alarm_manager");
        clear(AdvertisingUtilities.class, "s_activity_layout");
        return Robolectric.buildActivity(GCUnityPlayerActivity.class, intent).setup();
    }

    static GCUnityPlayerActivity start()
    {
        return launch(new Intent(RuntimeEnvironment.getApplication(), GCUnityPlayerActivity.class)).get();
    }

    /**
     * The messages sent through UnitySendMessage, as "method: message".
     */
    static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            messages.add(item.msg.substring(item.msg.indexOf(NativeUtilities.GAME_OBJECT_NAME + ": ") + NativeUtilities.GAME_OBJECT_NAME.length() + 2));
        }
        return messages;
    }

    private static void clear(Class<?> owner, String name)
    {
        try
        {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
