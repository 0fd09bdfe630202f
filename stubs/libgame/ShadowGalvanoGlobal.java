package libgame;

import android.util.Log;

import com.galvano.common.GalvanoGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (libgame.so), named in robolectric.properties: it logs each
 * response that reaches the game under the tag "libgame".
 */
@Implements(GalvanoGlobal.class)
public class ShadowGalvanoGlobal
{
	@Implementation
	protected static void handleResponse(int tag, String json, int error_code, String error_msg)
	{
		Log.i("libgame", "handleResponse " + tag + " " + json + " " + error_code + " " + error_msg);
	}
}
