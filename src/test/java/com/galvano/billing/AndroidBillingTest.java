package com.galvano.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvano.wings.Game;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidBillingTest {

	static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_10\",\"purchaseToken\":\"t1\"}";

	/**
	 * Each test gets a fresh Robolectric environment, so the store's preferences file starts empty
	 * and the first count is 0.
	 */
	private Game game = Robolectric.buildActivity(Game.class).setup().get();

	/** The last call that reached the native game. */
	private static String lastNativeCall() {
		// Idling the main looper runs the callbacks that were posted to it, so the latest native
		// call is already logged when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("libgame");
		return calls.isEmpty() ? "" : calls.get(calls.size() - 1).msg;
	}

	private static JSONObject answer(String callback) throws Exception {
		String call = lastNativeCall();
		assertTrue(call, call.startsWith(callback + " "));
		// The payload is everything after the callback name and one space.
		return new JSONObject(call.substring(callback.length() + 1));
	}

	private static String base64(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The purchase flow opens its screen with startActivityForResult, so the result fed back here
	 * reaches the game's activity-result handling.
	 */
	private void purchaseScreenAnswers(int resultCode, Intent data) {
		Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(screen, resultCode, data);
	}

	private void buy() {
		Game.initBilling();
		Game.requestInAppBilling("gem_10", "payload");
		purchaseScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE));
	}

	@Test
	public void initCountsAndAimsUnconsumedPurchases() throws Exception {
		Game.initBilling();
		assertEquals("initCallback", lastNativeCall());
		assertEquals(0, Game.getUnconsumedPurchasesCount());

		buy();
		// The purchase stays in the store until it is consumed, so a second init counts it: 0
		// before the purchase, 1 after.
		Game.initBilling();
		assertEquals("initCallback", lastNativeCall());
		assertEquals(1, Game.getUnconsumedPurchasesCount());
		Game.aimUnconsumedPurchase();
		assertEquals("aimUnconsumedCallback " + PURCHASE, lastNativeCall());
	}

	@Test
	public void purchaseAnswersItsJsonAndCancelAnswersTheCode() throws Exception {
		buy();
		JSONObject bought = answer("requestCallback");
		assertEquals(0, bought.getInt("status"));
		assertEquals(PURCHASE, bought.getString("message"));

		Game.requestInAppBilling("gem_10", "payload");
		purchaseScreenAnswers(Activity.RESULT_CANCELED, null);
		JSONObject canceled = answer("requestCallback");
		// Status 1 is the store's code for a cancelled purchase screen.
		assertEquals(1, canceled.getInt("status"));
		assertEquals(base64("User canceled."), canceled.getString("message"));
	}

	@Test
	public void consumeDropsThePurchaseAndFailsWhenNothingIsOwned() throws Exception {
		buy();
		Game.consumePurchase();
		JSONObject consumed = answer("consumeCallback");
		assertEquals(0, consumed.getInt("status"));
		assertEquals(PURCHASE, consumed.getString("message"));
		Game.initBilling();
		// Called only to drain the looper before the count is read.
		lastNativeCall();
		assertEquals(0, Game.getUnconsumedPurchasesCount());

		Game.consumePurchase();
		JSONObject failed = answer("consumeCallback");
		// Once the single purchase has been consumed, the store has nothing left to remove, so it
		// answers code 8.
		assertEquals(8, failed.getInt("status"));
		assertEquals(base64("Item not owned."), failed.getString("message"));
	}
}
