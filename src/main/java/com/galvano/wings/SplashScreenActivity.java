/*
 * Shows the splash layout for about 1.5 seconds on a background thread, then starts Game and
 * finishes itself.
 */
package com.galvano.wings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashScreenActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		 Log.i("ikalos","in SplashScreenActivity.java - onCreate");
		 super.onCreate(icicle);
		 setContentView(R.layout.splash);
		 Thread welcomeThread = new Thread() {
			int wait = 0;
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				 try {
					 super.run();
					 // Fifteen 100 ms sleeps, counted in wait, make up the 1500 ms delay.
					 while(wait < 1500) {
						 sleep(100);
						 wait += 100;
					 }
				 } catch (Exception e) {
					 System.out.println("EXc=" + e);
				 } finally {
					 Log.i("ikalos","in SplashScreenActivity.java - finally");
					 // The finally block also runs after an interrupt; checking isFinishing keeps
					 // Game from starting once the splash is already closing.
					 if (!isFinishing()) {
						 startActivity(new Intent(SplashScreenActivity.this, Game.class));
						 SplashScreenActivity.this.finish();
					 }
				 }
			}
		 };
		 welcomeThread.start();
		}
}
