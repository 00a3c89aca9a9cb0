package jp.co.pelvimex.lib;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells whether the platform plays media through NuPlayer.
 */
public class NuPlayerDetector
{
	// Set to true when the device plays through the older AwesomePlayer instead.
	protected static final String USE_AWESOME_PLAYER = "persist.sys.media.use-awesome";

	public static boolean isUsingNuPlayer()
	{
		// From API 23 NuPlayer is the only media player.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return true;
		}
		try
		{
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return !"true".equals(get.invoke(null, USE_AWESOME_PLAYER, "false"));
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
