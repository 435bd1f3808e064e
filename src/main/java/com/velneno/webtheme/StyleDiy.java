/*
 * A fragment that shows the theme DIY web page in a custom web view, with bottom tabs, a select
 * popup and a top menu popup driving it, plus a flow for uploading a cropped wallpaper image. Tab
 * and popup clicks reach dispatchMenuClick or showPage, which run JavaScript in the page and
 * update the tab highlights. The upload path goes from showUploadDialog to a result with
 * requestPick, then the crop activity, then onCropped, which processes uploadFile and posts it.
 * Every step of that path reads and writes the single uploadFile. onCreate must run before
 * onCreateView, because the view setup inflates from the decorCenter that onCreate assigns.
 */
package com.velneno.webtheme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.R;
import com.miraria.control.DefaultWebListener;
import com.miraria.control.view4;
import com.miraria.mobiletool.DeviceUtil;
import com.miraria.mobiletool.HttpHelper;
import com.miraria.mobiletool.Setting;
import com.miraria.mobiletool.UrlConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StyleDiy extends BaseFragment {
	/**
	 * Request codes told apart in onActivityResult: a pick result starts a crop, and a crop result
	 * triggers the upload.
	 */
	public static int requestPick = 2;
	public static int requestCrop = 3;
	view4 webView;
	ViewGroup contentView;
	private View.OnClickListener dialogClickListener = new DiyDialogClickListener(this);

	boolean flagZ = false;
	boolean flagA=false;
	public StyleDiy() {
	}

	public StyleDiy(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * Right top icon returned by getRightIconRes; onMenuClick sets it to 0 for position 5 and back
	 * to the menu icon otherwise.
	 */
	private int menuIconRes = R.drawable.fos_dc_menu;
	
	public void showUploadDialog() {
		// The dialog is built once and reused; later calls only show it again.
		if (uploadDialog == null) {

			View dlgView = View.inflate(context,
					R.layout.bs_centre_dialog_view_new, null);
			View flcomm_camera1 = dlgView.findViewById(R.id.flcomm_camera1);
			View flcomm_photo1 = dlgView.findViewById(R.id.flcomm_photo1);

			flcomm_photo1.setOnClickListener(dialogClickListener);
			flcomm_camera1.setOnClickListener(dialogClickListener);

			uploadDialog = new Dialog(context, R.style.UploadAlertDialog);

			uploadDialog.setContentView(dlgView);
			uploadDialog.setCanceledOnTouchOutside(true);

			Window dialogWindow = uploadDialog.getWindow();
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		uploadDialog.show();

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, or that carry other request codes, go only to super.
		if (requestCode == requestCrop && resultCode == Activity.RESULT_OK) {
			onCropped();
		} else if (requestCode == requestPick && resultCode == Activity.RESULT_OK) {
			// The picked image is expected at uploadFile, and the crop reads from and writes to
			// that same file.
			startActivityForResult(buildCropIntent(Uri.fromFile(uploadFile)),
					requestCrop);
		}
	}

	/**
	 * A null Uri yields a content picker instead of a crop. Either way, the extras ask for a 4:3
	 * crop scaled to 1600x1200 and saved as JPEG into uploadFile.
	 */
	private Intent buildCropIntent(Uri pic_uri) {
		Intent intent = new Intent();
		if (pic_uri == null) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(pic_uri, "image/*");
		}

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 1600);
		intent.putExtra("outputY", 1200);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(uploadFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	private void onCropped() {
		// A crop that left no file uploads nothing.
		if (uploadFile.exists()) {
			Setting.processImage(uploadFile);
			uploadWallpaper();
		}
	}

	private void uploadWallpaper() {
		HttpHelper.post(context,
				UrlConstants.UPLOAD_WALLPAPER,
				buildUploadParams(), String.class, true, new UploadCallback(this));
	}

	/**
	 * 打包上传参数
	 * 
	 * @return 上传参数
	 */
	public Map<String, ?> buildUploadParams() {
		// The image goes under the single key File, which HttpHelper.post receives as its
		// parameter map.
		Map<String, File> params = new HashMap<String, File>();
		params.put("File", uploadFile);
		return params;
	}
	RelativeLayout mainBottom;
	Handler messageHandler = new DiyMessageHandler(this);
	Handler uiHandler = new DiyUiHandler(this);

	/**
	 * Static, so every instance shares the pad flag set in the latest onCreateView.
	 */
	static boolean isPadMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_diy_activity, null);
		contentView = (ViewGroup) view.findViewById(R.id.content);
		mainBottom1 =(LinearLayout) view.findViewById(R.id.main_bottom1);

		// Runs before initWebView, which binds the tab clicks through query.
		initQuery(view);

		mainBottom = (RelativeLayout) view.findViewById(R.id.main_bottom);

		isPadMode = DeviceUtil.isPad();

		wallpaperTab = (LinearLayout) view.findViewById(R.id.b_wallpaper);//壁纸
		iconTab = (LinearLayout) view.findViewById(R.id.b_icon);//图标
		weatherTab = (LinearLayout) view.findViewById(R.id.b_weather);//天气

		colorTab = (LinearLayout) view.findViewById(R.id.b_color);
		packageTab = (LinearLayout) view.findViewById(R.id.b_package);

		updateTabVisibility();

		initSelectPopup();
		initWebView();

		return view;
	}

	/**
	 * Pads show the color tab and hide the weather tab; phones do the reverse. initWebView binds
	 * the color tab's click only on pads.
	 */
	final void updateTabVisibility() {
		if (isPadMode) {
			weatherTab.setVisibility(View.GONE);
			colorTab.setVisibility(View.VISIBLE);
		}
		else{
			weatherTab.setVisibility(View.VISIBLE);
			colorTab.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a DecorCenter, or this cast throws ClassCastException.
		decorCenter = (DecorCenter) context;
		resources2 = getResources();
		// One fixed file in Setting.imageDir, reused by every pick, crop and upload.
		uploadFile = new File(Setting.imageDir,
				"upload_wallpaper.jpg");
	}
	@Override
	public boolean handleBack() {
		// Returning true marks the back press as handled here.
		closeDiy();
		return true;
	}

	@Override
	public void onRightClick() {
		showMenuPopup();
	}

	@Override
	public void onLeftClick() {
		try {
			closeDiy();
		}
		catch (Exception e)
		{

		}
	}

	 /**
	  * Returns to page 0 and shows the bottom bar again, which onShown hides.
	  */
	 private void closeDiy() {
		 if (decorCenter != null) {
			decorCenter.selectPage(0);
			decorCenter.setBottomVisibility(View.VISIBLE);
			decorCenter.refreshTopButtons();
		}
	 }

	DecorCenter decorCenter;
	private View selectView;
	LinearLayout wallpaperTab;
	LinearLayout iconTab;
	LinearLayout weatherTab;

	LinearLayout colorTab;
	LinearLayout packageTab;

    File uploadFile;
	Dialog uploadDialog;
	Resources resources2;

	void initWebView() {
		webView = new view4(context, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0), "");

		webView.settings.setBlockNetworkImage(false);

		contentView.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));



		webView.setWebListener(new WebViewCallback(this, new DefaultWebListener()));
	    // The page reaches the JsBridge object as window.local_obj; the position 5 script in
	    // dispatchMenuClick calls showSource on it.
	    webView.browser.addJavascriptInterface(new JsBridge(), "local_obj");


		query.id(wallpaperTab).clicked(
				new WallpaperClickListener2(this));

		query.id(iconTab).clicked(
				new IconClickListener(this));

		query.id(weatherTab).clicked(
				new WeatherClickListener(this));

		if (isPadMode) {
			query.id(colorTab).clicked(new ColorClickListener(this));
		}

		query.id(packageTab).clicked(new PackageClickListener(this));

		// refreshPage loads the index page and reads xpItem, so initSelectPopup must already have
		// run, as onCreateView ensures.
		refreshPage();
		if(decorCenter!=null)
			decorCenter.refreshTopButtons();
	}

	@Override
	public int getRightIconRes(){
		return menuIconRes;
	}

	@Override
	public int getLeftIconRes() {
		return R.drawable.fos_dc_back;
	}


	 void updateXpItem(){
	 	// xp_item in the select popup is shown only on pads.
	 	if (!isPadMode) {
	 		xpItem.setVisibility(View.GONE);
	 	}
	 	else{
	 		xpItem.setVisibility(View.VISIBLE);
		}
	 }

	void onMenuClick(View v, int position) {

		// Position 5 clears the right icon to 0; refreshTopButtons then redraws the title buttons
		// from getRightIconRes.
		if(position==5){

			menuIconRes =0;
		}else{
			menuIconRes =R.drawable.fos_dc_menu;
		}
		decorCenter.refreshTopButtons();

		dispatchMenuClick(v, position, true);

	}
	void dispatchMenuClick(View v, int position, boolean asButtonClick) {
		// Clicks do nothing until menuReady is true; it starts false.
		if (menuReady == false)
			return;
		// Only button clicks switch the web page; with asButtonClick false, only the tab
		// highlights change.
		if (asButtonClick) {
			showPage(position);
		}

		
		resetTabs();
		// Position 5 runs showSource on local_obj with the page's own variables j, t and
		// startmenuFlag and highlights no tab. Any other position needs v to be a tab
		// LinearLayout.
		if(position==5){
			//位置5时通过js脚本触发一次showSource
			webView.browser.loadUrl("javascript:window.local_obj.showSource(j,t,startmenuFlag);");
		}else{
			setTabSelected((LinearLayout)v, true);
		}
	}
	/**
	 * 通过index调用js显示对应的子页面，并关闭选择弹窗
	 * @param index
	 */
	void showPage(int index) {
		// For index 2 this loads javascript:ShowIframe('2'), and the page shows that sub-page.
		webView.browser.loadUrl("javascript:ShowIframe('" + index + "')");
		if (selectPopup.isShowing()) {
			try {
				selectPopup.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 重置底层tab按钮选中状态，将各个按钮设为初始状态
	 */
	void resetTabs() {
		setTabSelected(wallpaperTab, false);
		setTabSelected(iconTab, false);
		setTabSelected(weatherTab, false);
		setTabSelected(colorTab, false);
		setTabSelected(packageTab, false);
	}

	/**
	 * 加载DIY首页并选中壁纸tab
	 */
	void showWallpaperPage() {
		query.id(R.id.diy).visible();
		// For a phone user who is not logged in, the path is
		// /ThemeDIY/MobileIndex.aspx?needlogin=true&isAndroid=true. A logged-in user's path drops
		// needlogin, and pads send isAndroid=false.
		webView.loadPage((Setting.getFullUrl(context,
				"/ThemeDIY/MobileIndex.aspx?" + (Setting.isLogin(context) ? "" : "needlogin=true&")
						+ "isAndroid=" + !isPadMode)));
		resetTabs();
		setTabSelected(wallpaperTab, true);
		updateXpItem();
		if(decorCenter!=null)
			decorCenter.refreshTopButtons();
	}

	/**
	 * @param tab 选择的tab 按钮
	 * @param b   是否是选中状态
	 */
	void setTabSelected(LinearLayout tab, boolean b) {
		// Each tab must hold its icon view at child 0 and a TextView at child 1, or the cast
		// fails. Selected tabs get white text and the others 0xff666666 gray, and the icon swaps
		// to its pressed or plain drawable by tab id.
		tab.setSelected(b);
		TextView tv = (TextView) tab.getChildAt(1);
		View img = tab.getChildAt(0);
		if (b) {
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setTextColor(0xff666666);
		}
		if (tab.getId() == R.id.b_wallpaper) {
			if (b) {
				img.setBackgroundResource(R.drawable.fos_diy_wallpaper_pressed);
			} else {
				img.setBackgroundResource(R.drawable.fos_diy_wallpaper);
			}
		} else if (tab.getId() == R.id.b_icon) {
			if (b) {
				img.setBackgroundResource(R.drawable.fos_diy_icon_pressed);
			} else {
				img.setBackgroundResource(R.drawable.fos_diy_icon);
			}
		} else if (tab.getId() == R.id.b_weather) {
			if (b) {
				img.setBackgroundResource(R.drawable.fos_diy_weather_pressed);
			} else {
				tab.getChildAt(0).setBackgroundResource(
						R.drawable.fos_diy_weather);
			}
		}
		else if (tab.getId() == R.id.b_color) {
			if (b) {
				img.setBackgroundResource(R.drawable.fos_diy_plug_pressed);
			} else {
				img.setBackgroundResource(R.drawable.fos_diy_plug);
			}
		} else if (tab.getId() == R.id.b_package) {

			if (b) {
				img.setBackgroundResource(R.drawable.fos_diy_package_pressed);
			} else {
				tab.getChildAt(0).setBackgroundResource(
						R.drawable.fos_diy_package);
			}
		}
	}

	void refreshPage() {
		showWallpaperPage();
		updateXpItem();
	}


	/**
	 * 隐藏底部栏
	 */
	@Override
	void onShown() {
		super.onShown();

		// The bottom bar stays hidden while this page shows; closeDiy makes it visible again.
		if (decorCenter != null)
			decorCenter.setBottomVisibility(View.GONE);
	}

	PopupWindow selectPopup;
	boolean menuReady = false;

	View xpItem;

	LinearLayout mainBottom1;
	/**
	 * 显示menu菜单
	 */
	void showMenuPopup() {
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null) {
				// A new popup is built on each call, with view_1 and view_2 bound, and it is
				// anchored below decorCenter.titleRight, offset 10 pixels each way.
				View view = inflater.inflate(R.layout.fos_diy_menu, null);
				if (view != null) {
					AQuery menuQuery = new AQuery(view);

					final PopupWindow mPopup = new PopupWindow(view,
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					menuQuery.id(R.id.view_1).clicked(new MenuPhotoClickListener(this,mPopup));

					menuQuery.id(R.id.view_2).clicked(new MenuShareClickListener(this,mPopup));


					BitmapDrawable bitmapDrawable = new BitmapDrawable();
					mPopup.setFocusable(true);
					mPopup.setOutsideTouchable(true);
					// Focus, outside touchability and a background together let a tap outside the
					// popup or a back press dismiss it.
					mPopup.setBackgroundDrawable(bitmapDrawable);
					try {
						mPopup.showAsDropDown(decorCenter.titleRight, 10, 10);
					} catch (Exception e) {
					}

				}
			}
		}
	}

	void initSelectPopup() {
		selectView = LayoutInflater.from(decorCenter).inflate(
				R.layout.fos_diy_select, null);
		AQuery selectQuery = new AQuery(selectView);

		xpItem = selectView.findViewById(R.id.xp_item);

		selectQuery.id(R.id.sel_0).clicked(new SelectClickListener0(this));

		// sel_1 and sel_6 are hidden; the other five items get click listeners.
		selectQuery.id(R.id.sel_1).gone();

		selectQuery.id(R.id.sel_2).clicked(new SelectClickListener2(this));

		selectQuery.id(R.id.sel_3).clicked(new SelectClickListener3(this));


		selectQuery.id(R.id.sel_4).clicked(new SelectClickListener4(this));

		selectQuery.id(R.id.sel_5).clicked(new SelectClickListener5(this));


		selectQuery.id(R.id.sel_6).gone();

		PopupWindow popup = new PopupWindow(selectView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Kept so that showPage can dismiss it after a choice.
		selectPopup = popup;

		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(bitmapDrawable);
	}

	// 注册给网页的本地对象 local_obj
    public final class JsBridge {
    }
}
