/*
 * Shows a theme search screen whose extras are packed by launch and read back in onCreate.
 * onCreate splits the type extra at a colon into a prefix and a type, builds the title with
 * buildTitle and places a DecorThemeItemFragment, built from those filters, in the content area.
 * onSearch reads the typed keyword, clears every launch filter, rebuilds the title and swaps in a
 * new list fragment filtered by keyword alone. It relies on searchInput, titleView and
 * itemFragment, which onCreate sets up.
 */
package com.velneno.webtheme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.R;
import com.miraria.mobiletool.Setting;

public class DecorSearch extends FragmentActivity {
	Context context;
	String type;
	String style;
	String key;
	String titleText;
	String typePrefix;
	String color;

	Resources resources;
	TextView titleView;
	ImageView backButton;
	ImageView rightButton;

	private ImageView searchButton;

	View progressView;
	View contentView;
	ImageView emptyView;
	EditText searchInput;
	AQuery aq;
	Bitmap emptyBitmap;
	int mode = 0;

	DecorThemeItemFragment itemFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no intent the activity closes before any view or fragment is set up, so nothing
		// below runs against missing extras.
		if (intent == null) {
			finish();
			return;
		}
		style = intent.getStringExtra("DECORSEARCH_STYLE");
		color = intent.getStringExtra("DECORSEARCH_COLOR");
		key = intent.getStringExtra("DECORSEARCH_KEY");
		String typeStr = intent.getStringExtra("DECORSEARCH_TYPE");
		// The type extra must hold exactly one colon: "a:b" gives typePrefix "a" and type "b".
		// With no colon or with two or more, both stay null, and the title falls back to the color
		// or key form.
		if (typeStr != null) {
			String[] arr = typeStr.split(":");
			if (arr.length == 2) {
				typePrefix = arr[0];
				type = arr[1];
			}
		}
		// The title only needs strings and resources, so it can be built before the layout is
		// inflated.
		titleText = buildTitle(this, key, style, typePrefix, color);
		setContentView(R.layout.fos_decor_main_search);
		aq = new AQuery(this);
		context = getApplicationContext();
		resources = getResources();
		progressView = findViewById(R.id.progress);
		emptyView = (ImageView) findViewById(R.id.none);
		contentView = findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		this.searchInput = (EditText) findViewById(R.id.search_input);
		this.searchButton = (ImageView) findViewById(R.id.search_ok);
		searchButton.setOnClickListener(new SearchOkClickListener(this));
		titleView.setText(titleText);
		backButton = (ImageView) findViewById(R.id.title_left);
		rightButton = (ImageView) findViewById(R.id.title_right);
		aq.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backButton.setClickable(true);
		backButton.setOnClickListener(new SearchBackClickListener(this));
		initBackButton();
		emptyBitmap = Setting.loadBitmap(context, R.drawable.fos_dc_none);
		// The results fragment gets style, type, key and color from the intent, so the first list
		// matches whatever launched this screen; it replaces one restored after recreation.
		itemFragment = new DecorThemeItemFragment(null, this.style, this.type, key, color);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, itemFragment).commit();
		showContent();
	}

	/**
	 * Clears every filter so the next search is not narrowed by the style, type or color this
	 * screen was launched with.
	 */
	void resetState() {
		titleText = null;
		style = null;
		color = null;
		key = null;
		type = null;
		typePrefix = null;
	}

	void initBackButton() {
		backButton.setImageResource(R.drawable.fos_dc_back);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only non-null values become extras, so an absent value reads back as null in onCreate. The
	 * type is used there only in "prefix:type" form.
	 */
	public static void launch(Context ctx, String style, String type, String key, String color) {
		Intent intent = new Intent();
		if (style != null) {
			intent.putExtra("DECORSEARCH_STYLE", style);
		}
		if (type != null) {
			intent.putExtra("DECORSEARCH_TYPE", type);
		}
		if (key != null) {
			intent.putExtra("DECORSEARCH_KEY", key);
		}
		if (color != null) {
			intent.putExtra("DECORSEARCH_COLOR", color);
		}
		intent.setClass(ctx, DecorSearch.class);
		ctx.startActivity(intent);
	}

	/**
	 * The format is chosen by priority: a typePrefix wins, else a color, else the key. The style
	 * part is empty for a null style, the first fixed label when the style ends with "windows",
	 * and the second label otherwise. Example: typePrefix null, color "red", style "x_windows"
	 * gives decor_seach_title1 filled with "red" and the first label.
	 */
	public static String buildTitle(Context context, String key, String style, String typePrefix, String color) {
		String titleText = null;
		if (typePrefix == null) {
			if (color != null) {
				titleText = context.getResources().getString(R.string.decor_seach_title1, color, style == null ? "" : style.endsWith("windows") ? "经典风格" : "潮流风格");
			} else {
				titleText = context.getResources().getString(R.string.decor_seach_title, key, style == null ? "" : style.endsWith("windows") ? "经典风格" : "潮流风格");
			}
		} else {
			titleText = context.getResources().getString(R.string.decor_seach_title2, typePrefix, style == null ? "" : style.endsWith("windows") ? "经典风格" : "潮流风格");
		}
		return titleText;
	}

	void showContent() {
		progressView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty input shows the hint toast and leaves the current list and title alone.
	 */
	public void onSearch() {
		String key = this.searchInput.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Setting.showToast(this, R.string.decor_seach_hint);
			return;
		}
		resetState();
		this.key = key;
		// After resetState, style, typePrefix and color are null, so buildTitle takes the key form
		// with an empty style part.
		this.titleText = buildTitle(this, this.key, this.style, this.typePrefix, this.color);
		this.titleView.setText(titleText);
		DecorThemeItemFragment newItemFragment = new DecorThemeItemFragment(null, null, null, this.key, null);
		// The old fragment is removed in its own transaction before the new one is added, so only
		// one list fills the content area.
		getSupportFragmentManager().beginTransaction().remove(itemFragment).commit();
		itemFragment = newItemFragment;
		getSupportFragmentManager().beginTransaction().add(R.id.content, itemFragment).commit();
	}
}
