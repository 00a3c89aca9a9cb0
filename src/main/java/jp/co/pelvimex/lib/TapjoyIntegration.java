/*
 * Bridges the Tapjoy SDK to native code: it requests placements and sets the user ID, and it
 * forwards every connect and placement event to the native onCallback. Other threads call the
 * static entry points, which queue a Message on a Handler. That Handler runs setUserId or
 * requestPlacement on the thread that built the instance. The handler, context and listener are
 * static, so the most recently constructed instance serves all static calls. Each SDK event is
 * wrapped in a Runnable and passed to the interface object, which decides where the native
 * callback finally runs.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class TapjoyIntegration implements TJConnectListener, TJPlacementListener {
	/**
	 * Each code picks the handler case to run, and the static entry point for that code carries
	 * its string argument in Message.obj.
	 */
	static protected final int CALLFUNC_USER_ID						= 0;
	static protected final int CALLFUNC_REQUEST_PLACEMENT		= 1;

	/**
	 * The constructor sets this to true and nothing here ever clears it, so isFunctionEnabled only
	 * reports whether an instance has been built.
	 */
	static protected boolean				_tapjoyEnable;
	static protected Handler				_messageHandler;
	static protected Context				_context;
	static protected TJPlacementListener	_placementListener;

	protected TapjoyIntegrationInterface	_tapjoyIntegrationInterface;

	public TapjoyIntegration(Context context, TapjoyIntegrationInterface tapjoyIntegrationInterface) {
		_tapjoyEnable					= true;
		_context							= context;
		_tapjoyIntegrationInterface	= tapjoyIntegrationInterface;
		// TJPlacement objects created by requestPlacement report their events back to this
		// instance.
		_placementListener			= this;
		
		createMessageHandler();
	}

	// public 開放しているメソッド/////////////////////////////////////////
	public void release() {
		_context							= null;
		_messageHandler				= null;
		_placementListener			= null;
	}

	protected void createMessageHandler() {
		// A Handler built with no arguments is bound to the Looper of the thread running the
		// constructor, so every queued call runs on that thread.
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case CALLFUNC_USER_ID:
						setUserId((String)msg.obj);
						break;
					case CALLFUNC_REQUEST_PLACEMENT:
						requestPlacement((String)msg.obj);
						break;
				}
			}
		};
	}

	public static boolean isFunctionEnabled() {
		return _tapjoyEnable;
	}

	public static boolean isConnected() {
		return Tapjoy.isConnected();
	}

	public void setUserId(String userId) {
		Tapjoy.setUserID(userId);
	}

	public void requestPlacement(String placementName) {
		// Each call builds a new TJPlacement and requests its content. The listener methods below
		// then receive that placement's events.
		new TJPlacement(_context, placementName, _placementListener).requestContent();
	}

	// スレッドセーフなアクセス/////////////////////////////////////////
	static public void staticSetUserId(String userId) {
		// Precondition: an instance must exist and release must not have run yet. Otherwise
		// _messageHandler is null and sendMessage throws a NullPointerException.
		Message message = new Message();
		message.what	= CALLFUNC_USER_ID;
		message.obj		= userId;
		_messageHandler.sendMessage(message);
	}

	static public void staticRequestPlacement(String placementName) {
		Message message = new Message();
		message.what	= CALLFUNC_REQUEST_PLACEMENT;
		message.obj		= placementName;
		_messageHandler.sendMessage(message);
	}

	// Tapjoy/////////////////////////////////////////
	// Tapjoy コネクト 失敗
	@Override
	public void onConnectFailure() {
		// Every listener method follows this pattern. It sends the event name to the native side,
		// and when the event carries no data, the key and value are both empty strings.
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onConnectFailure", "", "");
				}
			}
		);
	}

	// Tapjoy コネクト 成功
	@Override
	public void onConnectSuccess() {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onConnectSuccess", "", "");
				}
			}
		);
	}

	// コンテンツが閉じられた時
	@Override
	public void onContentDismiss(TJPlacement placement) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onContentDismiss", "", "");
				}
			}
		);
	}

	// Content有効
	@Override
	public void onContentReady(TJPlacement placement) {
		// Ready content is displayed right away, before onContentReady is passed to the native
		// side.
		if(placement.isContentReady()) {
			placement.showContent();
		}

		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onContentReady", "", "");
				}
			}
		);
	}

	// Content表示
	@Override
	public void onContentShow(TJPlacement placement) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onContentShow", "", "");
				}
			}
		);
	}

	// ユーザが購入ボタンを押した時
	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, final String productId) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					// The product identifier goes to native code under the key "productId".
					onCallback("onPurchaseRequest", "productId", productId);
				}
			}
		);
	}

	// リクエストに対するエラーの処理
	@Override
	public void onRequestFailure(TJPlacement placement, final TJError error) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					// Only the error's message text reaches native code, under the key
					// "errorMessage".
					onCallback("onRequestFailure", "errorMessage", error.message);
				}
			}
		);
	}

	// リクエストが取得された時
	@Override
	public void onRequestSuccess(TJPlacement placement) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onRequestSuccess", "", "");
				}
			}
		);
	}

	// リワードがユーザーに渡される時
	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, final String itemId, final int quantity) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					// The value joins itemId and quantity as the key names them: "gem" and 5 give
					// "gem:5".
					onCallback("onRewardRequest", "itemId:quantity", itemId+":"+quantity);
				}
			}
		);
	}

	// クリックされた時
	@Override
	public void onClick(TJPlacement placement) {
		_tapjoyIntegrationInterface.runGLThreadFromTapjoyIntegration(
			new Runnable() {
				public void run() {
					onCallback("onClick", "", "");
				}
			}
		);
	}

	// JNI/////////////////////////////////////////
	static public native void onCallback(String callbackName, String key1, String value1);
}
