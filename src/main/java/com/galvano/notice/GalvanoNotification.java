/*
 * Builds and posts status-bar notifications in one of five styles, chosen by the config's type
 * string, and can also launch a full-screen popup activity. showNotification dispatches to one
 * builder method per style. Each style builds a PendingIntent that opens config.activityClass,
 * adds vibration and the default notification sound, and posts under one fixed ID. The two
 * custom-layout styles share GetRemoteViewStyle for text, size and color. The popup path hands a
 * PopupNotificationConfig to NoticePopupActivity inside an Intent extra.
 */
package com.galvano.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

class GalvanoNotification
{
	private static final String TAG = "GalvanoNotification";
	/**
	 * Every style posts under this one ID, so each new notification replaces the one still shown
	 * rather than stacking beside it.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * The two configs are handled independently and either may be null; when both are set, the
	 * notification is posted first and the popup activity is started after it.
	 */
	public void showNotification(NotificationConfig notification_config, PopupNotificationConfig popup_config)
	{
		if(notification_config != null)
		{
			Log.i(TAG, "notify type : " + notification_config.type);
			
			// The type must match one of the GalvanoNotifier constants exactly, since compareTo is
			// case sensitive. A null type throws here, before any notification is shown.
			if(notification_config.type.compareTo(GalvanoNotifier.Normal_Notify) == 0)
			{
				notificationNormal(notification_config);
			}
			else if(notification_config.type.compareTo(GalvanoNotifier.BigText_Notify) == 0)
			{
				notificationBigText(notification_config);
			}
			else if(notification_config.type.compareTo(GalvanoNotifier.BigPicture_Notify) == 0)
			{
				notificationWithBigPicture(notification_config);
			}
			else if(notification_config.type.compareTo(GalvanoNotifier.ColorFont_Notify) == 0)
			{
				notificationWithColorFont(notification_config);
			}
			else if(notification_config.type.compareTo(GalvanoNotifier.ColorFont_BigText_Notify) == 0)
			{
				notificationColorFontBigText(notification_config);
			}
			else
			{
				// An unmatched type posts nothing, but the popup below still runs.
				Log.e(TAG, "unknown notify type : " + notification_config.type);
			}
		}
		
		if(popup_config != null)
		{
			notificationPopup(popup_config);
		}
	}
	
