package com.facebook;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Facebook SDK's app event logger (an install tracker): it logs what it is told. */
public class AppEventsLogger
{
	public static void activateApp(Activity activity, String applicationId)
	{
		Log.i("AppEventsLogger", "activateApp " + activity.getClass().getSimpleName() + " " + applicationId);
	}
}
