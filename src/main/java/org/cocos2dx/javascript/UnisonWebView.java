/*
 * Builds a vertical panel with a black row of close and reload image buttons on top and a
 * JavaScript-enabled WebView below, and hides it once built. It fills the inherited _webView and
 * _webViewClient, and the client gets the interface passed to the constructor. onClick handles
 * both buttons, and pause and resume reach the inner WebView after the base class.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import en.co.atm.unison.R;

import jp.co.pelvimex.webview.FwWebView;
import jp.co.pelvimex.webview.FwWebViewClient;
import jp.co.pelvimex.webview.FwWebViewInterface;

//==================================================
//Web View
//==================================================
public class UnisonWebView extends FwWebView{

	/**
	 * Compared by identity in onClick to tell the two buttons apart.
	 */
	protected ImageButton _closeBtn2 = null;	// 閉じるボタン
	protected ImageButton _reloadBtn2 = null;	// リロードボタン
	
	public UnisonWebView(Activity activity, FwWebViewInterface webViewInterface) {
		super(activity,webViewInterface);
	}

	@Override
	public void initialize() {
		Context context = getContext();
		// Being clickable, the panel takes taps on its empty areas itself instead of passing them
		// to the views behind it.
		this.setClickable(true);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor( Color.parseColor("#FF000000") );

		//リロードボタン、クローズボタン
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor( Color.parseColor("#FF000000") );
		this.addView( linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		
		_closeBtn2 = new ImageButton(context);
		_closeBtn2.setImageResource( R.drawable.info_btn_close );
		_closeBtn2.setBackgroundColor( Color.parseColor("#FF000000") );
		// This view listens to both buttons, so onClick has to check which one was pressed.
		_closeBtn2.setOnClickListener(this);
		linearLayout.addView( _closeBtn2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		_reloadBtn2 = new ImageButton(context);
		_reloadBtn2.setImageResource( R.drawable.info_btn_reload );
		_reloadBtn2.setBackgroundColor( Color.parseColor("#FF000000") );
		_reloadBtn2.setOnClickListener(this);
		linearLayout.addView( _reloadBtn2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		
		_webView = new WebView(_activity);
		_webView.getSettings().setJavaScriptEnabled(true);
		// Added after the button row, so it sits below the buttons.
		this.addView(_webView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		_webViewClient = new FwWebViewClient(_webViewInterface);

		_webView.setWebViewClient(_webViewClient);

		// Hidden at the end, so the panel stays invisible until it is shown.
		hide();
	}

	@Override
	public void onClick(View v){
		// Clicks from any other view are ignored.
		if( v == _closeBtn2 ){
			hide();
		}
		else if( v == _reloadBtn2 ){
			_webView.reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_webView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		_webView.onResume();
	}
}
