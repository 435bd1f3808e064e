package com.miraria.mobiletool;

import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Requests over android-query: POST when params are given (multipart when a value is a File),
 * GET otherwise. The callback gets onStart, then onSuccess or onFail, then onStop, on the main
 * thread.
 */
public class NetworkUtils {

	public interface NetworkResult<T> {
		void onStart(String url);

		void onStop(String url);

		void onSuccess(T data, String url);

		void onFail(NetworkFialEnum e, String message, String url);
	}

	public enum NetworkFialEnum {
		/** no connection or an HTTP error */
		NETWORK_ERROR,
		/** the reply came but gave no data (empty or not parsable) */
		DATA_NULL
	}

	/**
	 * isInTime true always asks the server. false allows a cached reply, which is used only when
	 * no network is available. isNeedCache stores the reply in the file cache.
	 */
	public static <T> void goNetWork(Context context, String url, Map<String, ?> params, Class<T> type,
			boolean isInTime, boolean isNeedCache, NetworkResult<T> result) {
		long expire = isInTime || isNetworkAvailable(context) ? -1 : 0;
		request(context, url, params, type, expire, isNeedCache, result);
	}

	/** expire as android-query means it: negative never reads the cache. */
	public static <T> void goNetWork(Context context, String url, Map<String, ?> params, Class<T> type,
			long expire, NetworkResult<T> result) {
		request(context, url, params, type, expire, expire >= 0, result);
	}

	private static <T> void request(Context context, String url, Map<String, ?> params, Class<T> type,
			long expire, boolean fileCache, final NetworkResult<T> listener) {
		AjaxCallback<T> cb = new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				if (listener == null) {
					return;
				}
				if (object != null) {
					listener.onSuccess(object, url);
				} else if (status.getCode() == 200) {
					listener.onFail(NetworkFialEnum.DATA_NULL, status.getMessage(), url);
				} else {
					String msg = status.getError() != null ? status.getError() : status.getMessage();
					listener.onFail(NetworkFialEnum.NETWORK_ERROR, msg, url);
				}
				listener.onStop(url);
			}
		};
		cb.url(url).type(type).expire(expire).fileCache(fileCache);
		if (params != null) {
			cb.params(params);
		}
		if (listener != null) {
			listener.onStart(url);
		}
		new AQuery(context).ajax(cb);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
