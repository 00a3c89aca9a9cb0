/*
 * Static helpers that build a NotificationChannel from an id, name and importance, and fetch a
 * system service by class from a UnisonActivity; the no-argument overload does nothing.
 */
package jp.co.pelvimex.lib;

import android.app.NotificationChannel;

import org.cocos2dx.javascript.UnisonActivity;

public final class ApiModelHelper
{

	public static void createNotificationChannel ()
	{
		return;
	} 
	
	public static NotificationChannel createNotificationChannel (String id, CharSequence name, int importance)
	{
		return new NotificationChannel(id, name, importance);
	}
	
	public static Object getSystemService (UnisonActivity act,  Class serviceClass)
	{
		return act.getSystemService(serviceClass);
	}

}
