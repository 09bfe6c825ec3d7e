/*
 * Exercises the plug-in's Java side in one Robolectric run. A local Leanplum API server is started
 * and Leanplum is pointed at it before the game's activity is built. The test then calls the
 * logger, device utilities, permissions, local notifications, IronSource ads and Leanplum in turn,
 * printing each answer. Leanplum's start is awaited by pumping the main looper. Last, a generic
 * dialog is answered and the messages logged under the Unity tag are printed.
 */
package com.drarotra;

import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.leanplum.Leanplum;

import local.leanplum.LeanplumApiServer;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Unity player's part: launches the game's activity under Robolectric, makes a few
 * plug-in calls as the game's scripts would, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        LeanplumApiServer leanplum_server = new LeanplumApiServer();
        leanplum_server.set_variable("coin_multiplier", 2);
        // Set before the activity is built, because the activity's onCreate already calls into
        // GCLeanplumAndroid; the false turns off SSL for the plain local server.
        Leanplum.setApiConnectionSettings("127.0.0.1:" + leanplum_server.port(), "api", false);

        // The package's launch intent starts the activity as the launcher would, and setup() takes
        // it through create, start and resume.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrano.sharktank");
        GCUnityPlayerActivity game = Robolectric.buildActivity(GCUnityPlayerActivity.class, launch).setup().get();
        System.out.println("started: " + game.getClass().getName());

        NativeLogger.initialize(json -> System.out.println("logger callback: " + json));
        NativeLogger.log_msg(4, "Example", "something went wrong");

        System.out.println("internal storage: " + DeviceUtilities.get_internal_storage_path());
        System.out.println("network type: " + DeviceUtilities.get_current_network_type());
        // At hdpi density 1.5, DeviceUtilitiesTest shows 3 coming back as 4, so the printed number
        // depends on the emulated screen.
        System.out.println("48 dp in pixels: " + DeviceUtilities.convert_pixel_to_dip(48));

        GCDevicePermissions.set_request_callback((code, state) -> System.out.println("permission " + code + " state " + state));
        // In AndroidDangerousPermissions' table, code 7 is ACCESS_COARSE_LOCATION.
        System.out.println("can request location: " + GCDevicePermissions.can_request_permission(7));
        // Code 24 is one past that table's last index, so it names no Android permission.
        GCDevicePermissions.request_permission(24);

        // 60000 ms puts the fire time one minute ahead.
        long in_a_minute = System.currentTimeMillis() + 60000;
        LocalNotifications.schedule_local_notifications(new String[]{"{\"identifier\":\"daily_bonus\",\"fire_time_ms_since_epoch\":" + in_a_minute
                + ",\"alert_title\":\"Bonus\",\"alert_body\":\"Your daily bonus is ready\",\"channel_id\":\"bonus\",\"channel_title\":\"Bonus\"}"});
        System.out.println("received notifications: " + LocalNotifications.get_all_received_local_notifications().length);

        IronSource.stock_interstitials(true);
        GCIronSourceAndroid ads = GCIronSourceAndroid.instance();
        // A dynamic proxy answers every method of the callback interface with this one handler,
        // which prints the method's name and first argument; returning null suits methods with no
        // result.
        ads.init("example_app_key", "player_1", (GCIronSourceAndroidCallback) Proxy.newProxyInstance(GCIronSourceAndroidCallback.class.getClassLoader(),
                new Class<?>[]{GCIronSourceAndroidCallback.class}, (proxy, method, args) -> {
                    System.out.println("ads: " + method.getName() + " " + args[0]);
                    return null;
                }));
        ads.init_interstitial();
        ads.request_interstitial("level_end", "interstitial_1", false);

        HashMap<String, Object> variables = new HashMap<>();
        // The local default is 1 while the server holds 2, so the printed values show which one
        // arrived.
        variables.put("coin_multiplier~~System.Int32", 1);
        GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
        leanplum.init_variables(variables, () -> System.out.println("leanplum variables: " + leanplum.get_current_variable_values()));
        // A one-element array lets the lambda set a flag that the loop below can read.
        final boolean[] started = {false};
        leanplum.init("example_app", "example_key", false, "US", "device_1", "player_1", null, () -> started[0] = true);
        // At most 200 rounds, each idling 100 ms of emulated main-looper time and sleeping 25 ms
        // of real time for work on other threads, so the wait gives up after about 5 s of
        // sleeping.
        for (int i = 0; i < 200 && !started[0]; ++i)
        {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        System.out.println("leanplum started: " + started[0]);
        // Stopped when the wait ends, whether or not the start completed.
        leanplum_server.stop();

        DeviceUtilities.show_generic_dialog_activity(1, "Example", "Tap OK", "OK", "");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work, so its message has gone out before the log is read.
        ShadowLooper.idleMainLooper();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            System.out.println("to the game: " + item.msg);
        }
    }
}
