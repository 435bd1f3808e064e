package com.miraria.data;

import java.security.MessageDigest;

import android.content.Context;

import com.miraria.R;
import com.miraria.mobiletool.Setting;

/**
 * The account shown and edited by the app. A new user starts from the stored IM_UserName and
 * IM_PassWord config values.
 */
public class UserInfo {
	public String mUserName = "";
	public String mPassword = "";
	public String mNickName = "";
	public String mSign = "";
	public String mHeadUrl = "";
	public String mEmail = "";
	public String mPhone = "";
	public String mQQ = "";
	public String mWeiXin = "";
	public String mBirthday = "";
	public String mAddress = "";
	public String mRegTime = "";
	public String mInvteCode = "";
	public String mUserId = "";
	public int mSex;
	public int mCurrentModou;
	public int mMakedStyleCount;
	public int mPeopleCount;
	public boolean mIsFriend;

	private Context mContext;

	public UserInfo(Context context) {
		// The application context is kept, so a stored UserInfo does not hold an Activity.
		mContext = context.getApplicationContext();
		mUserName = Setting.GetConfig(context, "IM_UserName", "");
		mPassword = Setting.GetConfig(context, "IM_PassWord", "");
	}

	/**
	 * Copies every field except the context. A field added to the class must also be copied here.
	 */
	public UserInfo(UserInfo u, Context context) {
		mContext = context.getApplicationContext();
		mUserName = u.mUserName;
		mPassword = u.mPassword;
		mNickName = u.mNickName;
		mSign = u.mSign;
		mHeadUrl = u.mHeadUrl;
		mEmail = u.mEmail;
		mPhone = u.mPhone;
		mQQ = u.mQQ;
		mWeiXin = u.mWeiXin;
		mBirthday = u.mBirthday;
		mAddress = u.mAddress;
		mRegTime = u.mRegTime;
		mInvteCode = u.mInvteCode;
		mUserId = u.mUserId;
		mSex = u.mSex;
		mCurrentModou = u.mCurrentModou;
		mMakedStyleCount = u.mMakedStyleCount;
		mPeopleCount = u.mPeopleCount;
		mIsFriend = u.mIsFriend;
	}

	/** The user's name, or null when nobody is logged in (the callers test it for null). */
	public String getmUserName() {
		return "".equals(mUserName) ? null : mUserName;
	}

	/** The sex as shown in the list (the im_sex array: 0, 1). */
	public String getSex() {
		String[] sexes = mContext.getResources().getStringArray(R.array.im_sex);
		// An out-of-range mSex, such as -1 or 2 with two entries, shows as an empty string.
		return mSex >= 0 && mSex < sexes.length ? sexes[mSex] : "";
	}

	/**
	 * Request signature: lower-case hex MD5 of the value followed by CommonConfig.sMd5KEY; empty on
	 * failure.
	 */
	public static String getFingerPrint(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 bytes give the same signature for non-ASCII values on every device.
			byte[] d = md.digest((value + com.ixrinix.CommonConfig.sMd5KEY).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the byte into 0..255, so each byte is exactly two digits: -1
				// gives "ff". The 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
