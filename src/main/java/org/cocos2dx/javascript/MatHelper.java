/*
 * Wraps the MobileAppTracker SDK: the constructor initialises the tracker, reports a device
 * identifier and creates the Handler, and the staticMeasureAction methods let callers on any
 * thread queue measureAction calls that run on the Handler's thread. The Handler and context are
 * static, so the most recently constructed MatHelper receives every queued action. Until a
 * MatHelper exists, the static methods drop actions without notice; release clears only the
 * context, so queued actions still reach the tracker afterwards.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MatHelper {
    /**
     * Message.what codes; the suffix counts the arguments passed on: name only, then revenue and
     * currency, then also a reference id.
     */
    public final static int CALLFUNC_MEASURE_ACTION1 = 0;
    public final static int CALLFUNC_MEASURE_ACTION2 = 1;
    public final static int CALLFUNC_MEASURE_ACTION3 = 2;

    protected static Context _context;

    protected static Handler _messageHandler;

    /**
     * Instance field read by the Handler callbacks and by the identifier thread.
     */
    MobileAppTracker _mobileAppTracker = null;

    public MatHelper(Context context, String advertiserId, String conversionKey) {
        _context = context;

        createMessageHandler();

        MobileAppTracker.init(_context, advertiserId, conversionKey);
        _mobileAppTracker = MobileAppTracker.getInstance();

        // Send the Android Advertising ID to MobileAppTracker
        // or send the Android ID
        new Thread(new Runnable() {
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, hence the
                    // separate thread; a null Info ends in the NullPointerException catch and so
                    // also leads to the Android ID.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
                    // Setting Google Advertising ID for the current Android device.
                    _mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
                    // Fall back to the Android ID when the advertising ID is not available.
                    _mobileAppTracker.setAndroidId(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        }).start();
        // Runs on the constructor's thread at once, so the tracker has the Android ID before the
        // background lookup finishes.
        _mobileAppTracker.setAndroidId(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public void release() {
        _context = null;
    }

    public void setReferralSources(Activity activity) {
        _mobileAppTracker.setReferralSources(activity);
    }

    public void measureSession() {
        _mobileAppTracker.measureSession();
    }

    protected void createMessageHandler() {
        // Bound to the looper of the thread running the constructor; each case unpacks msg.obj in
        // the order the matching static method packs it.
        _messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case CALLFUNC_MEASURE_ACTION1:
                        measureAction1((String) message.obj);
                        break;

                    case CALLFUNC_MEASURE_ACTION2: {
                        Object[] obj = (Object[]) message.obj;
                        // revenueAmount comes from the double parameter of staticMeasureAction2,
                        // boxed to Double when it is put into the array.
                        measureAction2((String) obj[0], (Double) obj[1], (String) obj[2]);
                        break;
                    }

                    case CALLFUNC_MEASURE_ACTION3: {
                        Object[] obj = (Object[]) message.obj;
                        measureAction3((String) obj[0], (Double) obj[1], (String) obj[2], (String) obj[3]);
                        break;
                    }
                }
            }
        };
    }

    public void measureAction1(String actionName) {
        Log.d("MAT", "measureAction1: " + actionName);
        _mobileAppTracker.measureAction(actionName);
    }

    public void measureAction2(String actionName, Double revenueAmount, String currencyCode) {
        Log.d("MAT", "measureAction2: " + actionName + ", " + revenueAmount + ", " + currencyCode);
        _mobileAppTracker.measureAction(actionName, revenueAmount, currencyCode);
    }

    public void measureAction3(String actionName, Double revenueAmount, String currencyCode, String referenceId) {
        Log.d("MAT", "measureAction3: " + actionName + ", " + revenueAmount + ", " + currencyCode + ", " + referenceId);
        _mobileAppTracker.measureAction(actionName, revenueAmount, currencyCode, referenceId);
    }

    // Launch MobileAppTracker action.
    public static void staticMeasureAction1(String actionName) {
        // Returns without queuing when no MatHelper has been constructed yet, so such actions are
        // lost.
        if (_messageHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_MEASURE_ACTION1;
        msg.obj = actionName;
        _messageHandler.sendMessage(msg);
    }

    // Launch MobileAppTracker action.
    public static void staticMeasureAction2(String actionName, double revenueAmount, String currencyCode) {
        if (_messageHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_MEASURE_ACTION2;
        msg.obj = new Object[] {actionName, revenueAmount, currencyCode};
        _messageHandler.sendMessage(msg);
    }

    // Launch MobileAppTracker action.
    public static void staticMeasureAction3(String actionName, double revenueAmount, String currencyCode, String referenceId) {
        if (_messageHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_MEASURE_ACTION3;
        msg.obj = new Object[] {actionName, revenueAmount, currencyCode, referenceId};
        _messageHandler.sendMessage(msg);
    }
}
