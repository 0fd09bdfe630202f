package com.galvano.common;

import com.galvano.wings.Game;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class GalvanoGlobal {

	// commonly used
	public enum RequestTag {
		kLogin(0),
		kLogout(1),
		kGuestLogin(2),
		kGuestLogout(3),
		kUnregister(4),
		kLocalUser(5),
		kOldUser(6),
		kFriendList(7),
		kRequestAccessToken(8),
		kRequestRefreshToken(9),
		kSendMessage(10);
	
		private final int value;
		private RequestTag(int value) {
			this.value = value;
		}
		public int value() {
			return value;
		}
	}

	/**
	 * json must parse as a JSON object; otherwise the cast or the containsKey call throws. A
	 * "status" key in json overrides the status argument and must hold an integral number, since
	 * it is read as Long.
	 */
	public static void HandleResponse (RequestTag request_tag, 
			String json, int status, String message) {
		
		JSONObject json_obj = (JSONObject) JSONValue.parse(json);
		int error_code = status;
		String error_msg = message;
		
		if (json_obj.containsKey("status")) {
			error_code = (int) ((Long) json_obj.get("status")).longValue();
		}
		
		// On success the message is emptied. On failure it comes from json's "message" key and the
		// message argument is ignored, so the message can be null when that key is absent.
		if (error_code == 0) {
			error_msg = "";
		}
		else {
			error_msg = (String) json_obj.get("message");
		}
		
		wrappedHandleResponse(request_tag.value(), json, error_code, error_msg);
	}
	
	/**
	 * Passes the numeric tag, not the enum, so native code must use the same 0 to 10 numbering.
	 */
	public static void wrappedHandleResponse(final int tag, final String json, final int error_code, final String error_msg) {	
    	Cocos2dxActivity cocos_activity = (Cocos2dxActivity) Game.getJavaActivity();
    	cocos_activity.runOnGLThread(new Runnable() {
    		public void run() {
    			GalvanoGlobal.handleResponse(tag, json, error_code, error_msg); // JNI
    		}
    	});
    }
	
	public native static void handleResponse (int tag, String json, int error_code, String error_msg); // callback

}
