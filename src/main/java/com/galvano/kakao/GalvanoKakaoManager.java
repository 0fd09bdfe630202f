/*
 * Wraps one Kakao SDK object created for the given activity and answers native game code for each
 * request. Each request passes a ResponseHandler built with its request tag. On success the
 * handler forwards the SDK's result JSON; on error it forwards a new JSON carrying the SDK's
 * status and message. Login takes two steps: login() opens the SDK's login screen, and the host
 * activity must then pass that screen's result to onLoginActivityResult. The token getters read
 * straight from the SDK, so they reflect the session as soon as login or logout completes.
 */
package com.galvano.kakao;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvano.common.GalvanoGlobal;
import com.galvano.common.GalvanoGlobal.RequestTag;
import com.galvano.cpi.GalvanoCPI;
import com.kakao.api.Kakao;

import org.json.simple.JSONObject;

/**
 * Bridges the Kakao SDK to native game code; every answer reaches native code through
 * GalvanoGlobal.HandleResponse with its request tag and a JSON whose "status" is 0 on success.
 */
public class GalvanoKakaoManager
{
	private static final String TAG = "GalvanoKakaoManager";
	Activity activity_;
	Kakao kakao_;
	
	public GalvanoKakaoManager(Activity activity)
	{
		activity_ = activity;
		kakao_ = new Kakao(activity);
	}
	
	public void login()
	{
		kakao_.login(activity_);
	}
	
	public void onLoginActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The anonymous handler calls super first, so native code receives the login answer before
		// the login success is passed on to GalvanoCPI. An error goes only through the inherited
		// onError, so a failed login is never reported to GalvanoCPI.
		kakao_.onActivityResult(requestCode, resultCode, data, new ResponseHandler(RequestTag.kLogin) {
			@Override
			public void onComplete(JSONObject result) {
				super.onComplete(result);
				GalvanoCPI.HandleKakaoLoginSuccess(activity_);
			}
		});
	}
	
	public void onResume()
	{
		Log.i(TAG, "onResume authorized : " + authorized());
	}
	
	public boolean authorized()
	{
		return kakao_.hasTokens();
	}
	
	public String accessToken()
	{
		return kakao_.getAccessToken();
	}
	
	public String refreshToken()
	{
		return kakao_.getRefreshToken();
	}
	
	public void localUser()
	{
		kakao_.localUser(new ResponseHandler(RequestTag.kLocalUser));
	}
	
	public void friends()
	{
		kakao_.friends(new ResponseHandler(RequestTag.kFriendList));
	}
	
	public void logout()
	{
		kakao_.logout(new ResponseHandler(RequestTag.kLogout));
	}
	
	public void unregist()
	{
		kakao_.unregister(new ResponseHandler(RequestTag.kUnregister));
	}
	
	public void sendInviteMessage(JSONObject json)
	{
		// json.get returns an Object, and string concatenation turns a missing key into the text
		// "null" rather than throwing.
		sendMessage(json, json.get("sender_nickname") + " invited you to play.");
	}
	
	public void sendBoastMessage(JSONObject json)
	{
		sendMessage(json, json.get("sender_nickname") + " scored " + json.get("score") + " points.");
	}
	
	public void sendGiftMessage(JSONObject json)
	{
		sendMessage(json, json.get("sender_nickname") + " sent you a gift: " + json.get("message"));
	}
	
	private void sendMessage(JSONObject json, String message)
	{
		// The recipient id must be stored as a String, because the cast throws ClassCastException
		// for any other type.
		kakao_.sendMessage((String) json.get("user_id"), message, new ResponseHandler(RequestTag.kSendMessage));
	}
	
	private static class ResponseHandler implements Kakao.ResponseHandler
	{
		private final RequestTag tag_;
		
		ResponseHandler(RequestTag tag)
		{
			tag_ = tag;
		}
		
		public void onComplete(JSONObject result)
		{
			// The SDK's own result object is changed in place, and any "status" it already held is
			// overwritten with 0.
			result.put("status", 0);
			// Success passes code 0 and an empty message as the separate arguments; the JSON alone
			// carries the data.
			GalvanoGlobal.HandleResponse(tag_, result.toJSONString(), 0, "");
		}
		
		public void onError(int status, String message)
		{
			Log.e(TAG, tag_ + " failed : " + status + " " + message);
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("message", message);
			// The status and message go to native code twice: inside the JSON and as the separate
			// arguments.
			GalvanoGlobal.HandleResponse(tag_, json.toJSONString(), status, message);
		}
	}
}