	private void notificationNormal(NotificationConfig config)
	{
		// The same drawable resource serves as the small icon and, decoded to a Bitmap here, as
		// the large icon.
		Bitmap largeIcon = BitmapFactory.decodeResource(config.context.getResources(), config.icon);
		Intent intent = new Intent(config.context, config.activityClass);
		// Request code 0 with FLAG_UPDATE_CURRENT means that, for a given activityClass, every
		// style reuses one PendingIntent and updates it in place rather than creating a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Auto-cancel removes the notification from the bar once the user taps it and the content
		// intent fires.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context)
																.setAutoCancel(true)
																.setSmallIcon(config.icon)
																.setLargeIcon(largeIcon)
																.setTicker(config.title)
																.setContentTitle(config.title)
																.setContentText(config.message)
																.setContentIntent(pendingIntent);

		// DEFAULT_VIBRATE enables only the default vibration; the sound is set separately on the
		// next line to the system's default notification ringtone.
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager notificationManager = (NotificationManager)config.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Expanded style: the summary line is fixed to "Galvano", and the full message is shown when
	 * the notification is expanded.
	 */
	private void notificationBigText(NotificationConfig config)
	{
		Bitmap largeIcon = BitmapFactory.decodeResource(config.context.getResources(), config.icon);
		Intent intent = new Intent(config.context, config.activityClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context)
                                                   .setSmallIcon(config.icon)
                                                   .setLargeIcon(largeIcon)
                                                   .setTicker(config.title)
                                                   .setContentTitle(config.title)
                                                   .setContentText(config.message)
                                                   .setAutoCancel(true);

		// The collapsed view shows the title and the start of the message; the expanded view
		// repeats the title and shows the whole message through bigText.
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setSummaryText("Galvano");
		style.setBigContentTitle(config.title);
		style.bigText(config.message);
		
		
		builder.setStyle(style);
		builder.setContentIntent(pendingIntent);
		
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
        NotificationManager notificationManager = (NotificationManager)config.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	private void notificationWithColorFont(NotificationConfig config)
	{
		Bitmap largeIcon = BitmapFactory.decodeResource(config.context.getResources(), config.icon);
    	Intent intent = new Intent(config.context, config.activityClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The custom view from GetRemoteViewStyle replaces the standard layout, so the title and
		// message appear through the layout's own text views with the optional sizes and colors.
		RemoteViews remoteViews = GetRemoteViewStyle(config);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context)
																.setAutoCancel(true)
																.setSmallIcon(config.icon)
																.setLargeIcon(largeIcon)
																.setTicker(config.title)
																.setContentTitle(config.title)
																.setContentText(config.message)
																.setContentIntent(pendingIntent)
																.setContent(remoteViews);
		
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
        NotificationManager notificationManager = (NotificationManager)config.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	private void notificationColorFontBigText(NotificationConfig config)
	{
		Bitmap largeIcon = BitmapFactory.decodeResource(config.context.getResources(), config.icon);
		Intent intent = new Intent(config.context, config.activityClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context)
		                		.setSmallIcon(config.icon)
		                		.setLargeIcon(largeIcon)
		                		.setTicker(config.title)
		                		.setContentTitle(config.title)
		                		.setContentText(config.message)
		                		.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		// Here the custom view is assigned to the built Notification's contentView field rather
		// than through the builder, so it overrides whatever collapsed layout build() produced; no
		// expanded style is attached.
		Notification noti = builder.build();
		noti.contentView = GetRemoteViewStyle(config);
		
		NotificationManager notificationManager = (NotificationManager)config.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, noti);
	}
	
	/**
	 * Unlike the other styles this method is public. It downloads the image on the calling thread
	 * through loadImageSync, so the notification is posted only after the download returns. Any
	 * exception in setup, download or posting is caught and printed, and nothing is posted after
	 * it.
	 */
	public void notificationWithBigPicture(NotificationConfig config)
	{
		Log.i(TAG, "download success");
		try
		{
			// The image loader is configured from the application context on every call, before
			// the image is loaded.
			ImageLoaderConfiguration image_config = new ImageLoaderConfiguration.Builder(config.context.getApplicationContext()).build();
			ImageLoader.getInstance().init(image_config);
			
			Bitmap notify_image = ImageLoader.getInstance().loadImageSync(config.image_url);
						
			Intent intent = new Intent(config.context, config.activityClass);
			PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// No large icon is set in this style; the downloaded image appears only in the
			// expanded BigPictureStyle view, with the message as its summary line.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context)
		                    				.setSmallIcon(config.icon)
		                    				.setTicker(config.title)
		                    				.setContentTitle(config.title)
		                    				.setContentText(config.message)
		                    				.setAutoCancel(true);
	
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
			style.setBigContentTitle(config.title);
			style.setSummaryText(config.message);
			style.bigPicture(notify_image);
			
			builder.setStyle(style);
			builder.setContentIntent(pendingIntent);
			
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			
			NotificationManager notificationManager =  (NotificationManager)config.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates config.layout from this package and fills the view ids layout_title and
	 * layout_message. A size or color of -1 keeps the layout's own value. Sizes go through
	 * TextView.setTextSize(float), so they are in sp; for example, 14 gives 14sp text. Because -1
	 * is also the int form of opaque white, 0xFFFFFFFF, that exact color cannot be applied through
	 * these fields.
	 */
	private RemoteViews GetRemoteViewStyle(NotificationConfig config)
	{
		RemoteViews remoteViews = new RemoteViews(config.context.getPackageName(), config.layout);
		remoteViews.setTextViewText(config.layout_title, config.title);
		remoteViews.setTextViewText(config.layout_message, config.message);
		
		if(config.title_font_size != -1)
		{
			remoteViews.setFloat(config.layout_title, "setTextSize", config.title_font_size);
		}
		if(config.title_font_color != -1)
		{
			remoteViews.setTextColor(config.layout_title, config.title_font_color);
		}
		if(config.message_font_size != -1)
		{
			remoteViews.setFloat(config.layout_message, "setTextSize", config.message_font_size);
		}
		if(config.message_font_color != -1)
		{
			remoteViews.setTextColor(config.layout_message, config.message_font_color);
		}

		return remoteViews;
	}
	
	private void notificationPopup(PopupNotificationConfig popup_config)
	{
		Log.i(TAG, "create popup activity");
		Intent intent = new Intent(popup_config.context, NoticePopupActivity.class);
		// The caller's context need not be an Activity, and starting an activity from a
		// non-Activity context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The config travels as a Parcelable, so only the fields written in writeToParcel arrive;
		// context is not among them, and NoticePopupActivity does not use it.
		intent.putExtra("popup_notification_config", popup_config);
		popup_config.context.startActivity(intent);
	}
	
}
