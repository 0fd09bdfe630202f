/*
 * Main Cocos2d-x activity: it loads the native "game" library, builds the billing, Kakao, CPI,
 * security and push helpers in onCreate, and stores itself in the static actInstance. The static
 * methods forward calls to those helpers, so none of them may run before onCreate has finished. A
 * full-screen RelativeLayout laid over the game view hosts an optional WebView with a close
 * button. displayWebView must run before updateURL or removeWebView, because both use the view it
 * creates. Activity results go to billing first and then to Kakao login.
 */
package com.galvano.wings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.vending.billing.IabHelper;
import com.galvano.billing.AndroidBilling;
import com.galvano.cpi.GalvanoCPI;
import com.galvano.gcm.GcmManager;
import com.galvano.kakao.GalvanoKakaoManager;
import com.galvano.security.AndroidSecurity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Game extends Cocos2dxActivity 
{
	/**
	 * Set in onCreate and read by every static method; it stays null until the first onCreate.
	 */
	public static Activity actInstance;
	private AndroidBilling m_androidBilling;
	private ImageButton m_closeButton;
	private RelativeLayout m_webLayout;
	private WebView m_webView;
	
	static 
	{
		 // Runs once when the class loads, so the native library is in place before onCreate.
		 System.loadLibrary( "game" );	 		 		     
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.i("ikalos","in Game.java - onCreate");
        super.onCreate(savedInstanceState);
        m_androidBilling = new AndroidBilling(this);
        kakao_manager_ = new GalvanoKakaoManager(this);
        galvano_cpi_ = new GalvanoCPI(this);
        security_ = new AndroidSecurity(this);
        gcm_manager_ = new GcmManager(this);

        // Must be set before the layout below is built, because that layout is created from
        // actInstance.
        actInstance = this;
        
    	m_webLayout = new RelativeLayout(actInstance);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added over the existing content at full size, so later child views are placed by margins
        // from its top-left corner.
        actInstance.addContentView(m_webLayout, params);        
       
    }
    
    public static Object getJavaActivity()
    {
    	return actInstance;
    }
    
    /**
     * x, y, width and height become layout pixels as given; scaleRatio scales only the close
     * button image.
     */
    public void displayWebView(final int x, final int y, final int width, final int height, final float scaleRatio) {
    	// View changes must happen on the UI thread, so the work is posted there and this method
    	// returns before the views exist.
    	runOnUiThread(new Runnable() {
            public void run() {
            	// Each call adds a new WebView and button, and the fields then point only to the
            	// latest pair.
            	m_webView  = new WebView(actInstance);
            	m_webLayout.addView(m_webView);
            	m_closeButton = new ImageButton(actInstance);
            	m_webLayout.addView(m_closeButton);
            	
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            	params.leftMargin = x;
            	params.topMargin = y;
            	params.width = width;
            	params.height = height;
            	m_webView.setLayoutParams(params);
            	m_webView.setBackgroundColor(Color.CYAN);
            	m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                m_webView.setWebViewClient(new WebViewClient() {
                    
                	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                		// Returning false lets the WebView load the link itself instead of handing
                		// it to another app.
                		return false;
                	}
                });
                
            	Bitmap originBitmap = BitmapFactory.decodeResource(actInstance.getResources(), R.drawable.webview_close_btn);
            	// Example: a 64-pixel-wide image with scaleRatio 0.75 becomes 48 pixels wide, and
            	// the cast drops any fraction.
            	Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int)(originBitmap.getWidth() * scaleRatio), (int)(originBitmap.getHeight() * scaleRatio), true);

            	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	// Lines up the button's right edge with the web view's right edge: x 100, width
            	// 600 and a 48-pixel button give a left margin of 652.
            	params.leftMargin = x + width - scaledBitmap.getWidth();
            	params.topMargin = y;
            	m_closeButton.setLayoutParams(params);
            	m_closeButton.setBackgroundDrawable(new BitmapDrawable(scaledBitmap));
            	m_closeButton.setOnClickListener(new ImageButton.OnClickListener() {
			        public void onClick(View v) {
			        	removeWebView();
					}
				});
            }
		});
    }
    public void updateURL(final String url) {
    	Log.i("ikalos","in Game.java - updateURL - " + url);
    	runOnUiThread(new Runnable() {
            public void run() {
            	// Needs m_webView from displayWebView; both posts go through runOnUiThread, so a
            	// display call made first is queued ahead of this load.
            	m_webView.loadUrl(url);
            }
		});
    }
    
    public void removeWebView() {
    	Log.i("ikalos","in Game.java - removeWebView");
    	runOnUiThread(new Runnable() {
            public void run() {            	
            	m_webLayout.removeView(m_webView);
            	m_webLayout.removeView(m_closeButton);
            	// The destroyed view is still held in m_webView, so displayWebView must run again
            	// before the next updateURL.
            	m_webView.destroy();
            }
		});
    }
    
    /**
     * Uses the static activity, so it works only after onCreate; the system picks the app that
     * handles the URL.
     */
    public static void extenalBrowserOpenURL(String url) {
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));	    
	    actInstance.startActivity(i);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	IabHelper iapHelper = m_androidBilling.GetIabHelper();
        // Billing gets the first chance at the result. Results it does not handle, or every result
        // when its helper is null, go to the Kakao login handler.
        if(iapHelper == null || !iapHelper.handleActivityResult(requestCode, resultCode, data))
        {
        	kakao_manager_.onLoginActivityResult(requestCode, resultCode, data);
        }
        else
        	Log.i("billing","in Game.java - handleActivityResult");
    }
    
    /**
     * These are static so the static forwarding methods can reach them, and each is replaced
     * whenever onCreate runs again.
     */
    private static GalvanoKakaoManager kakao_manager_;
    private static GcmManager gcm_manager_;
    private static GalvanoCPI galvano_cpi_;
    private static AndroidSecurity security_;
    @Override
	protected void onResume()
    {
        super.onResume();
        
        galvano_cpi_.onResume(this);
        kakao_manager_.onResume();
        
        // Rendering runs continuously while the activity is in the foreground; onPause switches
        // back to rendering only on request.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mGLSurfaceView.onResume();
    }
	
	@Override
	protected void onPause()
	{		
        super.onPause();
        
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.onPause();
	}
	
    /**
     * This method and the billing calls after it cast actInstance back to Game to reach its
     * per-instance billing helper.
     */
    public static void initBilling()
    {
    	((Game)actInstance).m_androidBilling.Init();
    }
    
    public static void requestInAppBilling(String itemName, String payload)
    {
    	((Game)actInstance).m_androidBilling.RequestInAppBilling(itemName, payload);
    }
    
    public static int getUnconsumedPurchasesCount()
    {
    	return ((Game)actInstance).m_androidBilling.GetUnconsumedPurchasesCount();
    }
    
    public static void aimUnconsumedPurchase()
    {
    	((Game)actInstance).m_androidBilling.AimUnconsumedPurchase();
    }
    
    public static void consumePurchase()
    {
    	((Game)actInstance).m_androidBilling.ConsumePurchase();
    }
    
    public static String kakaoAccessToken()
    {
    	return kakao_manager_.accessToken();
    }
    
    public static String kakaoRefreshToken()
    {
    	return kakao_manager_.refreshToken();
    }
    
    public static boolean kakaoAuthorized()
    {
    	return kakao_manager_.authorized();
    }
    
    public static void kakaoLogin()
    {
    	kakao_manager_.login();
    }

    public static void kakaoLocalUser()
    {
    	kakao_manager_.localUser();
    }
    
    public static void kakaoFriends()
    {
    	kakao_manager_.friends();
    }
    
    public static void kakaoLogout()
    {
    	kakao_manager_.logout();
    }
    
    public static void kakaoUnregist()
    {
    	kakao_manager_.unregist();
    }
   
    public static void kakaoSendInviteMessage(String friend_user_id, String sender_nickname)
    {
    	// Values are escaped before they are put into the template, so quotes in a nickname cannot
    	// break the JSON text that is then parsed into an object.
    	String msg = String.format("{\"user_id\":\"%s\", \"sender_nickname\":\"%s\"}", JSONValue.escape(friend_user_id), JSONValue.escape(sender_nickname));
    	JSONObject json_obj = (JSONObject)JSONValue.parse(msg);
    	kakao_manager_.sendInviteMessage(json_obj);
    }

    public static void kakaoSendBoastMessage(String friend_user_id, String sender_nickname, int score)
    {
    	// The score is written inside quotes, so 1200 arrives as the string "1200" rather than a
    	// number.
    	String msg = String.format("{\"user_id\":\"%s\", \"sender_nickname\":\"%s\", \"score\":\"%d\"}", JSONValue.escape(friend_user_id), JSONValue.escape(sender_nickname), score);
    	JSONObject json_obj = (JSONObject)JSONValue.parse(msg);
    	kakao_manager_.sendBoastMessage(json_obj);
    }
    
    public static void kakaoSendGiftMessage(String friend_user_id, String sender_nickname, String gift_message)
    {
    	String msg = String.format("{\"user_id\":\"%s\", \"sender_nickname\":\"%s\", \"message\":\"%s\"}", JSONValue.escape(friend_user_id), JSONValue.escape(sender_nickname), JSONValue.escape(gift_message));
    	JSONObject json_obj = (JSONObject)JSONValue.parse(msg);
    	kakao_manager_.sendGiftMessage(json_obj);
    }

    public static boolean checkCheatApp(String cheat_app_name)
    {
    	// Delegates to the security helper created in onCreate, as checkExcuteEmulator does below.
    	return security_.CheckCheatApp(cheat_app_name);
    }
    
    public static boolean checkExcuteEmulator()
    {
    	return security_.CheckExcuteEmulator();
    }
    
    
    public static String GetGCMToken()
    {
    	return gcm_manager_.GetRegID();
    }
    
    public static void registPush()
    {
    	gcm_manager_.Register();
    }
    
    public static void unregistPush()
    {
    	gcm_manager_.Unregister();
    }
    
    public static String GetVersionName()
    {
    	Context context = null;
    	PackageInfo pi = null;
    	try 
    	{
    		context = actInstance.getApplicationContext();
    	  pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	} catch (PackageManager.NameNotFoundException e) { }
    	
    	// If the package lookup fails, "1.0" is returned instead.
    	return pi != null ? pi.versionName : "1.0";
    }
}
