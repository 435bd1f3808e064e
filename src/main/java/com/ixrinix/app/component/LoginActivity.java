/*
 * Provides the login screen and the static login logic that autoLogin reuses. The button checks
 * both fields, shows a progress dialog and calls login with no stored user. login posts the user
 * name, the DES-encoded password and a fingerprint to CommonConfig.sURLLogin. It accepts a reply
 * only when the reply's FingerPrint matches and its success field is "ok". A fresh login goes
 * through parserUserInfo, which fills the shared Setting user, writes the credentials and reloads
 * the login info; the screen then broadcasts and closes. A repeat login for a stored user only
 * refreshes that user's profile fields.
 */
package com.ixrinix.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.util.XmlDom;
import com.ixrinix.CommonConfig;
import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.base.BaseTitleBar;
import com.ixrinix.controller.Execute;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.DesUtil;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen and the login helpers: a successful login fills Setting.getUserInfo from the
 * reply, stores the credentials Base64-encoded in the per-language login file and sends "login".
 */
public class LoginActivity extends BaseTitleBar {
	/** Set to -1 by the account screen when its data has to be read again. */
	public static int sLoginRule = 0;

	private EditText mInputId;
	private EditText mInputPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_login);
		setTitle(R.string.login_title);
		setTitleLeftIcon(R.drawable.fos_dc_back);

		View v = findViewById(R.id.p_0);
		// Both rows use the same layout, so recycle limits the R.id.title lookup to the current
		// row.
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_id);
		mInputId = (EditText) v.findViewById(R.id.input);
		mInputId.setHint(R.string.ctr_hint_id);

		v = findViewById(R.id.p_1);
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_password);
		mInputPassword = (EditText) v.findViewById(R.id.input);
		mInputPassword.setHint(R.string.ctr_hint_password);
		mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = mInputId.getText().toString();
				String password = mInputPassword.getText().toString();
				// The id is checked before the password, so when both are empty only the id hint
				// is shown.
				if (TextUtils.isEmpty(id)) {
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_id));
				} else if (TextUtils.isEmpty(password)) {
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_password));
				} else {
					showProgress(mResources.getString(R.string.comm_waitting));
					// Passing a null user selects the fresh-login path: the credentials are
					// stored, "login" is broadcast and this screen finishes.
					login(mActivity, null, id, password, true);
				}
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Execute.goActivity(mContext, RegirsterActivity.class);
			}
		});
		findViewById(R.id.login_find_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Execute.goActivity(mContext, FindPasswordActivity.class);
			}
		});
	}

	@Override
	protected boolean isOverlay() {
		return false;
	}

	/** Logs the stored user in again; showError tells whether a failure is shown. */
	public static void autoLogin(Context context, boolean showError) {
		// Does nothing when no stored login exists.
		if (Setting.isLogined(context)) {
			UserInfo user = Setting.getUserInfo(context);
			login(context, user, user.mUserName, user.mPassword, showError);
		}
	}

	/** Logs in; a reply for the stored user (user not null) fills that user, not a later one. */
	private static void login(final Context context, final UserInfo user, final String id, final String password, final boolean showError) {
		// The fingerprint is built from id plus password; it is sent and later compared with the
		// FingerPrint in the reply after that text is lowercased.
		final String fingerPrint = UserInfo.getFingerPrint(id + password);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", id);
		params.put("Password", DesUtil.encodeDESValue(password));
		params.put("FingerPrint", fingerPrint);
		NetworkUtils.goNetWork(context, CommonConfig.sURLLogin, params, XmlDom.class, -1L, new NetworkUtils.NetworkResult<XmlDom>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onStop(String url) {
				// Only a LoginActivity context has a progress dialog to close; autoLogin calls
				// from other screens skip this step.
				if (context instanceof LoginActivity) {
					((LoginActivity) context).hideProgress();
				}
			}

			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url) {
				// With showError false, as autoLogin may pass, network failures are silent.
				if (showError) {
					ToastUtils.showToast(R.string.comm_error_network);
				}
			}

			@Override
			public void onSuccess(XmlDom data, String url) {
				String text = data.text("FingerPrint");
				// A reply counts as a success only if it has a FingerPrint equal to the local one
				// and a success text of "ok" after trimming.
				if (!TextUtils.isEmpty(text) && fingerPrint.equals(text.toLowerCase())
						&& "ok".equals(StringUtil.none(data.text("success")).trim())) {
					// For a stored user, only the profile fields are refreshed: nothing is written
					// to storage, nothing is broadcast and no screen is closed.
					if (user != null) {
						fillUserInfo(user, context, data);
					} else {
						// The context is cast to Activity here; the button path passes mActivity.
						parserUserInfo((Activity) context, data, id, password);
						context.sendBroadcast(new Intent("login"));
						((Activity) context).finish();
					}
				} else if (showError) {
					ToastUtils.showToast(R.string.login_error);
				}
			}
		});
	}

	/** Fills the current user from a login or register reply and stores the credentials. */
	public static void parserUserInfo(Activity activity, XmlDom xml, String userName, String password) {
		// Changes the shared user object from Setting instead of making a copy.
		UserInfo info = Setting.getUserInfo(activity);
		info.mUserName = userName;
		info.mPassword = password;
		fillUserInfo(info, activity, xml);
		SharedPreferences.Editor ed = activity.getSharedPreferences(Setting.sConfigLogin, Context.MODE_PRIVATE).edit();
		ed.putString("UserName", Base64.encode(userName.getBytes()));
		ed.putString("Password", Base64.encode(password.getBytes()));
		// commit writes synchronously, so the stored values are in the file before
		// Setting.GetLoginInfo is called.
		ed.commit();
		Setting.GetLoginInfo(info, activity);
	}

	private static void fillUserInfo(UserInfo info, Context context, XmlDom xml) {
		info.mNickName = StringUtil.none(xml.text("NickName"));
		if (TextUtils.isEmpty(info.mNickName)) {
			info.mNickName = context.getString(R.string.comm_no_name);
		}
		// Only the text "0" maps to 0; any other value, such as "1" or "", maps to 1.
		info.mSex = StringUtil.none(xml.text("Sex")).equals("0") ? 0 : 1;
		info.mBirthday = StringUtil.none(xml.text("BirthDay"));
		info.mRegTime = StringUtil.none(xml.text("RegTime"));
		info.mEmail = StringUtil.none(xml.text("Email"));
		info.mQQ = StringUtil.none(xml.text("QQ"));
		info.mPhone = StringUtil.none(xml.text("CellPhoneNumber"));
		info.mSign = StringUtil.none(xml.text("Signature"));
		info.mAddress = StringUtil.none(xml.text("Region"));
		info.mWeiXin = StringUtil.none(xml.text("WeiXin"));
		info.mInvteCode = StringUtil.none(xml.text("InviteCode"));
		info.mCurrentModou = StringUtil.toInt(xml.text("Modou"));
		info.mMakedStyleCount = StringUtil.toInt(xml.text("MakedStyleCount"));
		String head = StringUtil.none(xml.text("FilePath"));
		// With no FilePath, the head url becomes the drawable name "fos_dt_default_header" instead
		// of a url.
		info.mHeadUrl = StringUtil.isEmpty(head) ? "fos_dt_default_header" : head;
	}
}
