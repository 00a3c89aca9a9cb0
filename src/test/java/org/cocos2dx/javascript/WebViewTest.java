/*
 * Robolectric tests that start a UnisonActivity, call FwWebView's static methods and send key
 * events, then check the effects on its WebView through the Robolectric ShadowWebView. Each test
 * first calls start(), which fills the four shared fields and leaves the view shown. Each test
 * ends by pausing, stopping and destroying the activity. After the static calls,
 * UnisonHost.settle(a) runs before any result is read; visibility() runs it itself. The shadow
 * only records loads, so tests push history entries, fire onPageFinished by hand and count goBack
 * and reload calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import jp.co.pelvimex.webview.FwWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private ActivityController<UnisonActivity> controller;
	private UnisonActivity a;
	private WebView web;
	private ShadowWebView sw;

	private void start() {
		controller = UnisonHost.start(null);
		a = controller.get();
		// The WebView is taken as child 1 of a._webView; the cast fails if any other view sits at
		// that index.
		web = (WebView) a._webView.getChildAt(1);
		sw = shadowOf(web);
		// The container starts hidden and staticShow makes it visible, so every test begins from
		// the shown state.
		assertEquals(View.GONE, visibility());
		FwWebView.staticShow();
		assertEquals(View.VISIBLE, visibility());
	}

	/**
	 * Sends only an ACTION_DOWN event; the result is whether the activity consumed it, which the
	 * tests assert for back and menu.
	 */
	private boolean key(int code) {
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * Reads the visibility of the container a._webView, not of the WebView itself, after
	 * UnisonHost.settle(a).
	 */
	private int visibility() {
		UnisonHost.settle(a);
		return a._webView.getVisibility();
	}

	@Test
	public void showHideAndLoadUrlClearsHistorySoBackHides() {
		start();
		FwWebView.staticHide();
		assertEquals(View.GONE, visibility());
		FwWebView.staticShow();
		assertEquals(View.VISIBLE, visibility());
		// History holds an old entry before loadUrl. After the new page finishes, back is
		// consumed, calls goBack zero times and hides the view, which is what the test's name
		// credits to loadUrl clearing history.
		sw.pushEntryToHistory("https://example.com/old");
		FwWebView.staticLoadUrl("https://example.com/new");
		UnisonHost.settle(a);
		assertEquals("https://example.com/new", sw.getLastLoadedUrl());
		sw.pushEntryToHistory("https://example.com/new");
		// Called by hand because the shadow records loadUrl without ever running the page-finished
		// callback.
		sw.getWebViewClient().onPageFinished(web, "https://example.com/new");
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals(0, sw.getGoBackInvocations());
		assertEquals(View.GONE, visibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void backGoesBackThenToBackUrlAndIsConsumedWhenHidden() {
		start();
		sw.pushEntryToHistory("https://example.com/1");
		sw.pushEntryToHistory("https://example.com/2");
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals(1, sw.getGoBackInvocations());
		FwWebView.staticSetBackUrl("https://example.com/top");
		UnisonHost.settle(a);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals("https://example.com/top", sw.getLastLoadedUrl());
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(View.VISIBLE, visibility());

		// While hidden, loadUrl still reaches the WebView. Back is still consumed but loads
		// nothing: the last URL stays /x. Menu is not consumed.
		FwWebView.staticHide();
		FwWebView.staticLoadUrl("https://example.com/x");
		assertEquals(View.GONE, visibility());
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals("https://example.com/x", sw.getLastLoadedUrl());
		assertFalse(key(KeyEvent.KEYCODE_MENU));
		controller.pause().stop().destroy();
	}

	@Test
	public void javascriptCacheAndViewReachTheWebView() {
		start();
		FwWebView.staticLoadJavascript("f()");
		FwWebView.staticClearCache(true);
		FwWebView.staticClearView();
		FwWebView.staticSetViewType(1);
		UnisonHost.settle(a);
		// The script reaches the WebView through loadUrl with a javascript: prefix, so f() arrives
		// as javascript:f().
		assertEquals("javascript:f()", sw.getLastLoadedUrl());
		assertTrue(sw.wasClearCacheCalled() && sw.didClearCacheIncludeDiskFiles());
		assertTrue(sw.wasClearViewCalled());
		controller.pause().stop().destroy();
	}

	@Test
	public void customSchemeLinkGoesToTheGameOthersLoad() {
		start();
		FwWebView.staticSetCustomUrlSchemaListToJs(" mygame , mailto ");
		UnisonHost.settle(a);
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "mygame://x"));
		assertEquals("FwWebViewClient.onCustomUrlSchemaCallback mygame://x",
				UnisonHost.awaitLine(a, "FwWebViewClient."));
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.c"));
		assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
		// Two lines are expected, one each for mygame and mailto; the https link is loaded
		// normally and adds none.
		assertEquals(2, UnisonHost.lines(a, "FwWebViewClient.").size());
		controller.pause().stop().destroy();
	}

	@Test
	public void closeHidesAndReloadReloadsKeepingItShown() {
		start();
		// Reload is invoked exactly once and leaves the view visible; the close button then hides
		// it.
		a._webView._reloadBtn2.performClick();
		assertEquals(1, sw.getReloadInvocations());
		assertEquals(View.VISIBLE, visibility());
		a._webView._closeBtn2.performClick();
		assertEquals(View.GONE, visibility());
		controller.pause().stop().destroy();
	}
}
