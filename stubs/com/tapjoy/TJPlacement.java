// Stand-in for the Tapjoy SDK (com.tapjoy.TJPlacement): a placement whose content is always available once connected, shown and closed at once.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJPlacement {

    private static final String TAG = "Tapjoy";

    private final String mName;
    private final TJPlacementListener mListener;
    private boolean mContentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            Log.d(TAG, "requestContent " + mName + " failed: not connected");
            if (mListener != null) {
                mListener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
            }
            return;
        }
        Log.d(TAG, "requestContent " + mName);
        // The real SDK fetches content asynchronously and may report success with no content; here
        // both callbacks fire before this returns.
        mContentReady = true;
        if (mListener != null) {
            mListener.onRequestSuccess(this);
            mListener.onContentReady(this);
        }
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void showContent() {
        if (!mContentReady) {
            Log.d(TAG, "showContent " + mName + " ignored: no content");
            return;
        }
        mContentReady = false;
        Log.d(TAG, "showContent " + mName);
        if (mListener != null) {
            mListener.onContentShow(this);
            mListener.onContentDismiss(this);
        }
    }
}
