/*
 * Hosts the theme DIY editor inside DecorCenter. A WebControl loads the ThemeDIY page, and the
 * bottom tab buttons drive it by running JavaScript such as ShowIframe; the page calls back
 * through the local_obj bridge. Tab clicks and the page's showSource callback both end in
 * resetSelect and setSelected, which move the highlight to a single tab. The review flow runs from
 * the title's right button through getReview, showReview and a two-second poll that keeps asking
 * the page for reviewUrl until goReview receives it and opens ImageReview. isLoaded blocks tab and
 * review actions until the page first reports a URL change.
 */
package com.ixrinix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.control.CommonDialog;
import com.miraria.control.EventPool;
import com.miraria.control.WebControl;
import com.miraria.data.ActivityData;
import com.miraria.mobiletool.SystemInfo;

import java.util.ArrayList;

public class StyleDiy extends BaseFragment {
	ProgressDialog progressDialog;
	/**
	 * Copied from center.isWindowsStyle() in init; it decides whether the plug button gets a click
	 * handler, whether the XP preview entry is shown, and whether showSource may answer with the
	 * start-menu case.
	 */
	boolean isWindows;
	private DecorCenter center;
	ViewGroup content;
	Context context;
	Resources resources;
	LinearLayout wallpaperButton, iconButton, weatherButton, plugButton, packageButton;
	View xp_item;
	PopupWindow popMenu;
	private View popView;
	WebControl wc;
	ActivityData data;
	/**
	 * Set by the first URL-change event from the WebControl and never cleared; setSelect and
	 * titleRightOnClick do nothing while it is false.
	 */
	boolean isLoaded = false;
	/**
	 * Guards showReview so a second review request cannot start another poll and progress dialog
	 * while one is running; the poll's end or goReview clears it.
	 */
	boolean isGetingReviewUrl = false;
	/**
	 * Set by goReview to end the poll early; showReview resets it before each new poll.
	 */
	boolean isStop = false;
	RelativeLayout bottom;
	private LinearLayout buttonContent;
	/**
	 * Receives the tab choice made by showSource: what 1 selects wallpaper, 2 and 8 both select
	 * the icon tab, and any other value, 5 in practice, selects package.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			resetSelect();
			if (msg.what == 1)
				setSelected(wallpaperButton, true);
			else if (msg.what == 2)
				setSelected(iconButton, true);
			else if (msg.what == 8)
				setSelected(iconButton, true);
			else
				setSelected(packageButton, true);
		}
	};

	/**
	 * what 0 asks the page to hand reviewUrl back through goReview; what 1 carries the list built
	 * by goReview and opens ImageReview with it.
	 */
	Handler reviewHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0)
				wc.wv.loadUrl("javascript:window.local_obj.goReview(reviewUrl);");
			else if (msg.what == 1) {
				ArrayList<ActivityData> data = (ArrayList<ActivityData>) msg.obj;
				ImageReview.go_Activity(getActivity(), data);
			}
		}
	};

	public StyleDiy() {
	}

	public StyleDiy(FragmentManager fm) {
		super(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_diy_activity, null);
		content = (ViewGroup) view.findViewById(R.id.content);
		buttonContent = (LinearLayout) view.findViewById(R.id.main_bottom1);
		initAQuery(view);
		bottom = (RelativeLayout) view.findViewById(R.id.main_bottom);
		wallpaperButton = (LinearLayout) view.findViewById(R.id.b_wallpaper);
		iconButton = (LinearLayout) view.findViewById(R.id.b_icon);
		weatherButton = (LinearLayout) view.findViewById(R.id.b_weather);
		plugButton = (LinearLayout) view.findViewById(R.id.b_color);
		packageButton = (LinearLayout) view.findViewById(R.id.b_package);
		// Windows style hides the weather tab and keeps the plug tab; any other style shows
		// weather and hides plug.
		if (SystemInfo.isWindowsStyleToDecorCenter()) {
			weatherButton.setVisibility(View.GONE);
		}
		else {
			weatherButton.setVisibility(View.VISIBLE);
			plugButton.setVisibility(View.GONE);
		}

		// initPopMenu must run before init, because init ends in showDiy, which calls showXPItem
		// on xp_item, and loadFrame reads popMenu.
		initPopMenu();
		init();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		resources = getResources();
		// onCreate runs before onCreateView, so center, context and resources are ready when init
		// and initPopMenu use them; the hosting activity must be a DecorCenter or this cast
		// throws.
		center = (DecorCenter) getActivity();
	}

	@Override
	public boolean backPressed() {
		// Returning true consumes the back press; the fragment goes back to DecorCenter page 0
		// instead of leaving.
		exitDiy();
		return true;
	}

	private void exitDiy() {
		center.setSelection(0);
		center.setTabContentVisibility(View.VISIBLE);
		center.changeTitleIcon();
	}

	void init() {
		isWindows = center.isWindowsStyle();
		wc = new WebControl(this.getActivity(),
				new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.FILL_PARENT,
						AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0), "");
		wc.ws.setBlockNetworkImage(false);
		content.addView(wc, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		// The first URL change marks the page as usable and hides the progress view.
		wc.setOnUrlChangedListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				isLoaded = true;
				aq.id(R.id.progress).gone();
			}
		});
		// Exposes InJavaScriptLocalObj to the page as window.local_obj; the JavaScript that this
		// class injects calls back through that name.
		wc.wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

		aq.id(wallpaperButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(v, 1);
			}
		});
		aq.id(iconButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(v, 2);
			}
		});
		aq.id(weatherButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(v, 3);
			}
		});

		// The plug tab opens frame 6 at once without marking the page as loaded, then shows the
		// preview popup only after the page has loaded.
		if (isWindows)
			aq.id(plugButton).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelect(v, 4, false);
					loadFrame(6);
					if (isLoaded && popMenu != null) {
						int location = mContext.getResources()
								.getDimensionPixelSize(
										R.dimen.decor_diy_pop_location_y);
						// The popup is centred on the screen and shifted right by an eighth of the
						// button row; with a 720 px row that is 90 px.
						popMenu.showAtLocation(plugButton, Gravity.CENTER,
								(buttonContent.getWidth() / 8), location);
						showXPItem();
					}
				}
			});
		aq.id(packageButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(v, 5);
			}
		});
		showDiy(false);

		center.changeTitleIcon();
	}

	@Override
	public int getTitleRightResources() {
		return R.drawable.fos_diy_review;
	}

	@Override
	public int getTitleLeftResources() {
		return R.drawable.fos_dc_back;
	}

	@Override
	public void titleRightOnClick() {
		// j and t are variables of the page; it passes them to getReview, which decides between a
		// warning dialog and the review poll.
		if (isLoaded)
			wc.wv.loadUrl("javascript:window.local_obj.getReview(j,t);");
	}

	@Override
	public void titleLeftOnClick() {
		try {
			exitDiy();
		} catch (Exception e) {
		}

	}

	/**
	 * 显示XP风格预览的入口
	 */
	void showXPItem() {
		if (!isWindows)
			xp_item.setVisibility(View.GONE);
		else
			xp_item.setVisibility(View.VISIBLE);
	}

	void setSelect(View view, int type) {
		setSelect(view, type, true);
	}

	void setSelect(View view, int type, boolean isLoadFrame) {

		if (isLoaded) {
			// The plug tab passes false here because its own handler calls loadFrame(6) itself.
			if (isLoadFrame)
				loadFrame(type);
			resetSelect();
			// The package tab does not highlight itself: the page answers through showSource, and
			// mHandler then highlights whichever tab the page's flags point to.
			if (type == 5)
				wc.wv.loadUrl("javascript:window.local_obj.showSource(j,t,startmenuFlag);");
			else
				setSelected((LinearLayout) view, true);
		}
	}

	void loadFrame(int type) {
		// For type 3 the WebView runs javascript:ShowIframe('3'); any open preview popup is closed
		// afterwards.
		wc.wv.loadUrl("javascript:ShowIframe('" + type + "')");
		if (popMenu.isShowing())
			popMenu.dismiss();
	}

	void resetSelect() {
		setSelected(wallpaperButton, false);
		setSelected(iconButton, false);
		setSelected(weatherButton, false);
		setSelected(plugButton, false);
		setSelected(packageButton, false);
	}

	void make() {
		aq.id(R.id.diy).visible();
		// The query string depends on login and style: a user who is not logged in and does not
		// use the Windows style gets /ThemeDIY/MobileIndex.aspx?needlogin=true&isAndroid=true.
		wc.VisitUrl(Setting.GetUrl(
				this.getActivity(),
				"/ThemeDIY/MobileIndex.aspx?"
						+ (!Setting.isLogined(mContext) ? "needlogin=true&"
								: "") + "isAndroid="
						+ (!SystemInfo.isWindowsStyleToDecorCenter())));

		// A fresh page always starts with the wallpaper tab highlighted.
		resetSelect();
		setSelected(wallpaperButton, true);
		showXPItem();
		center.changeTitleIcon();
	}

	/**
	 * Expects each tab to be a LinearLayout whose child 0 is the icon view and child 1 a TextView;
	 * the id picks the icon, and the text turns white when selected or grey 0xff666666 otherwise.
	 */
	void setSelected(LinearLayout ll, boolean b) {
		ll.setSelected(b);
		TextView tv = (TextView) ll.getChildAt(1);
		View view = ll.getChildAt(0);
		if (b)
			tv.setTextColor(Color.WHITE);
		else
			tv.setTextColor(0xff666666);
		switch (ll.getId()) {
		case R.id.b_wallpaper:
			if (b)
				view.setBackgroundResource(R.drawable.fos_diy_wallpaper_pressed);
			else
				view.setBackgroundResource(R.drawable.fos_diy_wallpaper);
			break;
		case R.id.b_icon:
			if (b)
				view.setBackgroundResource(R.drawable.fos_diy_icon_pressed);
			else
				view.setBackgroundResource(R.drawable.fos_diy_icon);
			break;
		case R.id.b_weather:
			if (b)
				view.setBackgroundResource(R.drawable.fos_diy_weather_pressed);
			else
				ll.getChildAt(0).setBackgroundResource(
						R.drawable.fos_diy_weather);
			break;
		case R.id.b_color:
			if (b)
				view.setBackgroundResource(R.drawable.fos_diy_plug_pressed);
			else
				view.setBackgroundResource(R.drawable.fos_diy_plug);
			break;
		case R.id.b_package:
			if (b)
				view.setBackgroundResource(R.drawable.fos_diy_package_pressed);
			else
				ll.getChildAt(0).setBackgroundResource(
						R.drawable.fos_diy_package);
			break;
		default:
			break;
		}
	}

	void showDiy(boolean isEdit) {
		make();
		showXPItem();
	}

	public final class InJavaScriptLocalObj {

		@JavascriptInterface
		public boolean showSource(String iFlag, String wFlag, String startmenuFlag) {
			boolean showDiylFlag = false;
			if (iFlag != null && wFlag != null && startmenuFlag != null) {
				boolean isToW = wFlag.trim().equals("0");
				boolean isToI = iFlag.trim().equals("0");
				boolean isToStartmenu = startmenuFlag.trim().equals("0");
				Message message = new Message();
				if (isToW) {
					message.what = 1;
				} else if (isToI) {
					message.what = 2;
				} else if (isToStartmenu && isWindows) {
					message.what = 8;
				} else {
					showDiylFlag = true;
					message.what = 5;
				}
				mHandler.sendMessage(message);
			}

			return showDiylFlag;
		}

		@JavascriptInterface
		public void getReview(final String iFlag, final String wFlag) {
			// The page calls in on the bridge's thread; the dialogs, the WebView and the poll's
			// Handler need the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showReview(iFlag, wFlag);
				}
			});
		}

		void showReview(String iFlag, String wFlag) {
			// A flag of "0" for wallpaper or icon shows a warning dialog instead of starting the
			// review poll.
			boolean isToW = wFlag.trim().equals("0");
			boolean isToI = iFlag.trim().equals("0");
			if (isToW || isToI) {
				new CommonDialog(StyleDiy.this.getActivity())
						.setTitle(
								Setting.GetText(StyleDiy.this.getActivity(),
										"Tips"))
						.setMessage(
								context.getString(R.string.ex_stylediy_exception))
						.setPositiveButton(
								Setting.GetText(StyleDiy.this.getActivity(),
										"Confirm"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								})
						.setNegativeButton(
								Setting.GetText(StyleDiy.this.getActivity(),
										"Cancel"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								})
						.show();
			} else {
				if (!isGetingReviewUrl) {
					isGetingReviewUrl = true;
					isStop = false;
					// Passes the screen size so the page can prepare a review URL for this
					// display.
					wc.wv.loadUrl("javascript:ShowreviewUrl("
							+ Setting.ScreenWidth + ","
							+ Setting.ScreenHeight + ")");
					final Handler pollHandler = new Handler();
					progressDialog = ProgressDialog
							.show(StyleDiy.this.getActivity(),
									Setting.GetText(StyleDiy.this.getActivity(), "Tips"),
									resources
											.getString(R.string.diy_getreview_hint),
							true);
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
					// Each run first removes itself, so only one copy is pending. Runs come every
					// 2 seconds: i goes from 0 to 10 over ten runs, each sending message 0, and
					// the eleventh run, about 22 seconds in, closes the dialog and clears
					// isGetingReviewUrl unless goReview has stopped the poll first.
					Runnable getList = new Runnable() {
						int i = 0;
						@Override
						public void run() {
							pollHandler.removeCallbacks(this);
							if (i < 10 && !isStop) {
								i++;
								pollHandler.postDelayed(this, 2 * 1000);
								reviewHandler.sendEmptyMessage(0);
							} else {
								if (progressDialog != null)
									progressDialog.dismiss();
								isGetingReviewUrl = false;
							}
						}
					};
					pollHandler.postDelayed(getList, 2 * 1000);
				}
			}
		}

		@JavascriptInterface
		public void goReview(String url) {
			if (url == null || TextUtils.isEmpty(url))
				return;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			isStop = true;
			// Each ';'-separated part becomes the key of one ActivityData; "a;b" gives two
			// entries, in page order.
			String[] array = url.split(";");
			if (array != null && array.length > 0) {
				ArrayList<ActivityData> data = new ArrayList<ActivityData>();
				for (String str : array) {
					ActivityData d = new ActivityData();
					d.key = str;
					data.add(d);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data;
				// ImageReview.go_Activity is called through reviewHandler because this method is
				// invoked from the WebView's JavaScript bridge rather than from the UI thread.
				reviewHandler.sendMessage(msg);
			}
			// Cleared even when the URL produced no list, so the title button can start a new
			// review.
			isGetingReviewUrl = false;
		}

	}

	@Override
	void onFragmentResume() {
		super.onFragmentResume();
		// While this fragment is in front, DecorCenter's tab content stays hidden; exitDiy shows
		// it again.
		center.setTabContentVisibility(View.GONE);
	}

	/**
	 * Opens DecorCenter on its DIY page and passes data under the "data" extra; context must be
	 * able to start an activity.
	 */
	public static void go_Activity(Context context, ActivityData data) {
		Intent intent = new Intent();
		intent.putExtra("data", data);
		// StyleDiy is a fragment: the DIY page of DecorCenter (page 1) shows it.
		intent.putExtra("DECORCENTER_WHICH", 1);
		intent.setClass(context, DecorCenter.class);
		context.startActivity(intent);

	}

	/**
	 * 初始化预览的弹出框
	 */
	void initPopMenu() {
		popView = LayoutInflater.from(context).inflate(
				R.layout.fos_diy_select, null);
		AQuery aq = new AQuery(popView);
		xp_item = popView.findViewById(R.id.xp_item);

		// The popup's entries map to frames: sel_0 to 6, sel_2 to 7, sel_3 to 9, sel_4 to 10 and
		// sel_5 to 8; sel_1 and sel_6 are hidden. Choosing an entry removes the highlight from the
		// plug tab.
		aq.id(R.id.sel_0).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadFrame(6);
				setSelected(plugButton, false);
			}
		});
		aq.id(R.id.sel_1).gone();
		aq.id(R.id.sel_2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadFrame(7);
				setSelected(plugButton, false);
			}
		});
		aq.id(R.id.sel_3).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				loadFrame(9);
				setSelected(plugButton, false);
			}
		});
		aq.id(R.id.sel_4).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				loadFrame(10);
				setSelected(plugButton, false);
			};
		});
		aq.id(R.id.sel_5).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				loadFrame(8);
				setSelected(plugButton, false);
			}
		});
		aq.id(R.id.sel_6).gone();

		PopupWindow mPopupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Focusable with a background and outside touches enabled, so a tap outside the popup
		// closes it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		popMenu = mPopupWindow;
	}

}
