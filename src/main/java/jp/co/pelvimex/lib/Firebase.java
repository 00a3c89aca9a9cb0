/*
 * Wraps Firebase Analytics and Messaging for the engine. Construction keeps the analytics object
 * and the first instance in static fields, resubscribes the device to one language topic, fetches
 * the FCM token asynchronously and creates a Handler on the calling thread. The static logging and
 * user methods post Messages to that Handler, which unpacks Object arrays and calls the instance
 * methods; staticGetFcmToken reads the token directly. Event parameters arrive as a JSON string
 * and are flattened into a Bundle of strings.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Firebase {

    protected static final int CALLFUNC_LOG_EVENT_WITH_NAME = 0;
    protected static final int CALLFUNC_SET_USER_ID         = 1;
    protected static final int CALLFUNC_SET_USER_PROPERTY   = 2;
    protected static final int CALLFUNC_SET_CURRENT_SCREEN  = 3;


    protected static Handler _messageHandler;
    private static Context _context;
    /**
     * Static and created only when null, so later constructions reuse it until release clears it.
     */
    private static FirebaseAnalytics _firebaseAnalytics;

    /**
     * Stays empty until the getToken task succeeds; a failed task leaves it empty.
     */
    private String _fcmToken = "";

    /**
     * Only the first constructed instance is kept, and staticGetFcmToken reads the token from it.
     */
    protected static Firebase _instance;

    public Firebase(Context context) {
        _context = context;
        if(_firebaseAnalytics == null)
            _firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        if (_instance == null) {
            _instance = this;
        }

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        //選択言語を設定
        String currentLanguage = Locale.getDefault().getLanguage();
        // For example, "ja" is not listed, so it falls back to "en" and the device subscribes to
        // "language_en"; "fr" keeps "language_fr".
        String[] supportedLanguages = new String[]{"de", "en", "es", "fr", "it", "pt", "zh"};
        if (!Arrays.asList(supportedLanguages).contains(currentLanguage)) {
            currentLanguage = "en";
        }

        // Unsubscribing from every language topic first leaves only the current language
        // subscribed after a locale change.
        firebaseMessaging.unsubscribeFromTopic("language_de");
        firebaseMessaging.unsubscribeFromTopic("language_en");
        firebaseMessaging.unsubscribeFromTopic("language_es");
        firebaseMessaging.unsubscribeFromTopic("language_fr");
        firebaseMessaging.unsubscribeFromTopic("language_it");
        firebaseMessaging.unsubscribeFromTopic("language_pt");
        firebaseMessaging.unsubscribeFromTopic("language_zh");

        firebaseMessaging.subscribeToTopic("language_" + currentLanguage);

        firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                _fcmToken = task.getResult();
            }
        });

        createMessageHandler();
    }

    public void release()
    {
        _context = null;
        _firebaseAnalytics = null;
        _messageHandler = null;
    }

    protected void createMessageHandler() {
        Firebase.this._messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what)
                {
                    case CALLFUNC_LOG_EVENT_WITH_NAME:
                        // params[0] is the event name and params[1] the JSON text, in the order
                        // staticLogEventWithName packs them.
                        Object[] params = (Object[]) msg.obj;
                        String eventName = (String) params[0];
                        String eventParamsJson = (String) params[1];
                        logEventWithName(eventName, eventParamsJson);
                        break;
                    case CALLFUNC_SET_USER_ID:
                        String userId = (String) msg.obj;
                        setUserId(userId);
                        break;
                    case CALLFUNC_SET_CURRENT_SCREEN:
                        params = (Object[]) msg.obj;
                        String screenName = (String) params[0];
                        String screenClass = (String) params[1];
                        setCurrentScreen(screenName, screenClass);
                        break;
                    case CALLFUNC_SET_USER_PROPERTY:
                        params = (Object[]) msg.obj;
                        String name = (String) params[0];
                        String value = (String) params[1];
                        setUserProperty(name, value);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void logEventWithName(String eventName, String eventParamsJson) {

        if (_firebaseAnalytics == null) {
            Log.d("Firebase", "instance is null.");
            return;
        }

        // Invalid JSON gives a null bundle, so the event is logged without parameters.
        Bundle bundle = Firebase.jsonStringToBundle(eventParamsJson);
        _firebaseAnalytics.logEvent(eventName, bundle);
    }

    public void setUserId(String id){

        if (_firebaseAnalytics == null) {
            Log.d("Firebase", "instance is null.");
            return;
        }

        _firebaseAnalytics.setUserId(id);
    }

    public void setUserProperty(String name, String value){

        if (_firebaseAnalytics == null) {
            Log.d("Firebase", "instance is null.");
            return;
        }

        _firebaseAnalytics.setUserProperty(name, value);
    }

    public void setCurrentScreen(String screenName, String screenClass){

        if (_firebaseAnalytics == null) {
            Log.d("Firebase", "instance is null.");
            return;
        }
        // _context must be an Activity for this cast to succeed.
        _firebaseAnalytics.setCurrentScreen((Activity)_context, screenName, screenClass);
    }

    /**
     * Returns "" if the token has not arrived yet.
     */
    public String getFcmToken(){
        return _fcmToken;
    }

    public static void staticLogEventWithName(String eventName, String eventParamsJson) {

        Message msg = new Message();
        msg.what = CALLFUNC_LOG_EVENT_WITH_NAME;
        msg.obj = new Object[] { eventName, eventParamsJson };
        // _messageHandler is null before construction and after release; these static methods do
        // not check it.
        _messageHandler.sendMessage(msg);
    }

    public static void staticSetUserId(String id) {

        Message msg = new Message();
        msg.what = CALLFUNC_SET_USER_ID;
        msg.obj = id;
        _messageHandler.sendMessage(msg);
    }

    public static void staticSetUserProperty(String name, String value) {
        Message msg = new Message();
        msg.what = CALLFUNC_SET_USER_PROPERTY;
        msg.obj = new Object[] { name, value };
        _messageHandler.sendMessage(msg);
    }

    /**
     * Reads _instance directly, without the handler, so it runs on the caller's thread.
     */
    public static String staticGetFcmToken(){
        return _instance.getFcmToken();
    }

    public static void staticSetCurrentScreen(String screenName, String screenClass) {
        Message msg = new Message();
        msg.what = CALLFUNC_SET_CURRENT_SCREEN;
        msg.obj = new Object[] { screenName, screenClass };
        _messageHandler.sendMessage(msg);
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public static Bundle jsonStringToBundle(String jsonString) {
        try {
            JSONObject json = Firebase.toJsonObject(jsonString);
            return Firebase.jsonToBundle(json);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Flat conversion in which every value is stored as a string. For example,
     * {"level":5,"mode":"hard"} gives level="5" and mode="hard", and nested objects are stored as
     * their JSON text.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle result = new Bundle();
        Iterator<String> iter = json.keys();
        for( ;iter.hasNext();) {
            String key = iter.next();
            result.putString(key, json.getString(key));
        }
        return result;
    }
}
