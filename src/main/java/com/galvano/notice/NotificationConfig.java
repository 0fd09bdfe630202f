/*
 * Carries the settings for one status-bar notification: the style type, the icon, custom layout
 * and view ids, the title and message with optional font size and color, a big-picture URL and the
 * activity to open. It can be written to and read back from a Parcel.
 */
package com.galvano.notice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationConfig implements Parcelable
{
	public String type = "";
	
	public Context context = null;
	public int icon = 0;
	public int layout = 0; // Remote View
	public int layout_title = 0;
	public int layout_message = 0;
	
	public String title = "";
	/**
	 * A value of -1 keeps the layout's own size or color; see
	 * GalvanoNotification.GetRemoteViewStyle.
	 */
	public int title_font_size = -1;
	public int title_font_color = -1;
	public String message = "";
	public int message_font_size = -1;
	public int message_font_color = -1;
	
	public String image_url;
	public Class<?> activityClass = null;
	
	
	public static final Creator<NotificationConfig> CREATOR = new Creator<NotificationConfig>()
	{		
		@Override
		public NotificationConfig createFromParcel(Parcel in) {
			return new NotificationConfig(in);
		}
		
		@Override
		public NotificationConfig[] newArray(int size) {
			return new NotificationConfig[size];
		}
	};
	
	public NotificationConfig()
	{
		
	}
	
	public NotificationConfig(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// readFromParcel must read the fields in exactly this order. context is not written, so a
		// copy read back has a null context and must have one assigned before it goes to
		// GalvanoNotification.
		dest.writeString(type);
		
		dest.writeInt(icon);
		dest.writeInt(layout);
		dest.writeInt(layout_title);
		dest.writeInt(layout_message);
		dest.writeInt(title_font_size);
		dest.writeInt(message_font_size);
		dest.writeInt(title_font_color);
		dest.writeInt(message_font_color);
		
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(image_url);
		// writeValue stores the Class so readValue can return it.
		dest.writeValue(activityClass);
	}
	
	private void readFromParcel(Parcel in)
	{
		type = in.readString();
		
		icon = in.readInt();
		layout = in.readInt();
		layout_title = in.readInt();
		layout_message = in.readInt();
		title_font_size = in.readInt();
		message_font_size = in.readInt();
		title_font_color = in.readInt();
		message_font_color = in.readInt();
		
		title = in.readString();
		message = in.readString();
		image_url = in.readString();
		activityClass = (Class<?>)in.readValue(null);
	}
	
}
