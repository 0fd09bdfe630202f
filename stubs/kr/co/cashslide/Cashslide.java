package kr.co.cashslide;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Cashslide SDK (an install tracker): it logs what it is told. */
public class Cashslide
{
	private final String appId;

	public Cashslide(Activity activity, String appId)
	{
		this.appId = appId;
	}

	public void appFirstLaunched()
	{
		Log.i("Cashslide", "appFirstLaunched " + appId);
	}
}
