/*
 * Turns a push message Bundle into a NotificationConfig and, optionally, a
 * PopupNotificationConfig, passes them to GalvanoNotifier.Set and then calls GalvanoNotifier.Do.
 * The display type comes from the keys present: the first of "type", "img" or a title or message
 * style key to set it keeps it, a message with several lines forces "bigtext", and "normal" is the
 * fallback. The title falls back to the app_name string resource. The notification is set only
 * when the message is non-empty. The popup is shown only when no running task has this package on
 * top.
 */
package com.galvano.gcm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.galvano.notice.GalvanoNotifier;
import com.galvano.notice.NotificationConfig;
import com.galvano.notice.PopupNotificationConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NotificationMessageProcessor {
	
	private static final String TAG = "NotificationMessageHandler";
	ContextWrapper context_wrapper_;
	Class<?> activity_class_;
	
	public NotificationMessageProcessor(ContextWrapper context_wrapper, Class<?> activity_class)
	{
		context_wrapper_ = context_wrapper;
		activity_class_ = activity_class;
	}
	
	/**
	 * Reads "RRGGBB" hex, so "FF8000" gives rgb(255, 128, 0). Any other length returns -1, and
	 * non-hex digits make parseInt throw.
	 */
	private int GetColor(String color_str)
	{
		int color = -1;
		
		if (color_str.length() != 6)
		{
			Log.e(TAG, "color value error : " + color_str);
		}
		else
		{
			int red_int = Integer.parseInt(color_str.substring(0, 2), 16);
			int green_int = Integer.parseInt(color_str.substring(2, 4), 16);
			int blue_int = Integer.parseInt(color_str.substring(4, 6), 16);
			color = Color.rgb(red_int, green_int, blue_int);
		}
		
		return color;
	}
	
	public void Process( Bundle bundle ) throws UnsupportedEncodingException {

		Log.i(TAG, context_wrapper_.getPackageName());
		
		do
		{	//Notify
			Log.i(TAG, "load notify image url");
			
			NotificationConfig notification_config = new NotificationConfig();
			
	        // NotificationConfig must start with non-null type and message, since length() is
	        // called on both below.
	        if( bundle.containsKey( "type" ) ) {
	        	notification_config.type = (String)bundle.get( "type" );
	        }
	        
	        if( bundle.containsKey( "img" ) ) {
	           	notification_config.image_url = bundle.get("img").toString();
	           	// An explicit "type" key wins, because bigpicture is applied only while the type
	           	// is still empty.
	           	if (notification_config.image_url.length() > 0 && notification_config.type.length() == 0) {
	           		notification_config.type = "bigpicture";
	           	}
	        }
	        
	        if( bundle.containsKey( "title" ) ) {
	        	notification_config.title = (String)bundle.get( "title" );
	        }
	        
	        if( bundle.containsKey( "titlecolor" ) ) {
	        	String title_color_str = bundle.get("titlecolor").toString();
	        	notification_config.title_font_color = GetColor(title_color_str);
	        	if (notification_config.title_font_color != -1 && notification_config.type.length() == 0) {
	        		notification_config.type = "color";
	        	}
	        }
	        
	        if( bundle.containsKey( "titlesize" ) ) {
	        	String title_size = (String)bundle.get( "titlesize" );
	        	if (title_size.length() > 0)
	        	{
	        		// parseInt throws on non-numeric text.
	        		notification_config.title_font_size = Integer.parseInt(title_size);
	        		if (notification_config.title_font_size > 0 && notification_config.type.length() == 0) {
	        			notification_config.type = "color";
	        		}
	        	}
	        }
	        
	        if( bundle.containsKey( "msg" ) ) {
	        	String message = (String)bundle.get( "msg" );
	        	if (message.length() > 0) {
	        		// Turns the two-character sequence backslash-n into real newlines before the
	        		// message is stored.
	        		message = message.replaceAll("\\\\n", "\n");
	        		notification_config.message = message;
	        		int cr_count = 0;
	        		int start = 0;
	        		// Counts at most 9 newlines, cutting the local copy after each one, so the
	        		// stored message is left intact.
	        		for (int i = 0; i < 9; ++i) {
	        			start = message.indexOf("\n");
	        			if (start == -1) {
	        				break;
	        			}
	        			++start;
	        			++cr_count;
	        			message = message.substring(start);
	        		}
	        		
	        		// Needs at least two newlines with text after the last one counted. "a\nb\nc"
	        		// gives a count of 2 with "c" left, so bigtext applies; "a\nb\n" leaves
	        		// nothing, so it does not. This overrides any type chosen earlier.
	        		if (cr_count >= 2 && message.length() > 0) {
	        			notification_config.type = "bigtext";
	        		}
	        	}
	        }
	        
	        if( bundle.containsKey( "msgcolor" ) ) {
	        	String msg_color = (String)bundle.get( "msgcolor" );
	        	if (msg_color.length() > 0) {
	        		notification_config.message_font_color = GetColor(msg_color);
	        		// Unlike titlecolor, the color type is set here whether or not GetColor
	        		// returned -1.
	        		if (notification_config.type.length() == 0) {
	        			notification_config.type = "color";
	        		}
	        	}
	        }
	        
	        if( bundle.containsKey( "msgsize" ) ) {
	        	String msg_size_str = bundle.get( "msgsize" ).toString();
	        	if (msg_size_str.length() > 0) {
	        		notification_config.message_font_size = Integer.parseInt(msg_size_str);
	        		if (notification_config.message_font_size > 0 && notification_config.type.length() == 0) {
	        			notification_config.type = "color";
	        		}
	        	}
	        }

	        if( notification_config.type.length() == 0 ) {
	        	notification_config.type = "normal";
	        }
	        
	        Resources res = context_wrapper_.getResources();
	        String package_name = context_wrapper_.getPackageName();
	        
	        if (notification_config.title == null || notification_config.title.length() == 0) {
	        	// A missing or empty "title" key falls back to the app's app_name string resource.
	        	int app_name_resource_id = res.getIdentifier("app_name", "string", package_name);
	        	notification_config.title = res.getString(app_name_resource_id);
	        }
	        
	        // Without a message no notification config is set, though a popup may still be set
	        // below.
	        if (notification_config.message.length() > 0) {
	        	notification_config.icon = res.getIdentifier("icon", "drawable", package_name);
	        	notification_config.layout = res.getIdentifier("push", "layout", package_name);
	        	notification_config.layout_title = res.getIdentifier("push_title", "id", package_name);
	        	notification_config.layout_message = res.getIdentifier("push_message", "id", package_name);
	        	
	        	notification_config.activityClass = activity_class_;
	        	notification_config.context = context_wrapper_.getBaseContext();
	        	
	        	GalvanoNotifier.Set(notification_config);
	        }

	        // Popup only when no running task has this app on top.
	        if( bundle.containsKey( "popup" ) ) {
	        	ActivityManager am = (ActivityManager)context_wrapper_.getSystemService(Context.ACTIVITY_SERVICE);
	        	// Checks at most 30 tasks, so a task beyond them that has this app on top is not
	        	// seen.
	        	List<RunningTaskInfo> taskinfo = am.getRunningTasks(30);
	        	boolean open_popup = true;
	        	for (RunningTaskInfo info : taskinfo) {
	        		String top_package_name = info.topActivity.getPackageName();
	        		if( top_package_name.equals(package_name) ) {
	        			open_popup = false;
	        			break;
	        		}
	        	}
	        		    		
	        	if (open_popup) {
	        		Log.i(TAG, "load popup image url");
	        			
		        	PopupNotificationConfig popup_notification_config = new PopupNotificationConfig();
		        	
		        	popup_notification_config.layout_id = res.getIdentifier("push_popup_main", "layout", package_name);
		        	popup_notification_config.image_view_id = res.getIdentifier("popup_image", "id", package_name);
		        	popup_notification_config.start_game_btn_id = res.getIdentifier("start_game_btn", "id", package_name);
		        	popup_notification_config.close_popup_btn_id = res.getIdentifier("close_popup_btn", "id", package_name);
		         
		        	// The "popup" value itself is the image URL.
		        	popup_notification_config.popup_image_url = (String)bundle.get( "popup" );
		        		        		        				        			
		        	popup_notification_config.context = context_wrapper_.getBaseContext();
		        	// The popup launches the class found by name, not activity_class_, and gets
		        	// null if that lookup fails.
		        	popup_notification_config.activityClass = getActivityClass();
		        		        		        	
		        	GalvanoNotifier.Set(popup_notification_config);
	        	}
	        }		        
	        
	        // Runs even when neither config was set.
	        GalvanoNotifier.Do();
		} while( false );
	}

	/**
	 * Looks up the game activity class by its fully qualified name and returns null if it is not
	 * found.
	 */
	private Class<?> getActivityClass() {
		String className = "com.galvano.wings.Game";
		Class<?> activityClass = null;
		try {
		activityClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return activityClass;
	}
}
