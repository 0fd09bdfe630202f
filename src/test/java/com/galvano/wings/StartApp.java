/*
 * Follows the manifest's launch intent to the first activity and waits until that activity has
 * started the next one and is finishing. It then builds the next activity and prints the view tree
 * of each screen.
 */
package com.galvano.wings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as a phone would under Robolectric, from the manifest's launcher
 * activity through the splash to the game, and prints each screen. Run with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The launch intent resolves to the manifest's launcher activity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = show(intent);
		Intent next = null;
		// The loop has no time limit, so the run hangs if the first screen never hands off.
		while (next == null || !activity.isFinishing()) {
			Thread.sleep(100);
			if (next == null)
				next = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println(activity.getClass().getSimpleName() + " finishing: " + activity.isFinishing());
		show(next);
	}

	private static Activity show(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent, and asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== screen: " + type.getSimpleName() + " (resumed)");
		print(activity.findViewById(android.R.id.content), "  ");
		return activity;
	}

	private static void print(View view, String indent) {
		// Views without an id (NO_ID is -1) have no resource name, so only positive ids are looked
		// up.
		String id = view.getId() > 0 ? " id/" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id);
		// Children are printed depth-first, each level indented by two more spaces.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
