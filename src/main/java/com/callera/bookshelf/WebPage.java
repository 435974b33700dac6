/*
 * Loads Config.URL_MOBINDEX into a web view with JavaScript on, and mirrors the page's load
 * progress in a bar that is hidden at 100.
 */
package com.callera.bookshelf;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.obrivan.bookshelf.R;

/**
 * The recommend tab: the site's mobile home page in a web view.
 */
public class WebPage extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage);
		webView = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load inside this web view rather than in
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// Progress runs from 0 to 100, matching setMax(100) above, so 100 means the page
				// has finished.
				if (progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		webView.loadUrl(Config.URL_MOBINDEX);
	}
}
