/*
 * Holds one notification config and one popup config in static fields and forwards both to a
 * shared GalvanoNotification. Callers Set either config or both, then call Do.
 */
package com.galvano.notice;

import android.util.Log;

public class GalvanoNotifier
{
	public static GalvanoNotification notification_ = new GalvanoNotification();
	
	private static NotificationConfig notification_config_ = null;
	private static PopupNotificationConfig popup_config_ = null;
	
    /**
     * Accepted values of NotificationConfig.type, matched exactly by
     * GalvanoNotification.showNotification.
     */
    public static final String Normal_Notify = "normal";	
    public static final String BigText_Notify = "bigtext";
    public static final String ColorFont_Notify = "color";
    public static final String BigPicture_Notify = "bigpicture";
    public static final String ColorFont_BigText_Notify = "bigcolortext";
	
    public static void Set(NotificationConfig config)
    {
    	GalvanoNotifier.notification_config_ = config;
    }
    
    public static void Set(PopupNotificationConfig config)
    {
    	GalvanoNotifier.popup_config_ = config;
    }
	
	public static void Do()
	{
		// Do proceeds when at least one config is set and never clears them, so a later Do repeats
		// the same notification and popup unless Set replaces them first.
		if(GalvanoNotifier.notification_config_ == null && GalvanoNotifier.popup_config_ == null)
		{
			Log.d("A2SNotice", "notification config data is null");
			return;
		}
		
		GalvanoNotifier.notification_.showNotification(GalvanoNotifier.notification_config_, GalvanoNotifier.popup_config_);
	}
}
