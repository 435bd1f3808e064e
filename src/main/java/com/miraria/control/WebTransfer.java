/*
 * The listener is read when the reply arrives, so it may be set after construction as long as that
 * comes first.
 */
package com.miraria.control;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Fetches a url in the background (no view) and hands the reply text to the get-title listener.
 */
public class WebTransfer {

	private final AQuery aq;
	private EventPool.OperateEventListener mGetTitle;

	public WebTransfer(Context context, String url) {
		aq = new AQuery(context);
		if (!url.equals("")) {
			VisitUrl(url);
		}
	}

	public void setOnGetTitleListener(EventPool.OperateEventListener listener) {
		mGetTitle = listener;
	}

	public void VisitUrl(String url) {
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String text, AjaxStatus status) {
				// A failed request gives a null text, and then no event fires.
				if (text != null) {
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(mGetTitle);
					om.fireOperate(text);
				}
			}
		});
	}
}
