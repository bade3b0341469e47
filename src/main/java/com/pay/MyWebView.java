/*
 * Shows the page whose address the starting Intent carries as the "url" extra, in a WebView with
 * JavaScript on that fills the activity.
 */
package com.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()); // keeps the page's own links inside the view
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
