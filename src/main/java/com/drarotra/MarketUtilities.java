/*
 * Opens store pages and launches or checks installed apps by package id, always through the
 * activity returned by NativeUtilities.get_activity. launch_application starts the app's own
 * launch intent when one exists and otherwise, if asked, hands off to open_market. open_market
 * tries the market: scheme first and retries with a web URL when no activity handles it. Every
 * activity start goes through safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533,
 * which logs the call and drops a null intent.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class MarketUtilities
{
	public static void open_market(String application_id)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
	
		Activity activity = NativeUtilities.get_activity();

		try
		{
			intent.setData(Uri.parse("market://details?id=" + application_id));
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
		}
		catch(ActivityNotFoundException anfe)
		{
			// No market app available, fall back to the web store.
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + application_id));
			// This retry sits outside the try, so if nothing handles the web URL either,
			// ActivityNotFoundException reaches the caller.
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
		}
	}

	public static void launch_application(String application_id, boolean open_market_if_missing)
	{		
		// Get an intent for the specified application
		Intent intent = NativeUtilities.get_activity().getPackageManager().getLaunchIntentForPackage(application_id);

		// getLaunchIntentForPackage gives null when the package is not installed or has no
		// launcher activity.
		if(intent != null)
		{
			// Try to launch that application
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(NativeUtilities.get_activity(), intent);
		}
		else if(open_market_if_missing)
		{
			// Open application on market
			open_market(application_id);
		}			
	}

	public static boolean is_application_installed(String application_id)
	{
		// Fetch package manager
		PackageManager package_manager = NativeUtilities.get_activity().getPackageManager();
		PackageInfo package_info;

		try
		{
			// Flag 0 asks for no extra package details; a missing package throws
			// NameNotFoundException instead of returning null.
			package_info = package_manager.getPackageInfo(application_id, 0);
		}
		catch(PackageManager.NameNotFoundException nnfe)
		{
			package_info = null;
		}

		// If package info is not null, then the application is installed
		return (package_info != null);
	}

	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		// A null intent is skipped without error, after the call has already been logged.
		if(intent == null)
		{
            return;
        }
		
		activity.startActivity(intent);
	}
}
