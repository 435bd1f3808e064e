/*
 * Builds the search tab: a keyword input, rows of label chips that wrap to the screen width, and a
 * fixed palette of color cells in two rows. onViewCreated finds the views, wires the search button
 * and pull-to-refresh, fills the palette and starts the keyword request. fillLabels lays out
 * whatever the labels list holds, measuring each text with the hidden measureView. Label chips,
 * color cells and the search button each get a listener holding this fragment; onSearchClick opens
 * DecorSearch with this tab's keyword as the style and the typed text as the key.
 */
package com.velneno.webtheme;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.miraria.R;
import com.miraria.mobiletool.AjaxUtil;
import com.miraria.mobiletool.Setting;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class DecorSearchFragment extends BaseFragment {
	TextView measureView;
	LinearLayout labelContainer;
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<String> colors = new ArrayList<String>();
	LinearLayout colorContainer;
	EditText searchInput;
	private ImageView searchButton;
	PullToRefreshScrollView scrollView;
	boolean loading = false;

	/**
	 * Set from the category the tab pager passes in; onSearchClick forwards it to DecorSearch as
	 * the style.
	 */
	String keyword;

	public DecorSearchFragment() {
		super();
	}

	public DecorSearchFragment(FragmentManager sfm, String keyword) {
		super(sfm);
		this.keyword = keyword;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fos_decor_search, null);
		initView(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		labelContainer = (LinearLayout) view.findViewById(R.id.search_label);
		colorContainer = (LinearLayout) view.findViewById(R.id.search_color);
		measureView = (TextView) view.findViewById(R.id.search_simple);
		searchInput = (EditText) view.findViewById(R.id.search_input);
		searchButton = (ImageView) view.findViewById(R.id.search_ok);
		searchButton.setOnClickListener(new SearchFragmentOkClickListener(this));
		scrollView.setOnRefreshListener(new SearchFragmentRefreshListener(this));
		fillColors();
		refreshList(true);
		super.onViewCreated(view, savedInstanceState);
	}

	void fillColors() {
		// Clearing first keeps repeated calls from doubling the palette.
		colors.clear();
		// Each entry is a hex color, a colon, then a name; createColorCell parses only the part
		// before the colon.
		colors.add("#000000:黑");
		colors.add("#ffffff:白");
		colors.add("#cccccc:灰");
		colors.add("#e74c3c:红");
		colors.add("#2ecc71:绿");
		colors.add("#3498db:蓝");
		colors.add("#9b59b6:紫");
		colors.add("#e67e22:橙");
		colors.add("#f1c40f:黄");
		colors.add("#ff7ab2:粉");
		fillColorRows();
	}

	/**
	 * The history flag is passed unchanged to AjaxUtil.request.
	 */
	public void refreshList(boolean history) {
		loading = false;
		requestData(keyword, "parserSearchList", history);
	}

	void requestData(String url, String parseMethod, boolean history) {
		// The request URL comes from buildKeywordListUrl with a count of 20, and the XML reply
		// goes to SearchKeywordsCallback.
		url = DecorCenter.DecorHelper.buildKeywordListUrl(20);
		AjaxUtil.request(context, url, null, XmlDom.class, history, new SearchKeywordsCallback(this));
	}

	// Labels wider than a whole row are skipped; the others wrap to a new row when the current one is full.
	void fillLabels() {
		labelContainer.removeAllViews();
		final int margin = resources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		final int padding = resources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		final int itemHGap = resources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		// A row may use the screen width minus the outer margin on both sides.
		final int rowWidth = Setting.screenWidth - margin * 2;
		int total = 0;
		LinearLayout row = newRow();
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			measureView.setText(label);
			// UNSPECIFIED on both axes gives the label's natural single-line width.
			measureView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			final int textWidth = measureView.getMeasuredWidth();
			// Counts padding and margin on both sides, using the same dimens as createLabel.
			// Example: text 100, padding 10, margin 8 gives 100 + 20 + 16 = 136.
			final int labelWidth = textWidth + padding * 2 + itemHGap * 2;
			if (labelWidth > rowWidth) {
				continue;
			}
			// Example: rowWidth 700, total 600 and a label of 136 gives 736, so the current row is
			// committed and the label starts a new row with total 136.
			if (total + labelWidth > rowWidth) {
				labelContainer.addView(row);
				row = newRow();
				total = 0;
			}
			row.addView(createLabel(label));
			total += labelWidth;
		}
		// The last row is added even when it is empty, as it is when labels is empty.
		labelContainer.addView(row);
	}

	/**
	 * The first half of the palette, by integer division, goes to row1 and the rest to row2. Ten
	 * colors give indices 0–4 and 5–9; nine colors give 4 and 5.
	 */
	void fillColorRows() {
		colorContainer.removeAllViews();
		final LinearLayout row1 = newRow();
		final LinearLayout row2 = newRow();
		for (int i = 0; i < colors.size(); i++) {
			String item = colors.get(i);
			TextView tv = createColorCell(item);
			if (i < colors.size() / 2) {
				row1.addView(tv);
			} else {
				row2.addView(tv);
			}
		}
		colorContainer.addView(row1);
		colorContainer.addView(row2);
	}

	/**
	 * Each row is full width and horizontal, with vertical padding only.
	 */
	LinearLayout newRow() {
		final int itemPadding = resources.getDimensionPixelSize(R.dimen.decor_search_item_padding);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setPadding(0, itemPadding, 0, itemPadding);
		return row;
	}

	TextView createLabel(String title) {
		final int p = resources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		final int m = resources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		// The dimen is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling
		// it twice.
		final float fontSize = resources.getDimensionPixelSize(R.dimen.decor_search_fontsize);
		TextView bt = new TextView(context);
		LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		li.leftMargin = m;
		li.rightMargin = m;
		bt.setLayoutParams(li);
		bt.setText(title);
		bt.setIncludeFontPadding(false);
		bt.setSingleLine();
		bt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		bt.setPadding(p, p, p, p);
		bt.setBackgroundResource(R.drawable.fos_decor_item_bg);
		bt.setClickable(true);
		bt.setOnClickListener(new SearchLabelClickListener(this));
		return bt;
	}

	TextView createColorCell(String item) {
		// The listener receives the whole split array, so it can use both the hex value and the
		// name.
		final String[] colorInfo = item.split(":");
		final int p = resources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		final int m = resources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		TextView colorView = new TextView(context);
		// Zero width with weight 1 makes the cells in a row share its width equally.
		LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		li.leftMargin = m;
		li.rightMargin = m;
		colorView.setLayoutParams(li);
		colorView.setPadding(p, p, p, p);
		colorView.setBackgroundColor(Color.parseColor(colorInfo[0]));
		colorView.setOnClickListener(new SearchColorClickListener(this, colorInfo));
		colorView.setClickable(true);
		return colorView;
	}

	/**
	 * Empty input shows the hint toast; otherwise DecorSearch opens with no type or color, so its
	 * title uses the key form.
	 */
	public void onSearchClick() {
		String key = this.searchInput.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Setting.showToast(context, R.string.decor_seach_hint);
			return;
		}
		DecorSearch.launch(context, this.keyword, null, key, null);
	}
}
