/*
 * Checks that the splash screen shows its image, then after at least 1.5 seconds starts Game and
 * finishes.
 */
package com.galvano.wings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void splashShowsImageThenStartsGameAndFinishes() throws Exception {
		long created = System.currentTimeMillis();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.imageView1);
		assertNotNull(image.getDrawable());

		Intent started = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, until Game has started and the splash
		// is finishing.
		for (int i = 0; i < 100 && (started == null || !splash.isFinishing()); ++i) {
			Thread.sleep(100);
			if (started == null)
				started = shadowOf(splash).getNextStartedActivity();
		}
		// The hand-off must not come earlier than 1500 ms after creation.
		assertTrue(System.currentTimeMillis() - created >= 1500);
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
