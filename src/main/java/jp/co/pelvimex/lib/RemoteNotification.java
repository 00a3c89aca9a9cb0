/*
 * Gives native code static entry points for device-token, user-id, language and init requests.
 * Each one posts a Message to a Handler, which calls the matching instance method on the Handler's
 * thread. Those instance methods only write a log line. The two getters instead return stored
 * strings directly on the caller's thread. The Handler exists only from initialize until release,
 * and the posting methods need initialize to have run, since _messageHandler is null otherwise.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * All state is static, so every instance shares one context, one Handler and one set of stored
 * values.
 */
public class RemoteNotification
{
    // 共通静的メンバ
    private static RemoteNotification _instance;
    // AndroidApplication
    private static Context _context;
    // 登録ID
    private static String _registerId = "";

    // codeDefine
    protected static final int CALLFUNC_REQUEST_DEVICE_TOKEN = 0;
    /**
     * No handler case exists for CALLFUNC_GET_DEVICE_TOKEN or CALLFUNC_GET_MBAAS_OBJECT_ID; the
     * matching getters read their fields directly.
     */
    protected static final int CALLFUNC_GET_DEVICE_TOKEN = 1;
    protected static final int CALLFUNC_SET_USER_ID = 2;
    protected static final int CALLFUNC_GET_MBAAS_OBJECT_ID = 3;

    // コマンド一覧
    protected static final int CALLFUNC_INIT_DEV = 4;
    /**
     * These codes share one switch with 0 to 3, so every code must stay distinct.
     */
    protected static final int CALLFUNC_INIT_PROD = 5;
    protected static final int CALLFUNC_DELETE_DEVICE_TOKEN = 6;
    protected static final int CALLFUNC_SET_LANGUAGE = 7;
    private static int _userId = 0;
    private static String _mbaasObjectId = "";
    /**
     * Set by initialize and cleared by release.
     */
    private static Class _mainActivityClass = null;
    private static String _language = "";

    /**
     * Only the first instance is kept as _instance, but _context is overwritten by every
     * construction.
     */
    public RemoteNotification(Context androidApplication) {
        // thisをセット	
        _context = androidApplication;
        if (_instance == null) {
            _instance = this;
        }
    }

    // Android用
    public void initialize(Class mainActivityClass) {
        // The Handler is created here and not in the constructor, so it binds to the Looper of the
        // thread calling initialize.
        _mainActivityClass = mainActivityClass;
        // 内部で使用しているHandlerを生成
        createMessageHandler();
    }

    // Android用
    public void release() {
        // After this the static posting methods cannot post until initialize runs again. Clearing
        // _instance lets the next constructed object become the instance.
        _messageHandler = null;
        _context = null;
        _instance = null;
        _mainActivityClass = null;
    }

    //initializeにより設定される
    protected static Handler _messageHandler;


    protected void createMessageHandler() {
        // Each case maps one CALLFUNC_ code to its method, and codes without a case are dropped.
        _messageHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case CALLFUNC_REQUEST_DEVICE_TOKEN:
                        requestDeviceToken();
                        break;
                    case CALLFUNC_SET_USER_ID:
                        // staticSetUserId boxed userId into an Integer, which is unboxed here.
                        setUserId((int) message.obj);
                        break;
                    case CALLFUNC_SET_LANGUAGE:
                        setLanguage((String) message.obj);
                        break;
                    case CALLFUNC_INIT_DEV:
                        initDev();
                        break;
                    case CALLFUNC_INIT_PROD:
                        initProd();
                        break;
                    case CALLFUNC_DELETE_DEVICE_TOKEN:
                        deleteDeviceToken();
                        break;
                }
            }
        };
    }

    public void trackAppOpened(Intent intent) {
        Log.d("RemoteNotification", "trackAppOpened");
    }

    public void requestDeviceToken() {
        Log.d("RemoteNotification", "requestDeviceToken");
    }

    public void setUserId(int userId) {
        Log.d("RemoteNotification", "setUserId");
    }

    public void setLanguage(String language) {
        Log.d("RemoteNotification", "setLanguage");
    }

    public void initDev() {
        Log.d("RemoteNotification", "initDev");
    }

    public void initProd() {
        Log.d("RemoteNotification", "initProd");
    }

    public void deleteDeviceToken() {
        Log.d("RemoteNotification", "deleteDeviceToken");
    }

    // デバイストークンの要求
    public static void staticRequestDeviceToken() {
        // Returns at once; requestDeviceToken runs later, when the Handler's Looper processes the
        // message.
        Log.d("RemoteNotification", "staticRequestDeviceToken");
        // initializeで生成されたHandlerを使用する
        Message message = new Message();
        // 送信するWhatを設定
        message.what = CALLFUNC_REQUEST_DEVICE_TOKEN;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }

    // 登録IDの取得
    public static String staticGetDeviceToken() {
        Log.d("RemoteNotification", "staticGetDeviceToken");
        // Returns _registerId as it stands; it starts as "".
        return _registerId;
    }

    // ユーザーIDの設定
    public static void staticSetUserId(int userId) {
        Log.d("RemoteNotification", "staticSetUserId");
        // initializeで生成されたHandlerを使用する
        Message message = new Message();

        // 送信するWhatを設定
        message.what = CALLFUNC_SET_USER_ID;
        // Message.obj needs an object, so the int is autoboxed.
        message.obj = userId;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }


    public static void staticSetLanguage(String language) {
        Log.d("RemoteNotification", "staticSetLanguage");
        // initializeで生成されたHandlerを使用する
        Message message = new Message();

        // 送信するWhatを設定
        message.what = CALLFUNC_SET_LANGUAGE;
        // The String is cast back in the handler's CALLFUNC_SET_LANGUAGE case.
        message.obj = language;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }

    // mBaaSObjectIdの取得
    public static String staticGetMbaasObjectId() {
        Log.d("RemoteNotification", "staticGetMbaasObjectId");
        // Returns _mbaasObjectId as it stands, without going through the Handler; it starts as "".
        return _mbaasObjectId;
    }

    // initDevの実行を要求
    public static void staticInitDev() {
        Log.d("RemoteNotification", "staticInitDev");
        // initializeで生成されたHandlerを使用する
        Message message = new Message();
        // 送信するWhatを設定
        message.what = CALLFUNC_INIT_DEV;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }

    // initProdの実行を要求
    public static void staticInitProd() {
        Log.d("RemoteNotification", "staticInitProd");
        // initializeで生成されたHandlerを使用する
        Message message = new Message();
        // 送信するWhatを設定
        message.what = CALLFUNC_INIT_PROD;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }

    public static void staticDeleteDeviceToken() {
        Log.d("RemoteNotification", "staticDeleteDeviceToken");

        // initializeで生成されたHandlerを使用する
        Message message = new Message();

        // 送信するWhatを設定
        message.what = CALLFUNC_DELETE_DEVICE_TOKEN;

        // メッセージを送信
        _messageHandler.sendMessage(message);
    }
}
