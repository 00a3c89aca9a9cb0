package jp.co.pelvimex.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * Hands links whose scheme is in the custom list to the game instead of loading them, and clears
 * the history once the page that loadUrl asked for has finished.
 */
public class FwWebViewClient extends WebViewClient {
	protected FwWebViewInterface	_webViewInterface;
	protected List<String>			_customUrlSchemaList	= null;
	protected boolean				_isClearHistory		= false;

	public FwWebViewClient(FwWebViewInterface webViewInterface) {
		_webViewInterface	= webViewInterface;
	}

	public void release() {
		_webViewInterface		= null;
		_customUrlSchemaList	= null;
	}

	public void requestClearHistory() {
		_isClearHistory	= true;
	}

	public void setCustomUrlSchemaListToJs(String list) {
		// Comma separated, for example "mygame,mailto".
		_customUrlSchemaList	= Arrays.asList(list.trim().split("\\s*,\\s*"));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		String scheme	= Uri.parse(url).getScheme();
		if(scheme == null || _customUrlSchemaList == null || !_customUrlSchemaList.contains(scheme) || _webViewInterface == null) {
			return false;
		}
		_webViewInterface.runGLThreadFromWebView(new Runnable() {
			public void run() {
				onCustomUrlSchemaCallback(url);
			}
		});
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(_isClearHistory) {
			_isClearHistory	= false;
			view.clearHistory();
		}
	}

	public static native void onCustomUrlSchemaCallback(String url);
}
