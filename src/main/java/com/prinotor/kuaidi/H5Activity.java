/*
 * Shows a web page inside the activity, with a fallback "no data" layout. OnActCreate sets up the
 * WebView before choosing which layout to show. An empty url extra goes straight to the fallback;
 * otherwise the page layout is shown and loading starts, and a later load error swaps to the
 * fallback through showNoData. The back key walks the WebView's history first and leaves the page
 * only when there is none.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.prinotor.util.StringUtils;

/**
 * 网页页面：extra "title" 为标题，"url" 为地址；地址为空或加载失败时显示无数据。
 */
public class H5Activity extends BaseActivity {
	private LinearLayout h5webview;
	private LinearLayout h5nodatalayout;
	private WebView webView;

	@Override
	public int getLayout() {
		return R.layout.activity_h5;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName(getIntent().getStringExtra("title"));
		h5webview = (LinearLayout) findViewById(R.id.h5webview);
		h5nodatalayout = (LinearLayout) findViewById(R.id.h5nodatalayout);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView instead of being handed to another
				// app, so it joins the history that onKeyDown walks back through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showNoData();
			}
		});

		String url = getIntent().getStringExtra("url");
		if (StringUtils.empty(url)) {
			showNoData();
		} else {
			h5nodatalayout.setVisibility(View.GONE);
			h5webview.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
	}

	private void showNoData() {
		h5webview.setVisibility(View.GONE);
		h5nodatalayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnViewClick(View v) {
	}
}
