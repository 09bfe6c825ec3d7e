package com.drarotra;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

/**
 * Robolectric's host drops the keys that Instrumentation injects on SDK 35; this hands them to
 * the front window on the main thread, as the device's input service does.
 */
@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
public class KeyInjectingInputManager extends ShadowInputManagerGlobal
{
    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) throws Exception
    {
        FutureTask<Boolean> injection = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        new Handler(Looper.getMainLooper()).post(injection);
        return injection.get();
    }
}
