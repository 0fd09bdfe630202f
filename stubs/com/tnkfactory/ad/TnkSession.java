package com.tnkfactory.ad;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the tnk ad SDK's session (an install tracker): it logs what it is told. */
public class TnkSession
{
	public static void applicationStarted(Activity activity)
	{
		Log.i("TnkSession", "applicationStarted " + activity.getClass().getSimpleName());
	}

	public static void actionCompleted(Activity activity)
	{
		Log.i("TnkSession", "actionCompleted " + activity.getClass().getSimpleName());
	}
}
