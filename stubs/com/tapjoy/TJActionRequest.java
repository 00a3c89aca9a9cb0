// Stand-in for the Tapjoy SDK (com.tapjoy.TJActionRequest): a purchase or reward request handed to a placement listener.
package com.tapjoy;

public interface TJActionRequest {
}
