/*
 * Sends a third-party user's profile to the third-party login URL through NetworkUtils.goNetWork.
 * The response is parsed as XmlDom and passed to the caller's NetworkResult.
 */
package com.ixrinix.app.component;

import android.app.Activity;

import com.androidquery.util.XmlDom;
import com.ixrinix.CommonConfig;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录
 */
public class ThridLogin {
	private Activity mActivity;
	
	public ThridLogin(Activity ctx){
		mActivity=ctx;
	}
	
	/**
	 * loginRequest sets this before calling getParms, which reads it for the fingerprint, so that
	 * order must stay.
	 */
	private String mPartId;
	public void loginRequest(UserInfo user,NetworkUtils.NetworkResult cb){
		mPartId=user.mUserId;
		NetworkUtils.goNetWork(mActivity, CommonConfig.sURLSendThridLogin, getParms(user), XmlDom.class, true, true, cb);
	}

	
	private Map<String, Object> getParms(UserInfo user){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("headPath", user.mHeadUrl);
		map.put("NickName", user.mNickName);
		map.put("PartID", user.mUserId);
		map.put("Sex", user.mSex);
		map.put("Signature", user.mSign);
		map.put("Area", user.mAddress);
		map.put("BirthDay", user.mBirthday);
		map.put("Email", user.mEmail);
		map.put("QQ", user.mQQ);
		map.put("WeiXin", user.mWeiXin);
		map.put("CellPhoneNumber", user.mPhone);
		map.put("Area", user.mAddress);
		// The fingerprint comes from the part ID alone, unlike the password change, which hashes
		// name plus old password.
		String fingerPrint=UserInfo.getFingerPrint(mPartId);
		map.put("FingerPrint", fingerPrint);
        return map;
	}

}
