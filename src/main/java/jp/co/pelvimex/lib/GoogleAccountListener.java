package jp.co.pelvimex.lib;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Told by GoogleAccountHelper when a sign-in or a sign-out has completed.
 */
public interface GoogleAccountListener {
	void onCompleteSignIn(GoogleSignInAccount account);
	void onCompleteSignOut();
}
