/*
 * Screen where the user enters an invite code and submits it with the right title button. The
 * submit computes a fingerprint from the user name and the code, stores it in mFingerPrint, and
 * sends it with both values. The reply is parsed as XML and acted on only when it echoes that same
 * fingerprint. Status "1" stores the new heart count, opens DecorCenter with 5 and "success", and
 * closes the screen; any other status shows a failure toast.
 */
package com.ixrinix;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseInputEditText;
import com.miraria.control.CommonDialog;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class InVitationCodeActivity extends BaseInputEditText {

	protected EditText mInputCode;

	private UserInfo mUserInfo;
	
	private String mFingerPrint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loads mUserInfo before super.onCreate runs, so it is set before any base-class setup.
		initData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_code);
		setRightTitleText(R.string.comm_submit);
		setLeftTitleText("");
		setTitleLeftIcon(R.drawable.fos_dc_back);

		String str = mActivity.getString(R.string.comm_input_invite_code);

		mInputCode = (EditText) findViewById(R.id.invitation_commeditInput);
		if (!StringUtil.isEmpty(str)){
			mInputCode.setHint(str);
		}
	}

	private CommonDialog mCommonDialog;

	private void initData() {
		mUserInfo = Setting.getUserInfo(this);
	}

	@Override
	protected boolean isOverlay() {
		return false;
	}

	protected void onRightButtonClick() {
		super.onRightButtonClick();
		String invitationCode = mInputCode.getText().toString();
		// Must run before getParms, which reads mFingerPrint; it is computed even for an empty
		// code, and then nothing is sent.
		mFingerPrint = UserInfo.getFingerPrint(mUserInfo.getmUserName() + invitationCode);
		if (invitationCode != null && !invitationCode.equals("")) {
			NetworkUtils.goNetWork(mActivity,CommonConfig.sURLSendSetInvitation 
					,getParms(invitationCode), XmlDom.class, true, false, mNetworkResult);
		}else {
			Toast.makeText(mContext, getString(R.string.comm_input_invite_code), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCommonDialog != null) {
			mCommonDialog.cancel();
			mCommonDialog = null;
		}
	}

	private NetworkUtils.NetworkResult<XmlDom> mNetworkResult = new NetworkUtils.NetworkResult<XmlDom>() {
		@Override
		public void onSuccess(XmlDom result, String url) {
			String FingerPrint = result.text("FingerPrint");
			String CurrentHeartNum =result.text("CurrentHeartNum");
			String Status = result.text("Status");
			// The url check skips replies to other requests, and the fingerprint check drops a
			// reply that does not match the most recent submission.
			if (url.equals(CommonConfig.sURLSendSetInvitation) && FingerPrint.equals(mFingerPrint)) {
				if (Status.equals("1")) {
					// CurrentHeartNum must be decimal integer text, or Integer.valueOf throws
					// NumberFormatException.
					mUserInfo.mCurrentModou = Integer.valueOf(CurrentHeartNum);
					Toast.makeText(mContext, getString(R.string.comm_invitioncode_success), Toast.LENGTH_SHORT).show();
					DecorCenter.go_DecorCenter(InVitationCodeActivity.this, 5,"success"); 
					finish();
				} else if(Status.equals("2")){
					Toast.makeText(mContext, getString(R.string.comm_invitioncode_fail), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, getString(R.string.comm_invitioncode_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFail(NetworkUtils.NetworkFialEnum error, String errMsg, String url) {
			if (url.equals(CommonConfig.sURLSendSetInvitation)) {
				Toast.makeText(mContext, getString(R.string.comm_invitioncode_fail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStart(String url) {
		}

		@Override
		public void onStop(String url) {

		}
	};

	/**
	 * The keys UserName, Invitationcode and FingerPrint are the request fields sent to
	 * sURLSendSetInvitation.
	 */
	private Map<String, Object> getParms(String invitationcode) {
		Map<String, Object> parmsMap = new HashMap<>();
		parmsMap.put("UserName", mUserInfo.getmUserName());
		parmsMap.put("Invitationcode", invitationcode);
		parmsMap.put("FingerPrint", mFingerPrint);
		return parmsMap;
	}
}
