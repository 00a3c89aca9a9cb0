/*
 * Provides an overlay panel for in-app web pages: a black bar with close and reload buttons above
 * a JavaScript-enabled WebView. Other threads drive it through static methods, which post typed
 * Messages to a static Handler. That Handler then calls the matching instance method on the thread
 * that built the view. The constructor only records collaborators, and initialize must run next to
 * create the child views. The panel starts hidden. The back key first loads a configured back URL,
 * then tries WebView history, and finally hides the panel, returning focus to the view that was
 * focused at construction.
 */
package jp.co.pelvimex.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class FwWebView extends LinearLayout implements View.OnClickListener {
	static protected final int CALLFUNC_SHOW							= 0;
	static protected final int CALLFUNC_HIDE							= 1;
	static protected final int CALLFUNC_CLEARCACHE					= 2;
	static protected final int CALLFUNC_SETBACKURL					= 3;
	static protected final int CALLFUNC_LOADURL						= 4;
	static protected final int CALLFUNC_SETVIEWTYPE					= 5;
	static protected final int CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS	= 6;
	static protected final int CALLFUNC_CLEARVIEW					= 7;

	/**
	 * Every constructor replaces this, so static calls reach only the most recently built view.
	 * release sets it to null, and static calls made after that throw a NullPointerException.
	 */
	static protected Handler			_messageHandler	= null;
	protected String					_backUrl			= "";
	protected WebView					_webView;
	protected Button					_reloadBtn;
	protected Button					_closeBtn;
	protected Activity					_activity;
	protected View						_view;
	protected FwWebViewInterface		_webViewInterface;
	protected FwWebViewClient			_webViewClient;

	/**
	 * No child views are created here. initialize must run before any method that uses _webView or
	 * _webViewClient.
	 */
	public FwWebView(Activity activity, FwWebViewInterface webViewInterface) {
		// コンストラクタ
		//---------------
		super(activity.getApplicationContext());

		// メンバの初期化
		//---------------
		_activity			= activity;
		// This is the view that had focus at construction and may be null. hide gives focus back
		// to it.
		_view					= _activity.getCurrentFocus();
		_webViewInterface	= webViewInterface;

		createMessageHandler();
	}

	public void initialize() {
		// 初期化メソッド
		//---------------
		Context	context	= getContext();

		// メンバの初期化
		//---------------
		setClickable(true);
		setOrientation(VERTICAL);

		LinearLayout buttonLayout	= new LinearLayout(context);
		buttonLayout.setBackgroundColor(Color.parseColor("#FF000000"));
		// The button bar spans the full width and is only as tall as its buttons. The WebView
		// below it fills the remaining space.
		addView(buttonLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		{
			_closeBtn	= new Button(context);
			_closeBtn.setText("close");
			_closeBtn.setOnClickListener(this);
			buttonLayout.addView(_closeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			_reloadBtn	= new Button(context);
			_reloadBtn.setText("reload");
			_reloadBtn.setOnClickListener(this);
			buttonLayout.addView(_reloadBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		// The WebView is built on the activity, while the layout itself was given the application
		// context through super.
		_webView	= new WebView(_activity);
		_webView.getSettings().setJavaScriptEnabled(true);
		addView(_webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		_webViewClient	= new FwWebViewClient(_webViewInterface);
		_webView.setWebViewClient(_webViewClient);

		// The panel starts hidden, so it appears only after show or staticShow.
		hide();
	}

	// public 開放しているメソッド/////////////////////////////////////////
	public void release() {
		_messageHandler		= null;

		_webViewClient.release();
		_webViewClient		= null;
		_webViewInterface	= null;
		_activity			= null;
		_view				= null;
	}

	protected void createMessageHandler() {
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) { 
				switch (msg.what) {
				case CALLFUNC_SHOW:
					show();
					break;
				case CALLFUNC_HIDE:
					hide();
					break;
				case CALLFUNC_CLEARCACHE:
					// staticClearCache autoboxes its boolean into msg.obj, so this cast receives a
					// Boolean. staticSetViewType likewise boxes an Integer for the setViewType
					// case.
					clearCache((Boolean)msg.obj);
					break;
				case CALLFUNC_SETBACKURL:
					setBackUrl((String)msg.obj);
					break;
				case CALLFUNC_LOADURL:
					loadUrl((String)msg.obj);
					break;
				case CALLFUNC_SETVIEWTYPE:
					setViewType((Integer)msg.obj);
					break;
				case CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS:
					setCustomUrlSchemaListToJs((String)msg.obj);
					break;
				case CALLFUNC_CLEARVIEW:
					clearView();
					break;
				}
			}
		};
	}

	public void show() {
		setVisibility(VISIBLE);
		_webView.requestFocus();
	}

	public void hide() {
		setVisibility(GONE);
		if(_view != null) {
			_view.requestFocus();
		}
	}

	public void clearCache(Boolean includeDiskFiles) {
		_webView.clearCache(includeDiskFiles);
	}

	public void clearView() {
		_webView.clearView();
	}

	public void setBackUrl(String url) {
		// 戻るを押した時に遷移するURL
		//----------------------------
		_backUrl	= url;
	}

	public void loadUrl(String url) {
		// スタックをクリアしてからURLを読み込む
		//--------------------------------------
		_webViewClient.requestClearHistory();
		_webView.loadUrl(url);
	}

	public void setCustomUrlSchemaListToJs(String list) {
		// _webViewClient is null before initialize and after release, and this check skips the
		// call in those states.
		if(_webViewClient != null) {
			_webViewClient.setCustomUrlSchemaListToJs(list);
		}
	}

	public void setViewType(int viewType) {

	}

	static public void staticShow() {
		Message m	= new Message();
		m.what		= CALLFUNC_SHOW;
		_messageHandler.sendMessage(m);
	}

	static public void staticHide() {
		Message m	= new Message();
		m.what		= CALLFUNC_HIDE;
		_messageHandler.sendMessage(m);
	}

	static public void staticClearCache(boolean includeDiskFiles) {
		Message m	= new Message();
		m.what		= CALLFUNC_CLEARCACHE;
		m.obj		= includeDiskFiles;
		_messageHandler.sendMessage(m);
	}

	static public void staticClearView() {
		Message m	= new Message();
		m.what		= CALLFUNC_CLEARVIEW;
		_messageHandler.sendMessage(m);
	}

	static public void staticSetBackUrl(String url) {
		Message m	= new Message();
		m.what		= CALLFUNC_SETBACKURL;
		m.obj		= url;
		_messageHandler.sendMessage(m);
	}

	static public void staticLoadUrl(String url) {
		Message m	= new Message();
		m.what		= CALLFUNC_LOADURL;
		m.obj		= url;
		_messageHandler.sendMessage(m);
	}

	static public void staticLoadJavascript(String url) {
		// For example, "alert(1)" becomes "javascript:alert(1)". It is sent with CALLFUNC_LOADURL,
		// so it goes through loadUrl, which also requests a history clear.
		url	= "javascript:"+url;
		Message m	= new Message();
		m.what		= CALLFUNC_LOADURL;
		m.obj		= url;
		_messageHandler.sendMessage(m);
	}

	static public void staticSetViewType(int viewType) {
		Message m	= new Message();
		m.what		= CALLFUNC_SETVIEWTYPE;
		m.obj		= viewType;
		_messageHandler.sendMessage(m);
	}

	static public void staticSetCustomUrlSchemaListToJs(String list) {
		Message m	= new Message();
		m.what		= CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS;
		m.obj		= list;
		_messageHandler.sendMessage(m);
	}

	public void onClick(View view) {
		// イベントリストナー
		// ※クリックボタン押下時の処理
		//-----------------------------
		if(view == _closeBtn) {
			hide();
		}else if(view == _reloadBtn) {
			// The cache is cleared, including disk files, before reloading, so the page is not
			// served from that cache.
			_webView.clearCache(true);
			_webView.reload();
		}
	}

	public void pushBackKey() {
		// 戻るキー押下
		//-------------
		if(!"".equals(_backUrl)){
			// A non-empty back URL always takes priority. It is loaded straight into the WebView
			// rather than through loadUrl, so no history clear is requested. Setting it back to ""
			// restores history navigation and hiding.
			_webView.loadUrl(_backUrl);
		}else if(_webView.canGoBack()){
			_webView.goBack();
		}else{
			hide();
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
