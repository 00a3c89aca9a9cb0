// Stand-in for the Tapjoy SDK (com.tapjoy.TJConnectListener): told whether connecting to the offer service worked.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
