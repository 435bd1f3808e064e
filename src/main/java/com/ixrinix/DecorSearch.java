/*
 * Runs a theme search screen. The intent can carry style, type, keyword, color and action filters,
 * which build the title and a DecorThemeItemFragment placed in the content area. Typing a query
 * and pressing the search button drops those filters and swaps in a new fragment that searches by
 * keyword alone. go_Search packs the filters into extras to start the screen, and getAction hands
 * out the queued action once.
 */
package com.ixrinix;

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

import java.util.ArrayList;

public class DecorSearch extends FragmentActivity {

	static final String TAG = "DecorSearch";
	static final boolean DEBUG = false;

	/**
	 * Extra keys written by go_Search and read back in onCreate; onCreate expects KEY_TYPE as a
	 * name and a value joined by a colon.
	 */
	public static final String KEY_STYLE = "DECORSEARCH_STYLE";
	public static final String KEY_TYPE = "DECORSEARCH_TYPE";
	public static final String KEY_KEY = "DECORSEARCH_KEY";
	public static final String KEY_COLOR = "DECORSEARCH_COLOR";

	public static final String KEY_TITLE = "DECORSEARCH_TITLE";
	public static final String KEY_ACTION = "DECORSEARCH_ACTION";

	AQuery aq;
	Context context;
	Resources resources;

	ImageView titleLeft;
	ImageView titleRight;

	ImageView none;
	Bitmap noneBit;
	View progress;
	View content;

	String titleStr;
	String style;
	String color;
	String key;
	String type;
	String typeName;

	EditText editText;

	TextView title;

	/**
	 * Holds at most the one action from the intent, which getAction consumes.
	 */
	ArrayList<String> actions = new ArrayList<String>();

	DecorThemeItemFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		style = intent.getStringExtra(KEY_STYLE);
		color = intent.getStringExtra(KEY_COLOR);
		key = intent.getStringExtra(KEY_KEY);

		String action = intent.getStringExtra(KEY_ACTION);
		if (action != null)
			actions.add(action);
		
		String typeTemp = intent.getStringExtra(KEY_TYPE);
		if (typeTemp != null) {
			// Only a value with exactly one colon is used: "Modern:12" gives typeName "Modern" and
			// type "12", while "a:b:c" or a value without a colon leaves both null.
			String[] types = typeTemp.split(":");
			if (types.length == 2) {
				typeName = types[0];
				type = types[1];
			}
	    }

		// The title gets typeName, while the fragment below gets type.
		titleStr = getFormatTitle(this, key, style, typeName, color);
		// Any failure inflating the layout, including running out of memory, closes the activity.
		try {
			setContentView(R.layout.fos_decor_main_search);
		} catch (OutOfMemoryError e) {
			finish();
			return;
        } catch (Exception e) {
            finish();
            return;
        }

		aq = new AQuery(this);
		context = getApplicationContext();
		resources = getResources();

