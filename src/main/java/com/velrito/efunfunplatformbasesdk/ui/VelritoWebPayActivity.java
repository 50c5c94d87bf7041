/*
 * Shows a web payment page: init sets up the injected WebView and loads the URL passed in the
 * intent extra "url".
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 网页支付：在 WebView 中打开 extra "url"
 */
@ContentViewInject(defType = "layout", name = "velrito_webpay")
public class VelritoWebPayActivity extends VelritoBaseView {

	@ViewInject(name = "eff_webpay_view")
	private WebView webView;

	@Override
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
