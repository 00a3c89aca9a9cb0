/*
 * Bridges native calls to Play Games achievements, leaderboards and sign-in. Static senders check
 * _messageHandler and post message codes to the Handler built in the constructor. That Handler
 * drops messages once _accountHelper is null and otherwise calls the matching instance method on
 * its own thread. Each achievement or leaderboard action first checks isLogin; with no account
 * held it starts a silent sign-in and returns without doing the action, so the call must be
 * repeated after sign-in. GoogleAccountHelper reports sign-in and sign-out through the listener
 * methods, which set or clear the static _account that the login checks read.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FWPlayServices implements GoogleAccountListener
{
	/**
	 * All state is static, so the last constructed instance serves every static call. release()
	 * nulls all four fields, after which every static sender returns early.
	 */
	protected static Activity _activity;
	protected static Handler _messageHandler;
	protected static GoogleAccountHelper _accountHelper;
	protected static GoogleSignInAccount _account;
    
	// request codes for the achievements / leaderboard screens
	public static final int REQUEST_CODE_ACHIEVEMENT_UI = 53049479;
	/**
	 * Both codes are matched in onActivityResult, so results from these screens are not forwarded
	 * to the account helper.
	 */
	public static final int REQUEST_CODE_LEADERBOARD_UI = 60690058;
	
	// message ids
	public static final int LOGIN = 0;
	public static final int LOGOUT = 1;
	public static final int SHOWACIEVEMENTS = 3;
	public static final int UNLOCKACHIEVEMENT = 4;
	public static final int REVEALACHIEVEMENT = 5;
	public static final int SETSTEPSACHIEVEMENT = 6;
	public static final int SUBMITSCORE = 7;
	public static final int SHOWLEADERBOARD = 8;
	
	// constructor
	public FWPlayServices(Activity activity, String serverClientId)
	{
		// Static senders and checks return early or report false until this constructor has set
		// _messageHandler.
		_activity = activity;
		_accountHelper = new GoogleAccountHelper(_activity, this);
		_account = null;
		createMessageHandler();
	}
	
	// release
	public void release()
	{
		_accountHelper = null;
		_account = null;
		_activity = null;
		_messageHandler = null;
	}
	
	// Start the sign-in flow.
	public void login()
	{
		// _accountHelper
		if(_accountHelper == null) return;
		// PlayService
		if(GoogleAccountHelper.isGooglePlayServicesAvailable(_activity) == false) return;
		
		// The two guards make login a no-op after release or when Play Services is unavailable.
		// Otherwise the helper starts its sign-in intent, whose result comes back through
		// onActivityResult.
		_accountHelper.startSignInIntent();
	}
    
	// Signs the current player out.
	public void logout()
	{
		// This only asks the helper to sign out when an account is held; _account is cleared later
		// by onCompleteSignOut, not here.
		if(isLogin() == true)
		{
			_accountHelper.signOut();
		}
	}
    
	// Check whether there is a currently signed in player.
	public boolean isLogin()
	{
		// _accountHelper
		if(_accountHelper == null) { return false; }
		
		// Holding an account is what counts as logged in. It is set by onCompleteSignIn and
		// cleared by onCompleteSignOut or by an unexpected result from the achievement or
		// leaderboard screens.
		return (_account != null);
	}
	
	public void showAchievements()
	{
		if (this.isLogin() == false)
		{
			// The requested action is dropped, not queued; only silentSignIn(true) is started.
			_accountHelper.silentSignIn(true);
			return;
		}
		// Each call builds a new client bound to the current _account.
		AchievementsClient achievementsClient = Games.getAchievementsClient(_activity, _account);
		
		Task<Intent> getTask = achievementsClient.getAchievementsIntent();
		// Registering the listener with _activity ties it to that activity's lifecycle, so it is
		// removed if the activity stops before the Task completes.
		getTask.addOnSuccessListener(
				_activity,
				new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// 実績一覧画面を表示
						_activity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENT_UI);
					}
				});
	}
    
	/**
	 * 実績をアンロックする（達成率が100%になる）
	 * @param achievementId	Googleで設定した IDを指定
	 */
	public void unlockAchievement(String achievementId)
	{
		if (this.isLogin() == false)
		{
			_accountHelper.silentSignIn(true);
			return;
		}
		AchievementsClient achievementsClient = Games.getAchievementsClient(_activity, _account);
		// unlock returns nothing, so success or failure is not observed here.
		achievementsClient.unlock(achievementId);
	}
    
	/**
	 * 実績をオープンする（隠し実績を表示する）
	 * @param achievementId	Googleで設定した IDを指定
	 */
	public void revealAchievement(String achievementId)
	{
		if (this.isLogin() == false)
		{
			_accountHelper.silentSignIn(true);
			return;
		}
		AchievementsClient achievementsClient = Games.getAchievementsClient(_activity, _account);
		achievementsClient.reveal(achievementId);
	}
    
	/**
	 * 実績の達成率を設定する
	 * @param achievementId		Googleで設定した IDを指定
	 * @param steps				実績の達成状態値
	 */
	public void setStepsAchievement(String achievementId, int steps)
	{
		if (this.isLogin() == false)
		{
			_accountHelper.silentSignIn(true);
			return;
		}
		AchievementsClient achievementsClient = Games.getAchievementsClient(_activity, _account);
		// setSteps takes an absolute step count, not an increment.
		achievementsClient.setSteps(achievementId, steps);
	}
    
	/**
	 * スコアを送信する
	 * @param leaderboardId		Googleで設定した IDを指定
	 * @param score				スコア値
	 *
	 */
	public void submitScore(String leaderboardId, long score)
	{
		if (this.isLogin() == false)
		{
			_accountHelper.silentSignIn(true);
			return;
		}
		LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(_activity, _account);
		// score is a long here; staticSubmitScore sends an int, which is widened when
		// handleMessage calls this.
		leaderboardsClient.submitScore(leaderboardId, score);
	}
    
	/**
	 * スコアリーダーボードを表示する
	 * @param leaderboardId		Googleで設定した IDを指定
	 */
	public void showLeaderboard(String leaderboardId)
	{
		if (this.isLogin() == false)
		{
			_accountHelper.silentSignIn(true);
			return;
		}
		LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(_activity, _account);
		
		// The intent for one leaderboard by id is launched with REQUEST_CODE_LEADERBOARD_UI so its
		// result is handled in onActivityResult.
		Task<Intent> getTask = leaderboardsClient.getLeaderboardIntent(leaderboardId);
		getTask.addOnSuccessListener(
				_activity,
				new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// リーダーボード画面を表示
						_activity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARD_UI);
					}
				});
	}
    
	// static methods
	public static void staticLogin()
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = LOGIN;
		_messageHandler.sendMessage(event);
	}
    
	public static void staticLogout()
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = LOGOUT;
		_messageHandler.sendMessage(event);
	}
    
	public static boolean staticIsLogin()
	{
		// Reads state directly on the calling thread instead of posting a message, and returns
		// false while the service is unbuilt or released.
		if(_messageHandler == null) { return false; }
		
		// _accountHelper
		if(_accountHelper == null) { return false; }
		
        return (_account != null);
	}
    
	public static String staticGetCurrentAccountName()
	{
		if(_messageHandler == null) { return ""; }
		if(_accountHelper == null) { return ""; }
		// The signed-in account's email, or "" when no account is held or the service is released.
		return (_account != null) ? _account.getEmail() : "";
	}
    
	public static String staticGetPlayerName()
	{
		if(_messageHandler == null) return "";
		if(_accountHelper == null) return "";
		if(_account == null) return "";
        
		// A one-element array lets the anonymous listener write a value that this method then
		// returns.
		final String[] res = {""};
		PlayersClient playersClient = Games.getPlayersClient(_activity, _account);
        
		Task<Player> task = playersClient.getCurrentPlayer();
		task.addOnCompleteListener(_activity, new OnCompleteListener<Player>()
		{
			@Override
			public void onComplete(Task<Player> task)
			{
				if (task.isSuccessful())
				{
					Player player = task.getResult();
                    res[0] = player.getDisplayName();
				}
			}
		});
        return res[0];
        }
    
	public static void staticShowAchievements()
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = SHOWACIEVEMENTS;
		_messageHandler.sendMessage(event);
	}
    
	public static void staticUnlockAchievement(String id)
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = UNLOCKACHIEVEMENT;
		event.obj = id;
		_messageHandler.sendMessage(event);
	}
    
	public static void staticRevealAchievement(String id)
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = REVEALACHIEVEMENT;
		event.obj = id;
		_messageHandler.sendMessage(event);
	}
    
	public static void staticSetStepsAchievement(String id, int numSteps)
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = SETSTEPSACHIEVEMENT;
		// The two arguments are packed into an Object[] with the int autoboxed to Integer, and
		// handleMessage unpacks them by index.
		event.obj = new Object[]{id, numSteps};
		_messageHandler.sendMessage(event);
	}
    
	public static void staticSubmitScore(String leaderboardId, int score)
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = SUBMITSCORE;
		event.obj = new Object[]{leaderboardId, score};
		_messageHandler.sendMessage(event);
	}
    
	public static void staticShowLeaderboard(String leaderboardId)
	{
		if(_messageHandler == null) return;
		Message event = new Message();
		event.what = SHOWLEADERBOARD;
		event.obj = leaderboardId;
		_messageHandler.sendMessage(event);
	}
    
	protected void createMessageHandler()
	{
		_messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// A message still queued when release() ran is dropped.
				if(_accountHelper == null) return;
				switch(msg.what)
				{
					case LOGIN:
						login();
						break;
					case LOGOUT:
						logout();
						break;
					case SHOWACIEVEMENTS:
						showAchievements();
						break;
					case UNLOCKACHIEVEMENT:
						unlockAchievement((String)msg.obj);
						break;
					case REVEALACHIEVEMENT:
						revealAchievement((String)msg.obj);
						break;
					case SETSTEPSACHIEVEMENT:
						Object[] stepsArgs = (Object[])msg.obj;
						// Unpacks the id and the Integer steps in the order
						// staticSetStepsAchievement stored them.
						setStepsAchievement((String)stepsArgs[0], ((Integer)stepsArgs[1]).intValue());
						break;
					case SUBMITSCORE:
						Object[] scoreArgs = (Object[])msg.obj;
						// The Integer score is unboxed to int and then widened to long by
						// submitScore.
						submitScore((String)scoreArgs[0], ((Integer)scoreArgs[1]).intValue());
						break;
					case SHOWLEADERBOARD:
						showLeaderboard((String)msg.obj);
						break;
				}
			}
		};
	}

    public void onStart(Activity app)
    {
        // _accountHelper
        if(_accountHelper == null) return;
        
        // PlayService
        if(GoogleAccountHelper.isGooglePlayServicesAvailable(_activity) == false)
        {
            return;
        }
        
        // サインインに飛ぶとき
        if (_accountHelper.isRequireSignIn())
        {
            // This method does nothing after release or without Play Services. When the helper
            // requires sign-in, an interactive sign-in intent starts; otherwise
            // silentSignIn(false) is tried.
            _accountHelper.startSignInIntent();
        }
        
        // 自動的にログインをかける
        else
        {
            _accountHelper.silentSignIn(false);
        }
    }
    
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(_accountHelper == null) { return; }
        
        // Results from the two screens opened in this class are handled here; every other request
        // code is forwarded to the helper's onActivityResult.
        if (requestCode == REQUEST_CODE_ACHIEVEMENT_UI || requestCode == REQUEST_CODE_LEADERBOARD_UI)
        {
            // 実績画面 / ランキング画面
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED)
            {
                // any other result is treated as signed out
                _account = null;
                }
        }
        else
        {
            _accountHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    // listener
    public void onCompleteSignIn(GoogleSignInAccount account)
    {
        Log.d("GameCenter", "onCompleteSignIn");
        // Stores the account read by isLogin, by the achievement and leaderboard calls, and by the
        // static getters; a later sign-in replaces it.
        _account = account;
    }
    
    public void onCompleteSignOut()
    {
        Log.d("GameCenter", "onCompleteSignOut");
        // With the account cleared, isLogin returns false, and each further action starts a silent
        // sign-in instead of running.
        _account = null;
    }
}
