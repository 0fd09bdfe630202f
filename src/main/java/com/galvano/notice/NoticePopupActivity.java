/*
 * Shows the popup that GalvanoNotification starts. onCreate reads a PopupNotificationConfig from
 * the launching Intent, inflates the given layout as the content view, and registers this activity
 * as the click listener for the start and close buttons. It then downloads the popup image
 * asynchronously and places it in the configured ImageView; a failed or cancelled download closes
 * the activity. The button ids and target activity class are kept in fields because onClick runs
 * after onCreate has returned.
 */
package com.galvano.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class NoticePopupActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "NoticePopupActivity";
	
	private Class<?> activity_type_ = null;
	
	/**
	 * Both ids stay -1 when onCreate returns early; once set, onClick compares each clicked view's
	 * id against them.
	 */
	private int start_game_btn_id_ = -1;
	private int close_popup_btn_id_ = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
    	// Without the extra, the activity stays open with no content view, since nothing on this
    	// path finishes it.
    	if(intent == null || !intent.hasExtra("popup_notification_config"))
    	{
    		return;
    	}
    	
    	Log.i(TAG, "ready to set");
    	Bundle bundle = intent.getExtras();
		final PopupNotificationConfig config = bundle.getParcelable("popup_notification_config");
		
		this.activity_type_ = config.activityClass;
		
		this.start_game_btn_id_ = config.start_game_btn_id;
		this.close_popup_btn_id_ = config.close_popup_btn_id;
		
		Log.i(TAG, "set layer id : " + Integer.toHexString(config.layout_id));
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout root must be a RelativeLayout or this cast throws; it is inflated with no
		// parent.
		RelativeLayout r_layout = (RelativeLayout)inflater.inflate(config.layout_id, null);
		
		Log.i(TAG, "R layout : " + r_layout);
		
		setContentView(r_layout);
		
		ImageButton start_game_btn = (ImageButton)this.findViewById(this.start_game_btn_id_);
		Log.i(TAG, "start btn id : " + Integer.toHexString(this.start_game_btn_id_) + " instance : " + start_game_btn);
		// If a button id is not found in the layout, the lookup yields null and that button simply
		// gets no listener.
		if(start_game_btn != null)
		{
			start_game_btn.setOnClickListener(this);
		}
		
		ImageButton close_popup_btn = (ImageButton)this.findViewById(this.close_popup_btn_id_);
		Log.i(TAG, "close btn id : " + Integer.toHexString(this.close_popup_btn_id_) + " instance : " + close_popup_btn);
		if(close_popup_btn != null)
		{
			close_popup_btn.setOnClickListener(this);
		}
		
		ImageLoaderConfiguration image_config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
		ImageLoader.getInstance().init(image_config);
	    
	    // loadImage is asynchronous, so the layout is shown first and the callbacks below fill in
	    // the image or close the popup later.
	    ImageLoader.getInstance().loadImage(config.popup_image_url, new SimpleImageLoadingListener()
	    {
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	        {
	        	// A completed load with a null bitmap only logs and leaves the popup open, while
	        	// onLoadingFailed and onLoadingCancelled below finish the activity.
	        	if(loadedImage == null)
	        	{
	        		Log.e(TAG, "Error, fail to download image : " + imageUri);
	        	}
	        	else
	        	{
	        		Log.i(TAG, "popup image download complete width : " + loadedImage.getWidth() + " height : " + loadedImage.getHeight());
	        		Log.i(TAG, "find image view : " + Integer.toHexString(config.image_view_id));
	        		ImageView popup_view = (ImageView)findViewById(config.image_view_id);
		    		if(popup_view != null)
		    		{
		    			Log.i(TAG, "image set complete");
		    			popup_view.setImageBitmap(loadedImage);
		    		}
	        	}
	        }
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	        {
	            finish();
	        }
	        @Override
	        public void onLoadingCancelled(String imageUri, View view)
	        {
	            finish();
	        }
	    });
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Log.i(TAG, "click button id : " + id);
		
		if(id == this.start_game_btn_id_) 
		{
        	Log.i(TAG, "start game activity : " + id);
        	
        	// Opens the configured activity and then finishes the popup, so pressing back does not
        	// return to it.
        	Intent intent = new Intent(this.getBaseContext(), this.activity_type_);
        	startActivity(intent);
        	
        	finish();
		}
		else if(id == this.close_popup_btn_id_)
		{
			Log.i(TAG, "close activity : " + id);
			finish();
		}
        else
        {
        	Log.e(TAG, "unknown button type id : " + id);
        }
	}
	
}
