/*
 * Checks and requests two Android permissions: scheduling exact alarms from S on and posting
 * notifications from TIRAMISU on. Native code uses them through the static methods of one shared
 * instance. A check returns 1 when the permission is granted, or when the OS level has no such
 * permission, and 0 otherwise. A request opens the system settings screen or the permission dialog
 * and records in _check_permission what was asked. The next onResume reports a fresh check through
 * onCompletePermitConfirmationCallback and then clears that record. Requests reach setPermission
 * through a Handler, while checks run on the caller's thread.
 */
package jp.co.pelvimex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// 許可問い合わせクラス
//___________________________________
//Androidその他のパーミッション許可確認
//onResumeで許可確認の結果を通知
//___________________________________
public class PermitConfirmation {

    // リクエストコード
    public static final int PERMISSION_REQUEST_CODE = 123456;
    // タグ
    private static final String TAG = "PermitConfirmation";
    // 結果をunisonに送信するコード
    protected static final int RESULT_CODE_FAIL = 0;
    protected static final int RESULT_CODE_SUCCESS = 1;
    protected static final int RESULT_CODE_COMPLETE = 2;
    // コマンド一覧
    protected static final int CALLFUNC_INQUIRE_PERMISSION = 100;
    protected static final int CALLFUNC_SET_PERMISSION = 200;
    // パーミッションコマンド一覧
    protected static final int CHECK_SCHEDULE_EXACT_ALARM = 101;
    protected static final int CHECK_POST_NOTIFICATIONS = 102;
    protected static final int SET_SCHEDULE_EXACT_ALARM = 201;
    protected static final int SET_POST_NOTIFICATIONS = 202;

    /**
     * init must set this before any check or request, since each of them reads it.
     */
    private static Activity _activity;

    /**
     * The instance is built when the class loads, and its constructor already creates a Handler on
     * the loading thread. That thread needs a Looper, and init later replaces the Handler.
     */
    private static PermitConfirmation instance = new PermitConfirmation();

    //Instance methods

    private PermitConfirmation() {
        // 内部で使用しているHandlerを生成
        createMessageHandler();
    }

    /**
     * Recreating the Handler makes later staticSetPermission messages run on the thread that calls
     * init.
     */
    public void init(Activity activity)
    {
        _activity = activity;
        createMessageHandler();
    }
    
    public void release()
    {
        _activity = null;
        // After this, staticSetPermission must not be called until init runs again, because the handler is gone.
        _messageHandler = null;
    }
    
    //コンストラクタにより設定される
    protected static Handler _messageHandler;

    //Handlerの作成(内部実装)
    protected void createMessageHandler() {
        // The no-argument Handler binds to the Looper of the creating thread. Only
        // CALLFUNC_SET_PERMISSION is handled, and other codes are ignored.
        _messageHandler = new Handler() {
            public void handleMessage(Message message) {
                switch( message.what )
                {
                case CALLFUNC_SET_PERMISSION:
                    // staticSetPermission boxed the code into an Integer, which is unboxed here.
                    setPermission( (int) message.obj );
                    break;
                }
            }
        };
    }

    /**
     * Holds the SET_ code of a request still waiting for its result, or 0 when none is waiting.
     * The two set methods write it and onResume resets it.
     */
    private int _check_permission = 0;

    /**
     * An unknown code returns 0, the same value as a denied permission.
     */
    public int inquirePermission( int nCheckType )
    {
        int nReturn = 0;
        switch( nCheckType )
        {
        case CHECK_SCHEDULE_EXACT_ALARM:
            nReturn = checkScheduleExactAlarm();    //許可状態の確認
            break;

        case CHECK_POST_NOTIFICATIONS:
            nReturn = checkPostNotifications();    //許可状態の確認
            break;
        }

        return nReturn;
    }

    /**
     * An unknown code does nothing.
     */
    public void setPermission(int nCheckType)
    {
        switch( nCheckType )
        {
        case SET_SCHEDULE_EXACT_ALARM:
            setScheduleExactAlarm();
            break;

        case SET_POST_NOTIFICATIONS:
            setPostNotifications();
            break;
        }
    }

