/*
 * Carries the popup's layout id, the view ids of its image and two buttons, the image URL and the
 * activity to open, and reaches NoticePopupActivity as a Parcel.
 */
package com.galvano.notice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class PopupNotificationConfig implements Parcelable
{
	
	public Context context = null;
	
	public int layout_id = 0;
	public int image_view_id = 0;
	public int start_game_btn_id = 0;
	public int close_popup_btn_id = 0;
	
	public String popup_image_url;
	public Class<?> activityClass = null;
	
	
	public static final Creator<PopupNotificationConfig> CREATOR = new Creator<PopupNotificationConfig>()
	{
		@Override
		public PopupNotificationConfig createFromParcel(Parcel in) {
			return new PopupNotificationConfig(in);
		}
		
		@Override
		public PopupNotificationConfig[] newArray(int size) {
			return new PopupNotificationConfig[size];
		}
	};
	
	public PopupNotificationConfig() {}
	
	public PopupNotificationConfig(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// readFromParcel reads the fields in this same order. context is left out, so only the
		// sender has it, and the sender uses it to start the popup.
		dest.writeInt(layout_id);
		dest.writeInt(image_view_id);
		dest.writeInt(start_game_btn_id);
		dest.writeInt(close_popup_btn_id);
		
		dest.writeString(popup_image_url);
		dest.writeValue(activityClass);
	}
	
	private void readFromParcel(Parcel in)
	{
		layout_id = in.readInt();
		image_view_id = in.readInt();
		start_game_btn_id = in.readInt();
		close_popup_btn_id = in.readInt();
		
		popup_image_url = in.readString();
		activityClass = (Class<?>)in.readValue(null);
	}
	
}
