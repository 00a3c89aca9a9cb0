/*
 * Forwards app events and purchases to the Facebook AppEventsLogger. Static methods post Messages
 * to a shared Handler, which calls the instance methods on the thread that built the object. The
 * constructor initializes the SDK, activates app events and creates the handler, so it must run
 * before any static call.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class Facebook
{

    protected static final int CALLFUNC_LOG_EVENT             = 0;
    protected static final int CALLFUNC_LOG_PURCHASE          = 1;

    private static Context _context;
    protected static Handler _messageHandler;

    public Facebook(Context context)
    {
        this._context = context;
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        createMessageHandler();
    }

    public void release()
    {
        this._context = null;
        this._messageHandler = null;
    }

    protected void createMessageHandler() {
        Facebook.this._messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what)
                {
                    case CALLFUNC_LOG_EVENT:
                        logEvent((String) msg.obj);
                        break;
                    case CALLFUNC_LOG_PURCHASE:
                        // arr[0] is the amount text and arr[1] the currency code, in the order
                        // staticLogPurchase packs them.
                        Object[] arr = (Object[]) msg.obj;
                        String purchaseAmount = (String) arr[0];
                        String currency = (String) arr[1];
                        logPurchase(purchaseAmount, currency);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void logEvent(String eventName) {
        // The stored Context must be an Activity, or this cast throws.
        AppEventsLogger logger = AppEventsLogger.newLogger((Activity)_context);
        logger.logEvent(eventName);
    }

    public void logPurchase(String purchaseAmount, String currency) {
        AppEventsLogger logger = AppEventsLogger.newLogger((Activity)_context);
        // The amount is parsed as decimal text, e.g. "1.99". A malformed amount throws
        // NumberFormatException, and an unknown ISO 4217 code throws IllegalArgumentException.
        logger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currency));
    }

    /**
     * static公開関数
     */

    public static void staticLogEvent(String eventName) {
        Message msg = new Message();
        msg.what = CALLFUNC_LOG_EVENT;
        msg.obj  = eventName;
        // _messageHandler is null until an instance is constructed and after release.
        _messageHandler.sendMessage(msg);
    }

    public static void staticLogPurchase(String purchaseAmount, String currency) {
        Message msg = new Message();
        msg.what = CALLFUNC_LOG_PURCHASE;
        msg.obj  = new Object[]{purchaseAmount, currency};
        _messageHandler.sendMessage(msg);
    }
}
