/*
 * Inflates the app's layouts under Robolectric and checks them, along with the app's value
 * resources, against how the app code uses them. Three tables drive the tests: LAYOUTS lists what
 * must inflate, TITLED marks content that goes inside the title bar, and CASTS pairs a layout and
 * id with the class expected there. inflate gives each layout the parent it needs, and the tests
 * walk the tables, adding checks on nesting, child order, format arguments, array lengths,
 * dimensions and bitmaps. The resource test switches the qualifiers to zh part way, so lookups
 * after that read the Chinese values.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrinix.gif.MyEditTextEx;
import com.ixrinix.gif.MyTextViewEx;
import com.miraria.control.FontedTextView;
import com.miraria.control.LoopViewPager;
import com.miraria.control.WallpaperImage;
import com.miraria.framework.lib.spinnerwheel.WheelVerticalView;
import com.miraria.lib.viewpagerindicator.IconPageIndicator;
import com.miraria.lib.viewpagerindicator.TabPageIndicator;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;
import com.miraria.pulltorefresh.library.PullToRefreshListView;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout inflates, and the views the code looks up have the classes it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Each entry must inflate without a RuntimeException; a layout left out of this list is not
	 * checked for that.
	 */
	static final int[] LAYOUTS = { R.layout.about_info_detail, R.layout.bs_centre_dialog_view,
			R.layout.chat_item_msg_text_left, R.layout.chat_item_msg_text_right, R.layout.chat_layout_chat,
			R.layout.coin, R.layout.comm_input_edit_text, R.layout.comm_listact_withpadding,
			R.layout.comm_select_date_dialog, R.layout.comm_setting_item, R.layout.comm_setting_item_titleheader,
			R.layout.comm_title_bar, R.layout.comm_wheel_item_date, R.layout.earn_exchange,
			R.layout.everyday_task_item, R.layout.fos_activity_image_review, R.layout.fos_common_icon_item,
			R.layout.fos_common_icon_item_s, R.layout.fos_decor_album, R.layout.fos_decor_item_album,
			R.layout.fos_decor_item_theme, R.layout.fos_decor_item_wallpaper, R.layout.fos_decor_main,
			R.layout.fos_decor_main_detail, R.layout.fos_decor_main_detail_wallpaper, R.layout.fos_decor_main_info,
			R.layout.fos_decor_main_mine, R.layout.fos_decor_main_search, R.layout.fos_decor_moban,
			R.layout.fos_decor_search, R.layout.fos_decor_style_select, R.layout.fos_decor_task_info,
			R.layout.fos_decor_task_logined, R.layout.fos_decor_task_theme, R.layout.fos_decor_theme,
			R.layout.fos_decor_theme_item, R.layout.fos_diy_activity, R.layout.fos_diy_select,
			R.layout.fos_diy_select0, R.layout.fos_image_review_item, R.layout.fos_mood_layout_main,
			R.layout.fos_recom_app_item, R.layout.fos_share_layout_main, R.layout.fos_signin_layout_main,
			R.layout.fos_task_recently_layout_main, R.layout.fos_wallpaper_slider, R.layout.im_change_password,
			R.layout.im_find, R.layout.im_login, R.layout.im_regirster, R.layout.inroduce_modou,
			R.layout.invitation_code, R.layout.item_goods, R.layout.master_item, R.layout.personal_center_friend,
			R.layout.personal_center_friend_item, R.layout.personal_center_message,
			R.layout.personal_center_message_item, R.layout.product_convert, R.layout.setting,
			R.layout.setting_list_item, R.layout.shake_him_item, R.layout.shakehim, R.layout.signin_item_emoji,
			R.layout.signin_item_msg, R.layout.ubregister_task, R.layout.virtual_product };

	/** Content layouts of BaseTitleBar screens: the code inflates them into the title bar's LinearLayout. */
	static final List<Integer> TITLED = Arrays.asList(R.layout.about_info_detail, R.layout.chat_layout_chat,
			R.layout.comm_input_edit_text, R.layout.comm_listact_withpadding, R.layout.fos_decor_main_info,
			R.layout.fos_decor_main_mine, R.layout.fos_mood_layout_main, R.layout.fos_share_layout_main,
			R.layout.fos_signin_layout_main, R.layout.im_change_password, R.layout.im_find, R.layout.im_login,
			R.layout.im_regirster, R.layout.inroduce_modou, R.layout.invitation_code, R.layout.product_convert,
			R.layout.shakehim);

	/** (layout, id, class the code casts it to); id 0 = the layout's root. */
	static final Object[][] CASTS = {
			{ R.layout.fos_decor_main_detail, R.id.pull_refresh_scrollview, PullToRefreshScrollView.class },
			{ R.layout.fos_decor_main_detail, R.id.title_left, android.widget.ImageView.class },
			{ R.layout.fos_decor_main_detail, R.id.mood_listview_detail, ListView.class },
			{ R.layout.fos_decor_main_detail_wallpaper, R.id.content, WallpaperImage.class },
			{ R.layout.fos_decor_main_detail_wallpaper, R.id.detail_slider, WallpaperSlider.class },
			{ R.layout.fos_decor_main_detail_wallpaper, R.id.detail_reviewcontent, ViewGroup.class },
			{ R.layout.fos_decor_main, R.id.tabpager, ViewPager.class },
			{ R.layout.fos_decor_main, R.id.main_bottom_content, LinearLayout.class },
			{ R.layout.fos_decor_theme, R.id.pager, ViewPager.class },
			{ R.layout.fos_decor_theme, R.id.indicator, TabPageIndicator.class },
			{ R.layout.earn_exchange, R.id.eviewPager, ViewPager.class },
			{ R.layout.earn_exchange, R.id.eindicator, TabPageIndicator.class },
			{ R.layout.fos_decor_theme_item, R.id.gridbase, PullToRefreshGridView.class },
			{ R.layout.fos_decor_album, R.id.gridbase, PullToRefreshGridView.class },
			{ R.layout.fos_decor_moban, R.id.moban_viewpager, LoopViewPager.class },
			{ R.layout.fos_decor_moban, R.id.moban_indicator, IconPageIndicator.class },
			{ R.layout.fos_decor_moban, R.id.pull_refresh_scrollview, PullToRefreshScrollView.class },
			{ R.layout.fos_decor_moban, R.id.gridbase, GridView.class },
			{ R.layout.fos_decor_search, R.id.pull_refresh_scrollview, PullToRefreshScrollView.class },
			{ R.layout.fos_decor_style_select, R.id.gridbase, GridView.class },
			{ R.layout.fos_activity_image_review, R.id.viewpager, ViewPager.class },
			{ R.layout.fos_activity_image_review, R.id.indicator, IconPageIndicator.class },
			{ R.layout.fos_decor_task_info, R.id.pager, ViewPager.class },
			{ R.layout.fos_decor_task_info, R.id.indicator, TabPageIndicator.class },
			{ R.layout.fos_decor_task_logined, R.id.list, PullToRefreshListView.class },
			{ R.layout.personal_center_friend, R.id.listView_friend, PullToRefreshListView.class },
			{ R.layout.personal_center_message, R.id.listView_message, PullToRefreshListView.class },
			{ R.layout.personal_center_message_item, R.id.msg_content, MyTextViewEx.class },
			{ R.layout.fos_task_recently_layout_main, R.id.recently_listview_detail, PullToRefreshListView.class },
			{ R.layout.fos_mood_layout_main, R.id.mood_emoji_indicator, IconPageIndicator.class },
			{ R.layout.fos_mood_layout_main, R.id.mood_emoji_viewpager, ViewPager.class },
			{ R.layout.fos_mood_layout_main, R.id.mood_msg_edit, MyEditTextEx.class },
			{ R.layout.fos_mood_layout_main, R.id.comment_tips, FontedTextView.class },
			{ R.layout.fos_signin_layout_main, R.id.signin_listview_detail, PullToRefreshListView.class },
			{ R.layout.signin_item_msg, R.id.tv_msg, MyTextViewEx.class },
			{ R.layout.signin_item_msg, R.id.tv_emoji, MyTextViewEx.class },
			{ R.layout.chat_layout_chat, R.id.chat_custom, ChatFaceRelativeLayout.class },
			{ R.layout.chat_layout_chat, R.id.listview, PullToRefreshListView.class },
			{ R.layout.chat_layout_chat, R.id.vp_contains, ViewPager.class },
			{ R.layout.chat_layout_chat, R.id.et_sendmessage, EditText.class },
			{ R.layout.chat_item_msg_text_left, R.id.tv_chatcontent, MyTextViewEx.class },
			{ R.layout.chat_item_msg_text_right, R.id.tv_chatcontent, MyTextViewEx.class },
			{ R.layout.virtual_product, 0, RelativeLayout.class },
			{ R.layout.virtual_product, R.id.product_listView, PullToRefreshListView.class },
			{ R.layout.shakehim, R.id.editText_chat, MyEditTextEx.class },
			{ R.layout.comm_select_date_dialog, R.id.wheel_year, WheelVerticalView.class },
			{ R.layout.comm_select_date_dialog, R.id.wheel_month, WheelVerticalView.class },
			{ R.layout.comm_select_date_dialog, R.id.wheel_day, WheelVerticalView.class },
			{ R.layout.comm_setting_item_titleheader, 0, TextView.class },
			{ R.layout.comm_setting_item, R.id.setting_select, CheckBox.class },
			{ R.layout.comm_title_bar, 0, LinearLayout.class },
			{ R.layout.comm_title_bar, R.id.title_left, TextView.class },
			{ R.layout.fos_decor_item_album, 0, LinearLayout.class },
			{ R.layout.fos_decor_item_theme, 0, LinearLayout.class },
			{ R.layout.fos_decor_item_wallpaper, 0, LinearLayout.class },
			{ R.layout.fos_common_icon_item_s, 0, ViewGroup.class },
			{ R.layout.fos_image_review_item, 0, ViewGroup.class },
			{ R.layout.fos_diy_activity, R.id.content, ViewGroup.class },
			{ R.layout.fos_diy_activity, R.id.main_bottom, RelativeLayout.class },
			{ R.layout.fos_wallpaper_slider, R.id.sv_container, RelativeLayout.class },
			{ R.layout.fos_decor_task_theme, R.id.select, Spinner.class } };

	/**
	 * Robolectric's application, the context for every inflation and resource lookup here.
	 */
	Application app = RuntimeEnvironment.getApplication();

	View inflate(int layout) {
		// The inflater takes the application as its context, not an activity, so theme attributes
		// resolve against the application's theme.
		LayoutInflater inflater = LayoutInflater.from(app);
		if (TITLED.contains(layout)) {
			// With a parent given, inflate attaches the content to the title bar and returns the
			// bar, so callers get the bar's LinearLayout as root, not the content's own root.
			return inflater.inflate(layout, (ViewGroup) inflater.inflate(R.layout.comm_title_bar, null));
		}
		if (layout == R.layout.fos_wallpaper_slider) { // <merge> into the WallpaperSlider (a LinearLayout)
			// A merge layout needs a parent; the returned view is that new LinearLayout holding
			// the merged children.
			return inflater.inflate(layout, new LinearLayout(app));
		}
		// With no parent, the root's layout attributes have nothing to resolve against, and a
		// merge root would throw.
		return inflater.inflate(layout, null);
	}

	@Test
	public void everyLayoutInflates() {
		List<String> failures = new ArrayList<String>();
		for (int layout : LAYOUTS) {
			try {
				inflate(layout);
			} catch (RuntimeException e) {
				// Records each failure as the layout's entry name, a colon and the exception, then
				// goes on to the next layout.
				failures.add(app.getResources().getResourceEntryName(layout) + ": " + e);
			}
		}
		// Comparing with an empty list puts every failure into one assertion message instead of
		// stopping at the first.
		assertEquals(new ArrayList<String>(), failures);
	}

	@Test
	public void lookedUpViewsHaveTheClassesTheCodeCastsThemToAndTheirNesting() {
		// Each row inflates its layout afresh, so rows that share a layout do not see each other's
		// views.
		for (Object[] c : CASTS) {
			View root = inflate((Integer) c[0]);
			// findViewById returns null for an id the layout lacks, and isInstance(null) is false,
			// so a missing view fails with is null in the message.
			View v = (Integer) c[1] == 0 ? root : root.findViewById((Integer) c[1]);
			Resources r = app.getResources();
			// The message reads, e.g., fos_decor_main/tabpager is, followed by the view found.
			assertTrue(r.getResourceEntryName((Integer) c[0]) + "/" + ((Integer) c[1] == 0 ? "root" : r.getResourceEntryName((Integer) c[1]))
					+ " is " + v, ((Class<?>) c[2]).isInstance(v));
		}
		// The like-count bubble's LayoutParams are cast to RelativeLayout.LayoutParams.
		for (int layout : new int[] { R.layout.fos_decor_main_detail, R.layout.fos_decor_main_detail_wallpaper }) {
			// getParent is the direct parent, so wrapping the bubble in any other group fails this
			// even if a RelativeLayout sits higher up.
			assertTrue(inflate(layout).findViewById(R.id.detail_dingcount).getParent() instanceof RelativeLayout);
		}
		// The empty view is added to the list's parent.
		assertTrue(inflate(R.layout.personal_center_friend).findViewById(R.id.listView_friend).getParent() != null);
		// A layout inflated without a parent returns a root whose parent is null, so a null here
		// would mean the list is the root itself.
		assertTrue(inflate(R.layout.personal_center_message).findViewById(R.id.listView_message).getParent() != null);
		// Bottom tabs: child 0 the icon, child 1 the label.
		View diy = inflate(R.layout.fos_diy_activity);
		for (int id : new int[] { R.id.b_wallpaper, R.id.b_icon, R.id.b_weather, R.id.b_color, R.id.b_package }) {
			// The cast throws if a tab is not a LinearLayout, which fails the test with a
			// ClassCastException.
			assertTrue(((LinearLayout) diy.findViewById(id)).getChildAt(1) instanceof TextView);
		}
		// Each header / field container holds its own title and count / input.
		View moban = inflate(R.layout.fos_decor_moban);
		for (int id : new int[] { R.id.cut0, R.id.cut1 }) {
			View cut = moban.findViewById(id);
			// findViewById on a container searches only that container and its descendants, so
			// cut0 and cut1 must each hold their own pair.
			assertTrue(cut.findViewById(R.id.cut_title) instanceof TextView && cut.findViewById(R.id.cut_count) instanceof TextView);
		}
		int[][] fields = { { R.layout.im_find, 2 }, { R.layout.im_login, 2 }, { R.layout.im_change_password, 3 },
				{ R.layout.im_regirster, 4 } };
		// Ids of the field boxes in order; a layout with n boxes uses the first n.
		int[] p = { R.id.p_0, R.id.p_1, R.id.p_2, R.id.p_3 };
		for (int[] f : fields) {
			View root = inflate(f[0]);
			for (int i = 0; i < f[1]; i++) {
				// These layouts are in TITLED, so the search starts from the title bar and reaches
				// the content inside it; a missing box throws a NullPointerException on the next
				// line.
				View box = root.findViewById(p[i]);
				assertTrue(box.findViewById(R.id.title) instanceof TextView && box.findViewById(R.id.input) instanceof EditText);
			}
		}
		// The code sets no adapter on the theme-list Spinner: positions 0-3 come from the XML.
		assertEquals(4, ((Spinner) inflate(R.layout.fos_decor_task_theme).findViewById(R.id.select)).getCount());
	}

	@Test
	public void valuesFitWhatTheCodePassesAndIndexes() {
		Resources r = app.getResources();
		// Format strings use every argument their callers pass.
		assertEquals("Have a look at the theme T: U", r.getString(R.string.decor_share_content, "T", "U"));
		// The patterns also require the arguments in the order the caller passes them, e.g. red
		// before S.
		assertTrue(r.getString(R.string.decor_seach_title1, "red", "S").matches(".*red.*S.*"));
		assertTrue(String.format(r.getString(R.string.example_sold), 3, 7).matches(".*3.*7.*"));
		assertTrue(r.getString(R.string.mood_comment_empty, 12).contains("12"));
		// Looked up by name with getIdentifier rather than a field; each of the four arguments
		// must appear in the result.
		String desc = String.format(r.getString(r.getIdentifier("DownloadProcessDesc", "string", app.getPackageName())),
				"F", "2 MB", "1 MB", "50%");
		assertTrue(desc, desc.contains("F") && desc.contains("2 MB") && desc.contains("1 MB") && desc.contains("50%"));
		// The introduction is restyled up to char 85 and its "lianjie" link opens the coins page.
		Spanned intro = Html.fromHtml(r.getString(R.string.task_introduction));
		assertTrue(intro.length() >= 85);
		// Indexing [0] throws if the text has no link, and the first link's URL must be exactly
		// lianjie.
		assertEquals("lianjie", intro.getSpans(0, intro.length(), URLSpan.class)[0].getURL());
		// Arrays the code indexes.
		Object[][] sizes = { { R.array.decor_main_titles, 6 },
				{ R.array.decor_task_main, 5 }, { R.array.new_task_app_level, 5 }, { R.array.mine_funtion_1, 4 },
				{ R.array.mine_funtion_1_other, 3 }, { R.array.mine_funtion_2, 2 }, { R.array.ex_ar_decor_serch, 10 },
				{ R.array.setting_functions, 6 }, { R.array.im_sex, 2 }, { R.array.earn_exchange_tabs, 2 } };
		// Each number is a minimum: an array may be longer but not shorter, e.g. decor_main_titles
		// needs at least 6 entries.
		for (Object[] s : sizes) {
			assertTrue(r.getResourceEntryName((Integer) s[0]), r.getStringArray((Integer) s[0]).length >= (Integer) s[1]);
		}
		assertEquals(6, r.getStringArray(R.array.decor_main_tabs).length); // one page per tab, pages 0-5
		// An upper bound, e.g. 11 types would fail here.
		assertTrue(r.getStringArray(R.array.decor_theme_types).length <= 10); // one icon each
		assertTrue(!Arrays.toString(r.getStringArray(R.array.ex_ar_decor_serch)).contains(":")); // split on ':'
		assertTrue(r.getStringArray(R.array.decor_wallpaper_types).length <= 12);
		// Theme / wallpaper pages: search and new/hot only in English, plus the album page otherwise.
		assertEquals(4, r.getStringArray(R.array.decor_theme_content_tabs).length);
		assertEquals(2, r.getStringArray(R.array.decor_wallpaper_content_tabs).length);
		// After switching the qualifiers to zh the resources are fetched again; the Chinese arrays
		// each hold one more tab, 5 and 3.
		RuntimeEnvironment.setQualifiers("zh");
		r = app.getResources();
		assertEquals(5, r.getStringArray(R.array.decor_theme_content_tabs).length);
		assertEquals(3, r.getStringArray(R.array.decor_wallpaper_content_tabs).length);
		// Divisors and bitmap sizes.
		for (int d : new int[] { R.dimen.decor_wallpaper_item_width, R.dimen.decor_theme_item_width,
				R.dimen.decor_album_item_width, R.dimen.decor_hotalbum_item_width, R.dimen.decor_font_item_width,
				R.dimen.comm_user_head_size }) {
			// getDimensionPixelSize rounds but keeps any nonzero size at one pixel or more, so
			// this fails only on a zero or negative size.
			assertTrue(r.getResourceEntryName(d), r.getDimensionPixelSize(d) > 0);
		}
		// Drawables decoded to bitmaps (or cast to BitmapDrawable) are PNGs.
		for (String name : new String[] { "notify_icon", "fos_dc_none", "fos_dt_default_header", "fos_dt_member4",
				"fos_decor_jdfg", "fos_default_wallpaper", "btn_web_go", "fos_dc_tabs5_p", "fos_dc_fl14" }) {
			// decodeResource gives null for a drawable that is not a bitmap, such as an XML shape
			// or selector, and that fails here.
			assertTrue(name, BitmapFactory.decodeResource(r, r.getIdentifier(name, "drawable", app.getPackageName())) != null);
		}
	}
}
