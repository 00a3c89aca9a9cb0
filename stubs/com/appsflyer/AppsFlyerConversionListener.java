// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerConversionListener): receives attribution data; nothing is ever delivered here.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
