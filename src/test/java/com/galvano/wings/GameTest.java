/*
 * Starts the real Game activity under Robolectric and checks its view stack, tracker logging,
 * web-view overlay, external-browser intent and version name.
 */
package com.galvano.wings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void gameStartsWithWebLayerOverGlViewAndTellsTrackers() {
		ShadowLog.clear();
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The GL view is the first child, and the web layer is placed over it as the second.
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
		assertEquals(1, ShadowLog.getLogsForTag("TnkSession").size());
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith("activateApp Game"));
		// The extra pause, resume and pause give a second logger entry, which ties that logging to
		// the lifecycle.
		controller.pause().resume().pause();
		assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
	}

	@Test
	public void webViewIsPlacedLoadedAndClosedByItsButton() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		RelativeLayout layer = (RelativeLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
		// The arguments are x, y, width, height and a scale factor.
		game.displayWebView(10, 20, 300, 200, 2f);
		game.updateURL("http://localhost/notice.html");
		shadowOf(Looper.getMainLooper()).idle();

		WebView web = (WebView) layer.getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		assertEquals("http://localhost/notice.html", shadowOf(web).getLastLoadedUrl());

		ImageButton close = (ImageButton) layer.getChildAt(1);
		BitmapDrawable image = (BitmapDrawable) close.getBackground();
		// The close button's bitmap is scaled by the factor: 96 × 2 = 192 pixels.
		assertEquals(96 * 2, image.getBitmap().getWidth());
		// The button sits at the web view's right edge: 10 + 300 − 192 = 118.
		assertEquals(10 + 300 - 96 * 2, ((RelativeLayout.LayoutParams) close.getLayoutParams()).leftMargin);

		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One click removes both the web view and its button.
		assertEquals(0, layer.getChildCount());
	}

	@Test
	public void externalBrowserOpensTheUrl() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		Game.extenalBrowserOpenURL("http://localhost/event");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/event", intent.getDataString());
	}

	@Test
	public void versionNameIsTheManifests() {
		Robolectric.buildActivity(Game.class).setup();
		assertEquals("1.2.0", Game.GetVersionName());
	}
}
