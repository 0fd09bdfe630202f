/*
 * Reports app lifecycle events to ad and analytics SDKs. The constructor reports the app start to
 * TnkSession, and onResume activates AppEventsLogger with kFacebookId. The static
 * HandleKakaoLoginSuccess reports a completed action to TnkSession and a first launch to Cashslide
 * using kCashSlideId.
 */
package com.galvano.cpi;

import android.app.Activity;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.tnkfactory.ad.TnkSession;

import kr.co.cashslide.Cashslide;

public class GalvanoCPI {
	
	final static String kFacebookId = "YOUR_FACEBOOK_APP_ID";
	final static String kCashSlideId = "YOUR_CASHSLIDE_APP_ID"; 
	
	public GalvanoCPI(Activity activity) {
			
		// tnk mobitalk
		TnkSession.applicationStarted(activity);    
	}

	public void onResume(Activity activity) {
		Log.e("GalvanoCPI", "onResume");
		
		// facebook
		AppEventsLogger.activateApp(activity, kFacebookId);
	}
	
	public static void HandleKakaoLoginSuccess(Activity activity) {
		Log.e("GalvanoCPI", "HandleKakaoLoginSuccess");
		

		// tnk mobitalk
		// registration open api
		TnkSession.actionCompleted(activity);
		
		// cashslide
		// app first launched open api
		Cashslide cash_slide = new Cashslide(activity, kCashSlideId);
		// A new Cashslide is built on every call, so each call reports the first launch again.
		cash_slide.appFirstLaunched();
	}
	
	
}
