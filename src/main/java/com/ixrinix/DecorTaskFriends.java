/*
 * Opens a profile screen for another user. go_Activity packs the target user name and an optional
 * source name into an ActivityData extra; onCreate closes the screen when that extra is missing
 * and otherwise calls requst. requst shows a spinner and posts UserName, FromName and FingerPrint
 * to the user-detail URL. When the reply echoes the same fingerprint, its fields are copied into a
 * UserInfo, with defaults for blank fields, and a DecorTaskInfoFragment built from it is added
 * into R.id.content; on a mismatch a toast appears and the activity closes.
 */
package com.ixrinix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.ActivityData;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class DecorTaskFriends extends BaseTitleBar{
	
	/**
	 * Holds the target user in action and the requesting user in key, as set by go_Activity.
	 */
	ActivityData data;
	DecorTaskInfoFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives null here, so the activity closes before any layout is set or
			// request is sent.
			data = intent.getParcelableExtra("data");
			if (data == null) {
				finish();
				return;
			}
			setContentView(R.layout.fos_decor_main_info);
			requst(this, data.action, data.key);
		} else {
			finish();
		}
	}
	
	@Override
	protected boolean isOverlay() {
		return false;
	}
	
	/**
	 * Nothing starts when uname is empty; fname may be empty, and in that case requst leaves
	 * FromName out.
	 */
	public static void go_Activity(Activity act, String uname, String fname) {
		if (!TextUtils.isEmpty(uname)) {
			ActivityData data = new ActivityData();
			data.action = uname;
			data.key=fname;
			Intent intent = new Intent(act, DecorTaskFriends.class);
			intent.putExtra("data", data);
			act.startActivity(intent);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void requst(final Activity act, final String uname, final String fromName) {
		if (!TextUtils.isEmpty(uname)) {
			// The dialog is shown at once and again in onStart, and it is dismissed only in
			// onStop.
			final ProgressDialog progressBar = new ProgressDialog(act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setTitle(act.getString(R.string.comm_get_data));
			progressBar.setIndeterminate(true);
			if (progressBar != null) {
				progressBar.show();
			}
			Map<String, Object> params = new HashMap<>();
			params.put("UserName", uname);
			if (!TextUtils.isEmpty(fromName)) {
				params.put("FromName", fromName);
			}
			// The fingerprint derived from uname must come back unchanged in the reply; an empty
			// or different FingerPrint takes the failure branch that closes the screen.
			final String fp=UserInfo.getFingerPrint(uname);
			params.put("FingerPrint", fp);
			NetworkUtils.goNetWork(act, CommonConfig.sUrlGetUserDetail, params, XmlDom.class, true, true, new NetworkUtils.NetworkResult<XmlDom>() {

				@Override
				public void onSuccess(XmlDom xml, String url) {
					if (xml != null) {
						String pr=xml.text("FingerPrint");
						//以下是接口校验
						if(!TextUtils.isEmpty(pr)&&pr.equals(fp)){
							UserInfo info = new UserInfo(act);
							info.mUserName = uname;
							info.mNickName = xml.text("NickName");
							if (TextUtils.isEmpty(info.mNickName)) {
								info.mNickName = act.getResources().getString(R.string.comm_no_name);
							}
							info.mSign = StringUtil.none(xml.text("Signature"));
							if (TextUtils.isEmpty(info.mSign)) {
								info.mSign = act.getResources().getString(R.string.new_task_app_sign);
							}
							String heartNum = xml.text("Modou");
							if (!TextUtils.isEmpty(heartNum)) {
								// Non-empty Modou and MakedStyleCount values must be decimal
								// integers, since Integer.parseInt is applied to them directly;
								// empty ones leave UserInfo's own values.
								info.mCurrentModou = Integer.parseInt(heartNum);
							}
							String styleCount = xml.text("MakedStyleCount");
							if (!TextUtils.isEmpty(styleCount)) {
								info.mMakedStyleCount = Integer.parseInt(styleCount);
							}
							// An empty FilePath stores the fixed name "fos_dt_default_header" in
							// mHeadUrl instead of a URL.
							String headurl = StringUtil.none(xml.text("FilePath"));
							if (!StringUtil.isEmpty(headurl)) {
								info.mHeadUrl = headurl;
							} else {
								info.mHeadUrl = "fos_dt_default_header";
							}
							// mIsFriend is set only when IsFriend is present, and is true only for
							// "1"; otherwise UserInfo's default stays.
							String isf = xml.text("IsFriend");
							if (!StringUtil.isEmpty(isf)) {
							   info.mIsFriend = isf.equals("1");
							}
							fragment = new DecorTaskInfoFragment(info);
							// The fragment is added rather than replaced, so each successful reply
							// puts another instance into R.id.content.
							getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
						}else{
							//以下是校验失败提示
							aq.id(R.id.tip).visible();
							// The tip view is made visible just before finish closes the screen.
							ToastUtils.showToast(R.string.task_friends_no_create);
							
							finish();
						}
					}
				}

				@Override
				public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url) {
					
				}

				@Override
				public void onStart(String url) {
					progressBar.show();
				}

				@Override
				public void onStop(String url) {
					progressBar.dismiss();
				}
			});
		}
	}
}
