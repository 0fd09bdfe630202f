package com.galvano.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galvano.wings.Game;

import java.io.UnsupportedEncodingException;

/**
 * Turns a push message into a notification and a popup, off the UI thread.
 */
public class GcmIntentService extends IntentService
{
	public GcmIntentService()
	{
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		try {
			new NotificationMessageProcessor(this, Game.class).Process(intent.getExtras());
		} catch (UnsupportedEncodingException e) {
			Log.e("GcmIntentService", "push message unreadable", e);
		} finally {
			// This sits in finally so the wake lock taken by the receiver is released even when
			// processing fails.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
