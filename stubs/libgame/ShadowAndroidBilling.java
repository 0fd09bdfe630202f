package libgame;

import android.util.Log;

import com.galvano.billing.AndroidBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (libgame.so), named in robolectric.properties: it logs each
 * billing callback that reaches the game under the tag "libgame".
 */
@Implements(AndroidBilling.class)
public class ShadowAndroidBilling
{
	@Implementation
	protected static void initCallback()
	{
		Log.i("libgame", "initCallback");
	}

	@Implementation
	protected static void aimUnconsumedCallback(String aimJsonString)
	{
		Log.i("libgame", "aimUnconsumedCallback " + aimJsonString);
	}

	@Implementation
	protected static void requestCallback(String aimJsonString)
	{
		Log.i("libgame", "requestCallback " + aimJsonString);
	}

	@Implementation
	protected static void consumeCallback(String aimJsonString)
	{
		Log.i("libgame", "consumeCallback " + aimJsonString);
	}
}
