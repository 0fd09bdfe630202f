package com.galvano.kakao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvano.wings.Game;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalvanoKakaoManagerTest {

	/**
	 * These are the numbers with which each request tag appears in the logged native call.
	 */
	static final int kLogin = 0, kLogout = 1, kUnregister = 4, kLocalUser = 5, kFriendList = 7, kSendMessage = 10;

	private Game game = Robolectric.buildActivity(Game.class).setup().get();

	/** The JSON of the last response that reached the native game, checked to carry this tag. */
	private static JSONObject response(int tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("libgame");
		String call = calls.get(calls.size() - 1).msg;
		assertTrue(call, call.startsWith("handleResponse " + tag + " {"));
		// The JSON is cut from the first '{' to the last '}', because further arguments follow it
		// on the logged line.
		return (JSONObject) JSONValue.parse(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
	}

	private static long status(int tag) {
		// json-simple parses whole numbers as Long, so statuses are compared with 0L.
		return (Long) response(tag).get("status");
	}

	/**
	 * The login screen is opened for a result, and the result fed back reaches
	 * onLoginActivityResult.
	 */
	private void loginScreenAnswers(int resultCode, Intent data) {
		Game.kakaoLogin();
		Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(screen, resultCode, data);
	}

	private void login(String user_id, String nickname) {
		loginScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("user_id", user_id).putExtra("nickname", nickname));
	}

	@Test
	public void loginIssuesTokensAndTellsTrackersCancelFails() {
		Game.initBilling();
		loginScreenAnswers(Activity.RESULT_CANCELED, null);
		JSONObject canceled = response(kLogin);
		assertNotEquals(0L, canceled.get("status"));
		assertNotNull(canceled.get("message"));
		assertFalse(Game.kakaoAuthorized());

		login("1001", "alice");
		assertEquals(0L, status(kLogin));
		assertTrue(Game.kakaoAuthorized());
		String access = Game.kakaoAccessToken();
		assertFalse(access.isEmpty());
		assertFalse(Game.kakaoRefreshToken().isEmpty());
		// Only the one successful login is reported to the trackers; the cancelled attempt reports
		// nothing.
		assertEquals(1, ShadowLog.getLogsForTag("TnkSession").stream().filter(l -> l.msg.startsWith("actionCompleted")).count());
		assertEquals(1, ShadowLog.getLogsForTag("Cashslide").size());

		login("1001", "alice");
		// Logging in again issues a new access token even for the same account.
		assertNotEquals(access, Game.kakaoAccessToken());
	}

	@Test
	public void localUserIsTheSignedInAccount() {
		Game.kakaoLocalUser();
		assertNotEquals(0L, status(kLocalUser));
		login("1001", "alice");
		Game.kakaoLocalUser();
		JSONObject user = response(kLocalUser);
		assertEquals(0L, user.get("status"));
		assertEquals("1001", user.get("user_id"));
		assertEquals("alice", user.get("nickname"));
	}

	@Test
	public void friendsAreTheOtherAccounts() {
		login("1001", "alice");
		Game.kakaoFriends();
		// Alice is the only account so far, so she has no friends.
		assertTrue(((JSONArray) response(kFriendList).get("friends")).isEmpty());
		// Logging out before the second login lets bob's session replace alice's, after which
		// alice becomes his one friend.
		Game.kakaoLogout();
		login("1002", "bob");
		Game.kakaoFriends();
		JSONArray friends = (JSONArray) response(kFriendList).get("friends");
		assertEquals(1, friends.size());
		assertEquals("alice", ((JSONObject) friends.get(0)).get("nickname"));
	}

	@Test
	public void logoutAndUnregisterEndTheSession() {
		login("1001", "alice");
		Game.kakaoLogout();
		assertEquals(0L, status(kLogout));
		assertFalse(Game.kakaoAuthorized());
		assertEquals("", Game.kakaoAccessToken());
		Game.kakaoLogout();
		// A logout with no session fails.
		assertNotEquals(0L, status(kLogout));

		login("1001", "alice");
		Game.kakaoUnregist();
		assertEquals(0L, status(kUnregister));
		assertFalse(Game.kakaoAuthorized());
	}

	@Test
	public void messagesReachFriendsOnly() {
		login("1001", "alice");
		Game.kakaoLogout();
		login("1002", "bob");
		Game.kakaoSendInviteMessage("1001", "bob");
		assertEquals(0L, status(kSendMessage));
		Game.kakaoSendBoastMessage("1001", "bob", 4200);
		JSONObject boast = response(kSendMessage);
		assertEquals(0L, boast.get("status"));
		// The score reaches the message text through the "scored N points" sentence.
		assertTrue(((String) boast.get("message")).contains("4200"));
		Game.kakaoSendGiftMessage("1001", "bob", "a heart");
		assertEquals(0L, status(kSendMessage));
		// The id 9999 never logged in, so it is not a friend and sending to it fails.
		Game.kakaoSendGiftMessage("9999", "bob", "a heart");
		assertNotEquals(0L, status(kSendMessage));
	}
}
