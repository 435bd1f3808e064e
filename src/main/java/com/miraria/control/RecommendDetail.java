package com.miraria.control;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miraria.data.ActivityData;

/**
 * Shows an app in the app market: a search for data.key when data.title is "search", otherwise
 * the page of package data.action.
 */
public class RecommendDetail {

	public static void go_Activity(Context context, ActivityData data) {
		// Only the search key is encoded; action goes into the URI as it is.
		Uri uri = Uri.parse("search".equals(data.title) ? "market://search?q=" + Uri.encode(data.key)
				: "market://details?id=" + data.action);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
