/*
 * Shows a web page whose title and address come from the launching intent's title and url extras.
 * It adds app and token query parameters to the address, and a loading dialog stays up until the
 * first page finishes. Links open inside the same WebView, and Back or the top-left button closes
 * the screen.
 */
package com.zalrevo.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrevo.app.R;

public class ActivityDefaultWeb extends ActivityBase{
	private WebView webview;
	private String title;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first because the title read here is passed to SetNavTitle below.
		initParams();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_defaultweb);
		SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetNavTitle(title);
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		initView();
		setView();
	}
	
	private void initView(){
		webview = (WebView) findViewById(R.id.webview);
	}
	
	private void initParams(){
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
	}
	
	private void setView(){
		if (dialog_loading != null){
			dialog_loading.create().show();
		}
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog_loading != null){
					dialog_loading.DialogStop();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.loadUrl(url + "?&X-APP-TYPE=2&in_app=1&token=" + token);
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
