package jp.co.pelvimex.lib.cricketaudio;

import android.content.Context;

/**
 * Keeps the application context for the native audio engine.
 */
public class FWCricketAudio
{
	protected static Context _context;

	public static void init(Context context)
	{
		_context = context;
	}
}
