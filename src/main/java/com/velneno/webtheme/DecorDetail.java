/*
 * Activity that shows one theme's detail page inside a pull-to-refresh scroll view: previews,
 * author, counts, size and a list of reviews. start packs the theme id, package name and
 * back-to-center flag into the intent. onCreate finishes at once if either string is missing;
 * otherwise it wires the views and listeners and calls refresh. refresh resets the paging state
 * and requests the detail XML and the first review page through AjaxUtil, whose callbacks receive
 * the responses. bindTheme fills the fields from themeInfo, while addReviews and showReviews build
 * the review list. Every finish goes through returnToCenter first.
 */
package com.velneno.webtheme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.velneno.webtheme.DecorCenter.CommentInfo;
import com.velneno.webtheme.DecorCenter.DecorHelper;
import com.velneno.webtheme.DecorCenter.ThemeDetailInfo;
import com.miraria.R;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.AjaxUtil;
import com.miraria.mobiletool.Setting;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DecorDetail extends FragmentActivity {

	TextView titleView;
	ImageView leftButton, rightButton;
	PullToRefreshScrollView refreshScrollView;

	View progressView, contentView, dingView;
	ImageView noneView;
	Bitmap noneBitmap;

	String themeId, packageName;
	boolean backToCenter;

	Resources resources;
	Context context;

	/**
	 * Paging state for reviews. refresh puts page back to 0 and sets refreshing, which makes
	 * addReviews and showReviews discard what they held before.
	 */
	int page = 0;
	boolean reachedEnd = false;
	boolean requestingPage = false;
	boolean refreshing = false;

	int previewWidth;
	/**
	 * One per activity; onCreate sets it to this activity's views.
	 */
	AQuery query;
	ViewGroup reviewContainer;
	String reviewContent = "";
	ArrayList<CommentInfo> reviews = new ArrayList<CommentInfo>();

	ThemeDetailInfo themeInfo;
	/**
	 * Static, so one DetailHandler instance is shared by every DecorDetail activity in the
	 * process.
	 */
	public static Handler handler = new DetailHandler();
	/**
	 * Formats the size in megabytes with two decimals. onCreate switches its rounding to HALF_UP.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("0.00");
	boolean canReview = true;
	boolean loadingTheme = false;

	/**
	 * Reviews requested per page through buildCommentListUrl. Unlike the grid fragments' page
	 * sizes, this one stays at 9.
	 */
	int pageSize = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		themeId = intent.getStringExtra("DECORDETAIL_ID");
		packageName = intent.getStringExtra("DECORDETAIL_PNAME");
		backToCenter = intent.getBooleanExtra("DECORDETAIL_BACKCENTER", false);
		// Both extras are required, and start omits a null one, so a missing id or package name
		// ends the activity here. finish still runs returnToCenter with backToCenter already read.
		if (themeId == null || packageName == null) {
			finish();
			return;
		}

		setContentView(R.layout.fos_decor_main_detail);
		query = new AQuery(this);

		context = this;
		resources = getResources();

		progressView = findViewById(R.id.progress);
		noneView = (ImageView) findViewById(R.id.none);
		contentView = findViewById(R.id.content);
		dingView = findViewById(R.id.detail_ding);

		// Queued on the view, so DetailPostTask runs after onCreate returns rather than during it.
		dingView.post(new DetailPostTask(this));
		dingView.setOnClickListener(new DingClickListener(this));

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(resources.getString(R.string.decor_detail_title));
		leftButton = (ImageView) findViewById(R.id.title_left);
		rightButton = (ImageView) findViewById(R.id.title_right);

		query.id(R.id.title).getTextView().setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		reviewContainer = (ViewGroup) query.id(R.id.detail_reviewcontent)
				.getView();

		query.id(R.id.detail_download).text(
				R.string.decor_detail_switch_apply);

		query.id(R.id.detail_download).clickable(true)
				.clicked(new DownloadClickListener(this));
		query.id(R.id.detail_add).clickable(true)
				.clicked(new AddClickListener(this));
		query.id(R.id.detail_share).clickable(true)
				.clicked(new ShareClickListener(this));

		// computeThumbSize gives the width at index 0 and the height at index 1. Both preview
		// views take that size, and the width is kept in previewWidth for the image requests in
		// bindTheme.
		int[] previewSize = DecorCenter.computeThumbSize(this);
		View previewOneView = query.id(R.id.detail_preview1).getView();
		ViewGroup.LayoutParams previewOneParams = previewOneView.getLayoutParams();
		previewOneParams.width = previewSize[0];
		previewWidth = previewSize[0];
		previewOneParams.height = previewSize[1];
		previewOneView.setLayoutParams(previewOneParams);
		View previewTwoView = query.id(R.id.detail_preview2).getView();
		ViewGroup.LayoutParams previewTwoParams = previewTwoView.getLayoutParams();
		previewTwoParams.width = previewSize[0];
		previewTwoParams.height = previewSize[1];
		previewTwoView.setLayoutParams(previewTwoParams);

		sizeFormat.setRoundingMode(RoundingMode.HALF_UP);

		leftButton.setClickable(true);
		leftButton.setOnClickListener(new BackClickListener(this));

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		refreshScrollView.setOnRefreshListener(new DetailRefreshListener(this));
		showBackButton();

		noneBitmap = Setting.decodeBitmap(context, R.drawable.fos_dc_none);

		// refresh(true) forces the review reload; the detail request is forced regardless.
		// showContent hides the progress and empty views right away, before any data arrives.
		refresh(true);
		showContent();
	}

	void loadDetail(String url, boolean forceReload) {
		AjaxUtil.ajax(context, url, null, XmlDom.class, forceReload, new DetailLoadCallback(this));
	}

	void loadReviews(String url, boolean forceReload) {
		AjaxUtil.ajax(context, url, null, XmlDom.class, forceReload, new ReviewLoadCallback(this));
	}

	void showBackButton() {
		leftButton.setImageResource(R.drawable.fos_dc_back);
		leftButton.setVisibility(View.VISIBLE);
	}

	public static void start(Context context, String themeId,
			String packageName, boolean backToCenter) {
		Intent intent = new Intent();
		if (themeId != null) {
			intent.putExtra("DECORDETAIL_ID", themeId);
		}
		if (packageName != null) {
			intent.putExtra("DECORDETAIL_PNAME", packageName);
		}
		intent.putExtra("DECORDETAIL_BACKCENTER", backToCenter);
		intent.setClass(context, DecorDetail.class);
		context.startActivity(intent);
	}

	public static void start(Context context, String themeId, String packageName) {
		DecorDetail.start(context, themeId, packageName, false);
	}

	/**
	 * Resets paging to page 0 and enables pulling from both ends again before both requests go
	 * out.
	 */
	public void refresh(boolean forceReload) {
		refreshing = true;
		reachedEnd = false;
		page = 0;
		loadingTheme = false;
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		loadDetail(DecorHelper.themeDetailUrl(themeId), true);
		loadReviewPage(forceReload);
	}

	void loadReviewPage(boolean forceReload) {
		requestingPage = false;
		loadReviews(DecorHelper.buildCommentListUrl(themeId, page, pageSize),
				forceReload);
	}

	/**
	 * While refreshing, the old list is cleared so that a refreshed first page replaces it rather
	 * than extending it.
	 */
	void addReviews(ArrayList<CommentInfo> newPage) {
		if (refreshing) {
			reviews.clear();
		}
		for (CommentInfo cInfo : newPage) {
			reviews.add(cInfo);
		}
	}

	/**
	 * Each item goes to index 0 in turn, so the page ends up reversed ahead of the existing
	 * reviews: [a, b, c] becomes c, b, a, followed by the old entries.
	 */
	void prependReviews(ArrayList<CommentInfo> newPage) {
		for (CommentInfo cInfo : newPage) {
			reviews.add(0, cInfo);
		}
	}

	/**
	 * Both previews are requested without memory cache but with file cache, at target width
	 * previewWidth. They go out before the text block, so they are requested even if that block
	 * throws.
	 */
	void bindTheme() {
		query.id(R.id.detail_preview1).image(
				DecorHelper.themeThumbUrl(themeInfo.packageName), false, true,
				previewWidth, 0, new Preview1Callback(this));
		query.id(R.id.detail_preview2).image(
				DecorHelper.themePreviewUrl(themeInfo.packageName), false,
				true, previewWidth, 0, new Preview2Callback(this));

		try {
			query.id(R.id.detail_author).text(themeInfo.nickName);
			query.id(R.id.detail_cue).text(themeInfo.content);
			query.id(R.id.detail_dingcount).visibility(View.VISIBLE);
			query.id(R.id.detail_dingcount).text(themeInfo.attention);
			query.id(R.id.detail_downed).text(
					resources.getString(R.string.decor_detail_downed,
							themeInfo.downloadNum));
			// fileSize is a byte count held as text. For example, "1572864" / 1024 / 1024 = 1.5,
			// shown as "1.50M". A non-numeric value makes parseInt throw, and detail_title is then
			// not set.
			query.id(R.id.detail_size)
					.text(sizeFormat
							.format(Integer.parseInt(themeInfo.fileSize) / 1024.0f / 1024.0f)
							+ "M");
			query.id(R.id.detail_title).text(themeInfo.title);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds one row per review, with a 1 px separator above the first row and between neighbours
	 * but none after the last. Three reviews give line, item, line, item, line, item. Rows are
	 * appended to what is there unless refreshing, in which case the container is emptied first.
	 */
	void showReviews(ArrayList<CommentInfo> reviews) {
		if (refreshing) {
			reviewContainer.removeAllViews();
		}
		for (int i = 0; i < reviews.size(); i++) {
			CommentInfo cInfo = reviews.get(i);
			View item = LayoutInflater.from(context).inflate(
					R.layout.fos_decor_detail_item, null);
			((TextView) item.findViewById(R.id.review_item_title))
					.setText(cInfo.content);
			((TextView) item.findViewById(R.id.review_item_cue))
					.setText(cInfo.nickName + " " + cInfo.date);
			if (i == 0) {
				View line = LayoutInflater.from(context).inflate(R.layout.fos_cutline_setting, null);
				reviewContainer.addView(line, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			reviewContainer.addView(item, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (i < reviews.size() - 1) {
				View line = LayoutInflater.from(context).inflate(R.layout.fos_cutline_setting, null);
				reviewContainer.addView(line, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}

	}

	void showContent() {
		progressView.setVisibility(View.GONE);
		noneView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void finishRefresh() {
		refreshScrollView.onRefreshComplete();
	}

	/**
	 * Both the title and the nickname handed to the confirm listener fall back to
	 * decor_detail_nonename when Setting.userNickName is null or empty. The input field starts
	 * with reviewContent, and the EditText itself is passed to the confirm listener.
	 */
	final void showAddReviewDialog() {
		CommonDialog dialog = new CommonDialog(this);
		String nickString;
		String titleString;
		if (TextUtils.isEmpty(Setting.userNickName)) {
			nickString = resources.getString(R.string.decor_detail_nonename);
			titleString = resources.getString(R.string.decor_detail_addrev,
					resources.getString(R.string.decor_detail_nonename));
		} else {
			nickString = Setting.userNickName;
			titleString = resources.getString(R.string.decor_detail_addrev,
					Setting.userNickName);
		}

		dialog.setTitleText(titleString);
		View viewAdd = LayoutInflater.from(this).inflate(
				R.layout.fos_detail_review_add, null);
		final EditText reviewContentView = (EditText) viewAdd
				.findViewById(R.id.add_review_content);
		reviewContentView.setText(reviewContent);
		dialog.setCustomView(viewAdd);
		dialog.setPositiveButton(Setting.getLocalString(context, "Confirm"),
				new AddReviewConfirmListener(this, reviewContentView,
						nickString));
		dialog.setNegativeButton(Setting.getLocalString(context, "Cancel"), new AddReviewCancelListener(
				this));

		dialog.show();
	}

	String getThemeUrl() {
		return Setting.serverUrl + "ThemeCenter/ThemeWebDetail.aspx?ThemeID="
				+ themeId;
	}

	/**
	 * Overridden so that every exit path, including the early finish calls in onCreate, runs
	 * returnToCenter before closing.
	 */
	@Override
	public void finish() {
		returnToCenter();
		super.finish();
	}

	/**
	 * Acts only when the activity was started with backToCenter true. Packages starting with
	 * com.velneno.theme.favorstyle launch DecorCenter with 2; all others, including a null package
	 * name, launch it with 1.
	 */
	void returnToCenter() {
		if (backToCenter) {
			if (packageName != null && packageName.startsWith("com.velneno.theme.favorstyle")) {
				DecorCenter.launch(this, 2);
			} else {
				DecorCenter.launch(this, 1);
			}
		}
	}
}
