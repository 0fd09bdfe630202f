/*
 * Records the account from an OK login result as an id-to-nickname entry in the stored accounts
 * JSON, with its user id and random access and refresh tokens, then reports that user. A non-empty
 * access token counts as signed in; localUser, friends, logout, unregister and sendMessage check
 * it first, else report STATUS_NOT_LOGGED_IN. Logout clears the session keys; unregister also
 * deletes the account.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Stand-in for the Kakao SDK (a sign-in and social service, not rebuilt here). It keeps the
 * accounts that signed in on this device and the signed-in session in its own SharedPreferences
 * file: login takes the account that the KakaoTalk login screen returns, friends are the other
 * accounts, and messages go to friends only.
 */
public class Kakao
{
	public static final String ACTION_LOGIN = "com.kakao.talk.intent.action.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 0x4b41;
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_NICKNAME = "nickname";
	public static final int STATUS_CANCELED = -1;
	public static final int STATUS_NOT_LOGGED_IN = -2;
	public static final int STATUS_UNKNOWN_USER = -3;

	public interface ResponseHandler
	{
		void onComplete(JSONObject result);
		void onError(int status, String message);
	}

	private final SharedPreferences store_;

	public Kakao(Context context)
	{
		store_ = context.getSharedPreferences("kakao_stand_in", Context.MODE_PRIVATE);
	}

	public void login(Activity activity)
	{
		activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
	}

	/** Ignores a request code that is not the login screen's. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, ResponseHandler handler)
	{
		if (requestCode != LOGIN_REQUEST_CODE)
			return;
		String user_id = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
		if (resultCode != Activity.RESULT_OK || user_id == null)
		{
			handler.onError(STATUS_CANCELED, "Login canceled.");
			return;
		}
		JSONObject accounts = accounts();
		accounts.put(user_id, data.getStringExtra(EXTRA_NICKNAME));
		store_.edit().putString("accounts", accounts.toJSONString()).putString("user_id", user_id)
				.putString("access_token", UUID.randomUUID().toString())
				.putString("refresh_token", UUID.randomUUID().toString()).commit();
		handler.onComplete(user(user_id));
	}

	public boolean hasTokens()
	{
		return getAccessToken().length() > 0;
	}

	public String getAccessToken()
	{
		return store_.getString("access_token", "");
	}

	public String getRefreshToken()
	{
		return store_.getString("refresh_token", "");
	}

	public void localUser(ResponseHandler handler)
	{
		if (checkLoggedIn(handler))
			handler.onComplete(user(store_.getString("user_id", "")));
	}

	public void friends(ResponseHandler handler)
	{
		if (!checkLoggedIn(handler))
			return;
		JSONArray friends = new JSONArray();
		for (Object id : accounts().keySet())
		{
			if (!id.equals(store_.getString("user_id", "")))
				friends.add(user((String) id));
		}
		JSONObject result = new JSONObject();
		result.put("friends", friends);
		handler.onComplete(result);
	}

	public void logout(ResponseHandler handler)
	{
		if (checkLoggedIn(handler))
			endSession(handler);
	}

	public void unregister(ResponseHandler handler)
	{
		if (!checkLoggedIn(handler))
			return;
		JSONObject accounts = accounts();
		accounts.remove(store_.getString("user_id", ""));
		store_.edit().putString("accounts", accounts.toJSONString()).commit();
		endSession(handler);
	}

	public void sendMessage(String receiver_id, String message, ResponseHandler handler)
	{
		if (!checkLoggedIn(handler))
			return;
		if (receiver_id == null || receiver_id.equals(store_.getString("user_id", "")) || !accounts().containsKey(receiver_id))
		{
			handler.onError(STATUS_UNKNOWN_USER, "No such friend: " + receiver_id);
			return;
		}
		JSONObject result = user(receiver_id);
		result.put("message", message);
		handler.onComplete(result);
	}

	private boolean checkLoggedIn(ResponseHandler handler)
	{
		if (hasTokens())
			return true;
		handler.onError(STATUS_NOT_LOGGED_IN, "Not logged in.");
		return false;
	}

	private void endSession(ResponseHandler handler)
	{
		store_.edit().remove("user_id").remove("access_token").remove("refresh_token").commit();
		handler.onComplete(new JSONObject());
	}

	private JSONObject accounts()
	{
		Object accounts = JSONValue.parse(store_.getString("accounts", "{}"));
		return (JSONObject) accounts;
	}

	private JSONObject user(String user_id)
	{
		JSONObject user = new JSONObject();
		user.put("user_id", user_id);
		user.put("nickname", accounts().get(user_id));
		return user;
	}
}
