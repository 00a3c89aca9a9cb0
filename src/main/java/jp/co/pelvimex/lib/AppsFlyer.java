package jp.co.pelvimex.lib;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

/**
 * Hands the user id to the AppsFlyer SDK, then initialises and starts it.
 */
public class AppsFlyer
{
	//*** AppsFlyer
	public static final String AppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";

	public AppsFlyer()
	{
	}

	public void setUserId(String userId)
	{
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	public void init(Activity activity)
	{
		AppsFlyerLib.getInstance().init(AppsFlyerDevKey, null, activity);
		AppsFlyerLib.getInstance().start(activity);
	}

	public void release()
	{
	}
}
