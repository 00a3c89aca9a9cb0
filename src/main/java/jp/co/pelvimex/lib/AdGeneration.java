package jp.co.pelvimex.lib;

import android.app.Activity;

/**
 * Holds the activity and its GL-thread hook for the ad network.
 */
public class AdGeneration
{
	protected Activity _activity;
	protected AdGenerationInterface _adGenerationInterface;

	public AdGeneration(Activity activity, AdGenerationInterface adGenerationInterface)
	{
		_activity = activity;
		_adGenerationInterface = adGenerationInterface;
	}

	public void release()
	{
		_activity = null;
		_adGenerationInterface = null;
	}
}
