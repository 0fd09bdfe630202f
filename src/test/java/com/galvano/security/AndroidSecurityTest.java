/*
 * Checks the game's anti-cheat probes under Robolectric. The probes look for a cheat app by part
 * of an installed package name and for an emulator among the running tasks and services. A root
 * check counts a listed su path only when it is an existing regular file.
 */
package com.galvano.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.galvano.wings.Game;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidSecurityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cheatAppIsFoundByPartOfAnInstalledPackageName() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		assertFalse(Game.checkCheatApp("speedhack"));
		PackageInfo cheat = new PackageInfo();
		// The search term matches a middle part of the name, not just the whole name.
		cheat.packageName = "org.example.speedhack.pro";
		shadowOf(game.getPackageManager()).installPackage(cheat);
		assertTrue(Game.checkCheatApp("speedhack"));
	}

	@Test
	public void ordinaryTasksAndServicesAreNoEmulator() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "com.android.phone";
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));
		shadowOf(am).setServices(Arrays.asList(service));
		// A normal launcher task and the phone process must not be taken for an emulator.
		assertFalse(Game.checkExcuteEmulator());
	}

	@Test
	public void rootingFilesCountOnlyWhenARegularFileExists() throws Exception {
		// CheckRootingFiles only looks at files, so the constructor's argument can be null here.
		AndroidSecurity security = new AndroidSecurity(null);
		File dir = folder.newFolder("xbin");
		String missing = new File(dir, "su").getPath();
		assertFalse(security.CheckRootingFiles(new String[] {}));
		// An empty list, a path that does not exist, and a directory all give false.
		assertFalse(security.CheckRootingFiles(new String[] { missing, dir.getPath() }));
		assertTrue(security.CheckRootingFiles(new String[] { missing, folder.newFile("su").getPath() }));
		// Pins the first built-in path the check uses.
		assertEquals("/system/bin/su", AndroidSecurity.RootFilesPath[0]);
	}
}
