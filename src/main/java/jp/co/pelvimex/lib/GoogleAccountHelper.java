/*
 * Drives Google sign-in with the default games options and reports the outcome to a
 * GoogleAccountListener. silentSignIn first reuses a cached account that already holds the needed
 * scopes, then tries a silent sign-in, and can fall back to the sign-in screen started by
 * startSignInIntent. The host activity must forward onActivityResult here, because that screen's
 * result only arrives there. A private preference records whether that screen has returned a
 * result once, and isRequireSignIn reads it.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

//--------------------------------------
//■ GoogleAccountHelper
//　GoogleAccountの利用をサポートするクラス。
//　このクラスの使用には、GooglePlayServicesの導入が必要。
//--------------------------------------

public class GoogleAccountHelper
{
	//インテントのリクエストコード。
	private static int REQUEST_CODE_SIGN_IN		= 21620086;
	/**
	 * Passed to the Play services error dialog. onActivityResult below only reacts to
	 * REQUEST_CODE_SIGN_IN, so this class does not handle the dialog's result.
	 */
	private static int REQUEST_CODE_AVAILABLE	= 31025464;

	//GoogleAccount上の、サインインの要求状態
	private final int REQUIRE_SIGN_IN			= 0;	//サインインが必要
	/**
	 * Stored after the sign-in screen returns. getCustomePrefes falls back to REQUIRE_SIGN_IN when
	 * nothing is stored.
	 */
	private final int REQUIRE_SILENT_SIGN_IN	= 1;	//無言サインインが必要（自動ログインを試す）
	private final String KEY_SIGN_IN_CUSTOME		= "KEY_SIGN_IN_CUSTOME";	//[サインイン要求状態]に使用するキー
	private final String GAMEHELPER_CUSTOME_SHARED_PREFS = "GAMEHELPER_CUSTOME_SHARED_PREFS";
																		//[各種データ]を保存する ファイル。


	private Activity _activity;

	private GoogleAccountListener _listener;

	//--------------------------------------
	//コンストラクタ
	//--------------------------------------
	public GoogleAccountHelper(Activity activity, GoogleAccountListener listener) {
		_activity = activity;
		_listener = listener;
	}

	//--------------------------------------
	//GooglePlayServicesが導入されているか
	//--------------------------------------
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int result = api.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS returns false. The error dialog is shown only when the
		// user can resolve the problem; otherwise false is returned with nothing shown.
		if (result != ConnectionResult.SUCCESS) {
			if (api.isUserResolvableError(result)) {
				Dialog dialog = api.getErrorDialog(activity, result, REQUEST_CODE_AVAILABLE);
				dialog.show();
			}
			return false;
		}
		return true;
	}

	//--------------------------------------
	// アクティビティの結果を処理
	//--------------------------------------
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_SIGN_IN) {		//戻り値は、サインイン
			//サインインの結果を取得。
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			// A null result returns before the preference update at the end, so the stored state
			// stays as it was.
			if (result == null) {
				return;      //なにもアプリケーション側には制御を返さない
			}

			//結果で分岐
			if ( result.isSuccess() ) {										//成功
				if (_listener != null) {
					_listener.onCompleteSignIn(result.getSignInAccount());
				}
			}
			else {
				// On failure the listener is not called, and a dialog appears only when the status
				// has a non-empty message. After success or failure alike, the stored state then
				// changes to silent sign-in.
				String statusMessage = result.getStatus().getStatusMessage();	//エラーメッセージ
				if (statusMessage != null && !statusMessage.isEmpty()) {
					new AlertDialog.Builder(_activity)
							.setMessage(statusMessage)
							.setNeutralButton(android.R.string.ok, null)
							.show();
				}
			}

			//[要求状態]を、[無言サインイン]へ変更。
			setCustomePrefes( REQUIRE_SILENT_SIGN_IN );
		}
	}

	//--------------------------------------
	//サインイン状態を指定して、サインインを開始。
	//--------------------------------------
	public void silentSignIn(final boolean isTryExplicitSignIn) {
		GoogleSignInOptions signInOption  = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		GoogleSignInAccount lastAccount
				= GoogleSignIn.getLastSignedInAccount(_activity);
    	// A cached account that already grants every scope of the games options is reported at
    	// once, without calling silentSignIn.
    	if (GoogleSignIn.hasPermissions(lastAccount, signInOption.getScopeArray())) {
			if (_listener != null) {
				_listener.onCompleteSignIn(lastAccount);
			}
			return;
		}
		GoogleSignInClient signInClient
				= GoogleSignIn.getClient(_activity,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		// 無言サインイン
		signInClient.silentSignIn().addOnCompleteListener(_activity,
			new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {

					if (task.isSuccessful()) {

						// 正常
						if (_listener != null) {
							// 完了
							GoogleSignInAccount result = task.getResult();
							_listener.onCompleteSignIn(result);
						}
					}
					else {
						// When the flag is false, a failed silent sign-in ends here without
						// notifying the listener. A successful silent sign-in above does not
						// update the stored state either.
						if (isTryExplicitSignIn) {
							// サインイン指定時のみ、明示的にサインインを行う。
							startSignInIntent();
						}
					}
				}
			});
	}

	//--------------------------------------
	// 明示的に、サインインを開始
	//--------------------------------------
	public void startSignInIntent() {

		GoogleSignInClient signInClient
				= GoogleSignIn.getClient(_activity,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = signInClient.getSignInIntent();
		// The result comes back through the activity, which must pass it to onActivityResult for
		// the listener to be called.
		_activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
	}

	//--------------------------------------
	//サインアウトを公布。
	//--------------------------------------
	public void signOut() {
		GoogleSignInClient signInClient
				= GoogleSignIn.getClient(_activity,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		// The listener is called whether or not the sign-out task succeeded, and the stored
		// sign-in state is left unchanged.
		signInClient.signOut().addOnCompleteListener(_activity,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (_listener != null) {
							_listener.onCompleteSignOut();
						}
					}
				});
	}

	//--------------------------------------
	// プリファレンスからデータを取得
	//--------------------------------------
	private int getCustomePrefes() {
		SharedPreferences prefs = _activity.getSharedPreferences(
				GAMEHELPER_CUSTOME_SHARED_PREFS, Context.MODE_PRIVATE);
		// Nothing stored yet means sign-in is required.
		return prefs.getInt(KEY_SIGN_IN_CUSTOME, REQUIRE_SIGN_IN);
	}
	//--------------------------------------
	// プリファレンスへデータを保存
	//--------------------------------------
	private void setCustomePrefes(int value) {
		SharedPreferences prefs = _activity.getSharedPreferences(
				GAMEHELPER_CUSTOME_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SIGN_IN_CUSTOME, value);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	//--------------------------------------
	// サインインが必要かどうかの判定
	//--------------------------------------
	public boolean isRequireSignIn() {
		// Stays true until the sign-in screen has returned a non-null result once, because only
		// onActivityResult stores REQUIRE_SILENT_SIGN_IN.
		return getCustomePrefes() == REQUIRE_SIGN_IN;
	}
}
