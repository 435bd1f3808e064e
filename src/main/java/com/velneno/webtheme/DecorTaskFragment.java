/*
 * Hosts a WebPanel that opens the server's task page for one action, with a zero-size VersionPanel
 * inside it that loads ProcessInstalledApp requests. onCreateView builds the panel and loads the
 * task page only when the panel could be created. The title bar's left and right buttons and back
 * handling go through the panel's history and reload. Each time the fragment is shown, the head of
 * Setting.pendingApps is sent through the version panel and removed. saveLogin copies a reply's
 * login fields into Setting's static state and stored settings.
 */
package com.velneno.webtheme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.miraria.R;
import com.miraria.control.ControlCallback;
import com.miraria.control.VersionPanel;
import com.miraria.control.WebPanel;
import com.miraria.mobiletool.Setting;

@SuppressLint("ValidFragment")
public class DecorTaskFragment extends BaseFragment {
	WebPanel webView;
	private VersionPanel versionChecker;

	/**
	 * Defaults to empty, and the constructor keeps that default on null, so the URL never carries
	 * the text "null".
	 */
	String task = "";

	public DecorTaskFragment() {
		super();
	}

	public DecorTaskFragment(FragmentManager sfm, String task) {
		super(sfm);
		if (task != null) {
			this.task = task;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null view means the WebPanel constructor threw, so no page load is attempted.
		View v = createWebView();
		if (v != null) {
			loadTask();
		}
		return v;
	}

	View createWebView() {
		try {
			webView = new WebPanel(context, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
					AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0), "");
		} catch (Exception err) {
			return null;
		}
		webView.browser.setWebListener(new TaskWebListener(this));
		webView.setLoadListener(new TaskLoadListener(this, new ControlCallback()));

		webView.setActionListener(new TaskActionListener(this, new ControlCallback()));

		versionChecker = new VersionPanel(context, Setting.getString(context, "CheckNewVersion"));
		versionChecker.setListener(new TaskVersionListener(this, new ControlCallback()));
		if (webView != null) {
			// Zero size keeps the version panel from showing; it is only used to load URLs.
			webView.addView(versionChecker, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		}
		return webView;
	}

	void loadTask() {
		// The action and the encoded device info are appended after the page URL that getPageUrl
		// returns for beginTask.aspx.
		final String url = Setting.getPageUrl(context, "beginTask.aspx") + "&action=" + task + "&info=" + Setting.encodeInfo(Setting.getDeviceInfo());
		webView.loadUrl(url);
	}

	// info has five "|"-separated parts: user, password, nick, paid flag, user level
	final void saveLogin(String info) {
		String[] infoList = info.split("\\|");
		// Any other part count leaves every login value unchanged.
		if (infoList.length == 5) {
			Setting.loginUser = infoList[0];
			Setting.loginPass = infoList[1];
			Setting.loginNick = infoList[2];
			Setting.saveString(context, "RemeberPass", "true");
			Setting.saveString(context, "LoginUser", com.miraria.mobiletool.ByteEncoder.encode(Setting.loginUser.getBytes()));
			Setting.saveString(context, "LoginPass", com.miraria.mobiletool.ByteEncoder.encode(Setting.loginPass.getBytes()));
			Setting.saveString(context, "LoginNick", com.miraria.mobiletool.ByteEncoder.encode(Setting.loginNick.getBytes()));
			// A paid value of 1 or more counts as paid: "0" gives false and "2" gives true.
			Setting.hasPayed = Setting.parseInt(infoList[3]) >= 1;
			Setting.saveBoolean(context, "hasPayed", Setting.hasPayed);
			Setting.saveString(context, "UserLevel", infoList[4]);
			Setting.userLevel = Setting.parseInt(infoList[4]);
			Setting.isLogin = true;
		}
	}

	/**
	 * Sends the app name and flag, each URL-encoded, through the version panel, then drops the
	 * queue head. Callers pass the item at index 0, so the removed entry is the one just sent.
	 */
	public void runInstall(String app) {
		String url = Setting.serverUrl + "Tools/ProcessInstalledApp.aspx?app="
				+ com.miraria.mobiletool.UrlUtil.encode(app)
				+ "&flag=" + com.miraria.mobiletool.UrlUtil.encode(Setting.getFlag(context));
		versionChecker.loadUrl(url);
		Setting.pendingApps.removeItem(0);
	}

	/**
	 * Runs only with a live web panel and a non-empty queue, and sends one app per call.
	 */
	private void processPendingApp() {
		if (webView != null) {
			if (Setting.pendingApps.size() > 0) {
				String app = (String) Setting.pendingApps.getItem(0);
				runInstall(app);
			}
		}
	}

	@Override
	void onShown() {
		processPendingApp();
	}

	@Override
	public int getLeftIconRes() {
		return R.drawable.fos_dc_back;
	}

	@Override
	public int getRightIconRes() {
		return R.drawable.fos_dc_refresh;
	}

	@Override
	public void onLeftClick() {
		webView.goBack();
	}

	@Override
	public void onRightClick() {
		webView.reload();
	}

	/**
	 * Returns true only when the browser had a page to go back to, so the caller handles back
	 * otherwise.
	 */
	@Override
	public boolean handleBack() {
		boolean handled = webView.browser.canGoBack();
		if (handled) {
			webView.goBack();
		}
		return handled;
	}
}
