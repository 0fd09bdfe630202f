package com.galvano.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app with the push service. Both calls block on the service, so they run off the
 * UI thread; the registration id is kept so that GetRegID() answers it, and is empty when there
 * is none.
 */
public class GcmManager
{
	final static String kSenderId = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GcmManager";
	GoogleCloudMessaging gcm_;
	SharedPreferences prefs_;
	
	public GcmManager(Activity activity)
	{
		gcm_ = GoogleCloudMessaging.getInstance(activity);
		prefs_ = activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
	
	public void Register()
	{
		new Thread() {
			public void run() {
				try {
					// The id is saved only after register returns, so a failure keeps the earlier
					// value, or none.
					String reg_id = gcm_.register(kSenderId);
					prefs_.edit().putString("registration_id", reg_id).commit();
				} catch (IOException e) {
					Log.e(TAG, "register failed", e);
				}
			}
		}.start();
	}
	
	public void Unregister()
	{
		new Thread() {
			public void run() {
				try {
					gcm_.unregister();
					// The id is removed only after the service confirms, so a failed unregister
					// keeps it.
					prefs_.edit().remove("registration_id").commit();
				} catch (IOException e) {
					Log.e(TAG, "unregister failed", e);
				}
			}
		}.start();
	}
	
	public String GetRegID()
	{
		// An empty string means never registered, or unregistered since.
		return prefs_.getString("registration_id", "");
	}
}
