/*
 * Wraps a JavaScript-enabled WebView that fills the layout; each page that finishes loading is
 * passed through a one-off OperateManager to the listener, which is skipped when none is set.
 */
package com.miraria.control;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

/**
 * A web view in an AbsoluteLayout that reports each finished page to its url-changed listener
 * (the para is the page's url).
 */
public class WebControl extends AbsoluteLayout {

	public WebView wv;
	public WebSettings ws;
	private EventPool.OperateEventListener mUrlChanged;

	public WebControl(Context context, AbsoluteLayout.LayoutParams lp, String url) {
		super(context);
		setLayoutParams(lp);
		wv = new WebView(context);
		ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				EventPool.OperateManager om = new EventPool().new OperateManager();
				om.addOperateListener(mUrlChanged);
				om.fireOperate(url);
			}
		});
		addView(wv, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		// An empty url only builds the view; a null url throws at equals.
		if (!url.equals("")) {
			VisitUrl(url);
		}
	}

	public void setOnUrlChangedListener(EventPool.OperateEventListener listener) {
		mUrlChanged = listener;
	}

	public void VisitUrl(String url) {
		wv.loadUrl(url);
	}
}