    /**
     * Below S exact alarms need no grant, so 1 is returned.
     */
    private int checkScheduleExactAlarm()
    {
        Log.d(TAG, "checkScheduleExactAlarm : " );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            Log.d(TAG, "checkScheduleExactAlarm : 1" );
            AlarmManager alarmManager = (AlarmManager)_activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.d(TAG, "checkScheduleExactAlarm : 2" );
                return 0;
            }
        }
        return 1;
    }

    /**
     * Below TIRAMISU notifications need no runtime grant, so 1 is returned. From that level on, 0
     * means not granted.
     */
    private int checkPostNotifications()
    {
        Log.d(TAG, "checkPostNotifications : 0" );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        {
            if(ContextCompat.checkSelfPermission(_activity, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED ) {
                Log.d(TAG, "checkPostNotifications : 1 : ok" );
                return 0;
            }
            Log.d(TAG, "checkPostNotifications : 3 : no" );
        }
        return 1;
    }

    /**
     * Does nothing when exact alarms are already allowed or the level is below S.
     * _check_permission then stays 0, so onResume sends no callback.
     */
    private void setScheduleExactAlarm()
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            if (!((AlarmManager)_activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                _check_permission = SET_SCHEDULE_EXACT_ALARM;
                // Opens the system screen where the user allows exact alarms for this package.
                // Nothing comes back from it directly, and onResume reads the answer again.
                _activity.startActivity( new Intent( "android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + _activity.getPackageName()) ) );
            }
        }
    }

    private void setPostNotifications()
    {
        Log.d(TAG, "setPostNotifications : 1" );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            if(ContextCompat.checkSelfPermission(_activity, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED ) {
                _check_permission = SET_POST_NOTIFICATIONS;
                // The dialog's outcome is read in onResume by a fresh check, not from a permission
                // result.
                ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.POST_NOTIFICATIONS }, PERMISSION_REQUEST_CODE);
            }
        }
    }

    // Android用
    public void onResume() {
        // 許可設定を要求中であれば結果を通知
        Log.d(TAG, "onResume : _check_permission : " + _check_permission );

        // Example: after staticSetPermission(202) on TIRAMISU without the grant, the next onResume
        // sends (202, 1) if the user allowed notifications or (202, 0) if not. It then resets to
        // 0, so later resumes send nothing.
        switch( _check_permission )
        {
        case 0: break;
        case SET_SCHEDULE_EXACT_ALARM:
            Log.d(TAG, "onResume : checkScheduleExactAlarm : " + checkScheduleExactAlarm() );
            onCompletePermitConfirmationCallback(SET_SCHEDULE_EXACT_ALARM, checkScheduleExactAlarm() );
            break;
        case SET_POST_NOTIFICATIONS:
            Log.d(TAG, "onResume : checkPostNotifications : " + checkPostNotifications() );
            onCompletePermitConfirmationCallback(SET_POST_NOTIFICATIONS, checkPostNotifications() );
            break;
        }

        _check_permission = 0;

    }


    //________________________________________________________________________________________
    //static methods

    public static int staticInquirePermission(int nCheckType) {
        // Runs the check directly on the caller's thread, without the Handler.
        return instance.inquirePermission(nCheckType);
    }

    public static void staticSetPermission(int nCheckType)
    {
        // Message.obj needs an object, so the int code is autoboxed to an Integer below.
        Message message = new Message();

        // 送信するWhatを設定
        message.what = CALLFUNC_SET_PERMISSION;

        message.obj = nCheckType;
        // メッセージを送信
        _messageHandler.sendMessage(message);
    }

    //________________________________________________________________________________________
    //Native Methods
    // 許可確認の結果をネイティブ側に通知する
    public static native void onCompletePermitConfirmationCallback( int resultCode, int result );

    //________________________________________________________________________________________
    //Getter

    //インスタンスの取得
    public static PermitConfirmation getInstance() {
        return instance;
    }

}
