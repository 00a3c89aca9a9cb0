package jp.co.pelvimex.webview;

/**
 * Runs the web view's callbacks on the engine's GL thread.
 */
public interface FwWebViewInterface {
	void runGLThreadFromWebView(Runnable run);
}