		progress = (View) findViewById(R.id.progress);
		none = (ImageView) findViewById(R.id.none);
		content = (View) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);

		editText = (EditText) findViewById(R.id.search_input);

		aq.id(R.id.search_ok).clickable(true).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_click();
			}
		});


		title.setText(titleStr);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleRight = (ImageView) findViewById(R.id.title_right);

		aq.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		titleLeft.setClickable(true);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		showLeft();
		// The bitmap is loaded once here and reused by showNone.
		noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);
		// The first fragment receives every filter given in the intent; it replaces one restored
		// after recreation, so the container holds one result list.
		fragment = new DecorThemeItemFragment( null,style, type,key,color);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

		showContent();
		Setting.getInstance().addActivity(this);
	}

	/**
	 * Clears every filter so that a typed search is not narrowed by the style, type or color from
	 * the intent.
	 */
	void reInit(){
		titleStr = null;
		style = null;
		color = null;
		key = null;
		type = null;
		typeName = null;
	}
	
	void showLeft() {
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}

	public static void go_Search(Context context, String style, String type,
			String key, String color) {
		go_Search(context, style, type, key, color, null);
	}

	/**
	 * Only non-null values become extras, so onCreate sees null for any filter that was not given.
	 */
	public static void go_Search(Context context, String style, String type,
			String key, String color, String action) {
		Intent intent = new Intent();
		if (style != null)
			intent.putExtra(KEY_STYLE, style);
		if (type != null)
			intent.putExtra(KEY_TYPE, type);
		if (key != null)
			intent.putExtra(KEY_KEY, key);
		if (color != null)
			intent.putExtra(KEY_COLOR, color);
		if (action != null)
			intent.putExtra(KEY_ACTION, action);
		intent.setClass(context, DecorSearch.class);
		context.startActivity(intent);
	}

	/**
	 * Picks one of three formats: with a type it uses decor_seach_title2 and the type; otherwise
	 * decor_seach_title1 with the color if one is given, else decor_seach_title with the key. The
	 * second argument is decor_jdfg when the style ends in "windows", decor_lxfg for other styles
	 * and empty for null; no type, color "red" and style "x_windows" give decor_seach_title1 with
	 * "red" and decor_jdfg.
	 */
	public static String getFormatTitle(Context context, String key,
			String style, String type, String color) {
		if (type == null) {
			if (color != null)
				return context.getResources().getString(
						R.string.decor_seach_title1,
						color,
						style == null ? "" : (style
								.endsWith("windows") ? context
								.getResources().getString(R.string.decor_jdfg)
								: context.getResources().getString(
										R.string.decor_lxfg)));
			else
				return context.getResources().getString(
						R.string.decor_seach_title,
						key,
						style == null ? "" : (style
								.endsWith("windows") ? context
								.getResources().getString(R.string.decor_jdfg)
								: context.getResources().getString(
										R.string.decor_lxfg)));

		} else {
			return context.getResources().getString(R.string.decor_seach_title2,
					type,
					style == null ? "" : (style
							.endsWith("windows") ? context
							.getResources().getString(R.string.decor_jdfg)
							: context.getResources().getString(
									R.string.decor_lxfg)));
		}
	}

	public static String getFormatTitle(Context context, String key,
			String style, String color) {
		return getFormatTitle(context, key, style, null, color);
	}

	public final static int PAGE_SIZE_KEYWORKD = 20;
	public final static int PAGE_SIZE = 9;
	public final static int LAST_EXPIRE = 0;
	/**
	 * Also used by DecorMobanFragment in its home album request.
	 */
	public final static int HOME_SUBJECT_CONT = 3;

	int currentPage = 0;

	/**
	 * Each of these three helpers leaves exactly one of progress, none and content visible.
	 */
	void showContent() {
		progress.setVisibility(View.GONE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	void showProgress() {
		progress.setVisibility(View.VISIBLE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
	}

	void showNone() {
		progress.setVisibility(View.GONE);
		none.setImageBitmap(noneBit);
		none.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void search_click() {
		String query = editText.getText().toString();

		// An empty query only shows the hint toast; the current results stay.
		if (TextUtils.isEmpty(query)) {
			Setting.ShowFosToast(this, R.string.decor_seach_hint);
		} else {
			reInit();
			key = query;
			// After reInit, style, typeName and color are null, so this builds decor_seach_title
			// from the query with an empty style part.
			titleStr = DecorSearch.getFormatTitle(this, query, style, typeName, color);
			title.setText(titleStr);
			DecorThemeItemFragment newFragment = new DecorThemeItemFragment(null, null, null, key, null);
			// The old fragment is removed and the new one added in two separate commits to the
			// same container.
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			fragment = newFragment;
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	/**
	 * Returns the queued action on the first call and null afterwards, since remove takes it out
	 * of the list.
	 */
	public String getAction() {
		if (actions.size() > 0) {
			return actions.remove(0);
		} else
			return null;
	}
	
	
	

}
