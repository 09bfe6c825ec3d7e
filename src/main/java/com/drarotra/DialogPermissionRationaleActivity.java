/*
 * Explains why a permission is needed and lets the user retry or give up; the permission code
 * arrives in the PERMISSION_CODE_KEY extra and is mapped to its Android permission name. Try again
 * sends the system request again on the main NativeUtilities activity, using the same code as the
 * request code, so the result arrives there and not here. No thanks logs and sends
 * onRequestPermissionsResultDenied with the code. Both buttons finish this activity, and since
 * outside taps and back do nothing, they are the only way out.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class DialogPermissionRationaleActivity extends Activity
{
    public static final String PERMISSION_CODE_KEY = "com.drarotra.permission_code";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.drarotra.gcdevicepermissions.R.layout.activity_dialog_permission_rationale);

        setFinishOnTouchOutside(false);

        Intent activity_intent = getIntent();

        // A missing extra gives -1, which is passed as-is to the lookup and to the request.
        int permission_code = activity_intent.getIntExtra(PERMISSION_CODE_KEY, -1);
        final String permission_name = AndroidDangerousPermissions.get_permission_id(permission_code);

        Button try_again_button = findViewById(com.drarotra.gcdevicepermissions.R.id.button_try_again);
        try_again_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_name}, permission_code);
                finish();
            }
        });

        Button no_thanks_button = findViewById(com.drarotra.gcdevicepermissions.R.id.button_no_thanks);
        no_thanks_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DialogPermissionRationaleActivity: Denied: " + permission_name);
                NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(permission_code));
                finish();
            }
        });
    }

    // Disable back press so that the user is forced to decide to engage in the permission flow.
    @Override
    public void onBackPressed()
    {
    }
}
