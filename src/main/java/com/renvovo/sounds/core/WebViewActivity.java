/*
 * Shows one of four how-to web pages in a JavaScript-enabled WebView beneath a banner ad, choosing
 * the page from an intent extra. The ad is requested when the screen is created and again on each
 * link the WebView follows, reusing one stored request; on destroy the page cache is cleared and
 * the ad view released.
 */
package com.renvovo.sounds.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class WebViewActivity extends Activity {
	private WebView webView;
	private AdView adView;
	private AdRequest request;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);

		// The request is kept in a field so the WebView client can reuse it for later ad loads.
		request = new AdRequest();
		request.setTestDevices(StringUtils.TEST_DEVICES);
		adView = (AdView) findViewById(R.id.adViewWeb);
		adView.loadAd(request);

		this.webView = (WebView) findViewById(R.id.webView1);

		webView.setWebViewClient(new RenvovoViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String howto = extras.getString(StringUtils.PARAM_HOWTO);
			// A value matching none of the four constants loads no page, leaving the WebView
			// blank.
			if (howto.equals(StringUtils.HOWTO_1)) {
				webView.loadUrl(getResources().getString(R.string.link_howto_sleep));
			} else if (howto.equals(StringUtils.HOWTO_2)) {
				webView.loadUrl(getResources().getString(R.string.link_howto_relax));
			} else if (howto.equals(StringUtils.HOWTO_3)) {
				webView.loadUrl(getResources().getString(R.string.link_howto_breathe));
			} else if (howto.equals(StringUtils.HOWTO_4)) {
				webView.loadUrl(getResources().getString(R.string.link_howto_musictherapy));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true clears the disk cache as well as the memory cache.
		webView.clearCache(true);
		adView.destroy();
	}

	private class RenvovoViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// force load any ads on requested link
			adView.loadAd(request);
			// Returning false lets this WebView load the link itself instead of handing it to
			// another app.
			return false;
		}
	}
}
