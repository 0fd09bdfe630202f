package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt here): registering issues a
 * new registration id each time, unregistering drops the one issued.
 */
public class GoogleCloudMessaging
{
	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();
	private String registrationId;

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException
	{
		// Never fails, unlike GCM's network register.
		registrationId = senderIds[0] + ":" + UUID.randomUUID();
		return registrationId;
	}

	public synchronized void unregister() throws IOException
	{
		registrationId = null;
	}
}
