/*
 * Checks how push messages become notifications and popups. Each message goes through the real
 * path: a broadcast with the push service's action, then the wakeful receiver, which starts
 * GcmIntentService. Robolectric does not run services that were started, so the test runs the
 * intent service by hand and reads back notification 1. The payload keys decide the result. "msg"
 * alone gives a plain notification, line breaks give big text, "img" gives a big picture, and
 * colour or size keys select the custom push layout. "popup" opens the notice activity only when
 * the game is not the top task.
 */
package com.galvano.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.galvano.notice.NoticePopupActivity;
import com.galvano.wings.Game;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A file URI of the app's own icon, so the image can be loaded without a network.
	 */
	static final String IMAGE = "file://" + new File("src/main/res/drawable/icon.png").getAbsolutePath();

	private Application app = RuntimeEnvironment.getApplication();

	/** A push message broadcast as the push service sends it, handed through to the service. */
	private Notification push(String... keyValues) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Arguments are read as key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2)
			message.putExtra(keyValues[i], keyValues[i + 1]);
		app.sendBroadcast(message);
		// The receiver runs on the main looper, so the looper is idled before the started service
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		// Every push is expected to reuse notification id 1.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static String template(Notification n) {
		// A Notification.Style records its class name under this extra, so an empty result means
		// no style was applied.
		return n.extras.getString(Notification.EXTRA_TEMPLATE, "");
	}

	private int pushLayout() {
		// getIdentifier gives 0 for an unknown name, which would make the layout checks compare
		// against 0.
		return app.getResources().getIdentifier("push", "layout", app.getPackageName());
	}

	private static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
		// Polls up to 100 times at 50 ms each, about 5 seconds, and idles the main looper each
		// round so that posted work can finish.
		for (int i = 0; i < 100 && !done.getAsBoolean(); ++i) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void registrationIdIsIssuedAndDroppedOnUnregister() throws Exception {
		Robolectric.buildActivity(Game.class).setup();
		Game.registPush();
		// Registration runs on its own thread, so the id can only be polled for.
		waitFor("registered", () -> !Game.GetGCMToken().isEmpty());
		String first = Game.GetGCMToken();
		Game.unregistPush();
		waitFor("unregistered", () -> Game.GetGCMToken().isEmpty());
		Game.registPush();
		waitFor("registered again", () -> !Game.GetGCMToken().isEmpty());
		// A new registration after unregistering must yield a different id.
		assertNotEquals(first, Game.GetGCMToken());
	}

	@Test
	public void messageAloneIsNormalWithTheAppNameAsTitle() {
		Notification n = push("msg", "Energy is full");
		assertEquals("Game", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("", template(n));
		assertNotEquals(pushLayout(), n.contentView.getLayoutId());
	}

	@Test
	public void threeLinesAreBigText() {
		// The message holds a literal backslash followed by n. The expected big text shows that
		// these pairs are turned into real line breaks.
		Notification n = push("title", "News", "msg", "one\\ntwo\\nthree");
		assertEquals("android.app.Notification$BigTextStyle", template(n));
		assertEquals("one\ntwo\nthree", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void colorAndSizeUseThePushLayout() {
		// Each of these three keys selects the custom layout by itself.
		assertEquals(pushLayout(), push("msg", "Sale", "titlecolor", "FF8000").contentView.getLayoutId());
		assertEquals(pushLayout(), push("msg", "Sale", "msgsize", "18").contentView.getLayoutId());
		assertEquals(pushLayout(), push("msg", "Sale", "type", "bigcolortext").contentView.getLayoutId());
	}

	@Test
	public void imageIsBigPicture() {
		Notification n = push("msg", "New stage", "img", IMAGE);
		assertEquals("android.app.Notification$BigPictureStyle", template(n));
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void popupShowsOnlyWhileTheGameIsNotOnTop() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo game_task = new ActivityManager.RunningTaskInfo();
		game_task.topActivity = new ComponentName(app, Game.class);
		// A fake task list with Game as the top activity stands for the game being in front.
		shadowOf(am).setTasks(Arrays.asList(game_task));
		push("msg", "Event", "popup", IMAGE);
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(am).setTasks(Arrays.asList());
		push("msg", "Event", "popup", IMAGE);
		Intent popup_intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NoticePopupActivity.class.getName(), popup_intent.getComponent().getClassName());

		NoticePopupActivity popup = Robolectric.buildActivity(NoticePopupActivity.class, popup_intent).setup().get();
		ImageView image = popup.findViewById(id("popup_image"));
		// The popup image loads asynchronously, so its width is polled until the loaded image
		// appears.
		waitFor("image shown", () -> image.getDrawable().getIntrinsicWidth() == 72);
		popup.findViewById(id("start_game_btn")).performClick();
		assertEquals(Game.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		// A second popup from the same intent checks that the close button finishes without
		// starting anything.
		NoticePopupActivity closing = Robolectric.buildActivity(NoticePopupActivity.class, popup_intent).setup().get();
		closing.findViewById(id("close_popup_btn")).performClick();
		assertTrue(closing.isFinishing());
		assertNull(shadowOf(closing).getNextStartedActivity());
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}
}
