/*
 * Changes the signed-in user's password. Three layout rows that share the same child ids are set
 * up as old, new and confirm fields. The button validates them locally, then posts DES-encoded
 * passwords and a fingerprint to the update-password URL through AQuery. parserData accepts the
 * reply only if it echoes the same fingerprint. On success the new password goes into UserInfo
 * and, Base64-encoded, into the login preferences before the screen closes.
 */
package com.ixrinix.app.component;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.ixrinix.CommonConfig;
import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.DesUtil;
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.ToastUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户密码
 */
public class PasswordModifyActivity extends BaseTitleBar{
	private EditText mInputOldPassword,mInputNewPassword,mInputConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_change_password);
		
		View view=findViewById(R.id.p_0);
		// recycle points aq at this row, so the following aq.id(R.id.title) finds the title inside
		// p_0; each row reuses the same ids, so every row needs this call first.
		aq.recycle(view);
		aq.id(R.id.title).text(R.string.comm_old_password);
		mInputOldPassword=(EditText) view.findViewById(R.id.input);
		mInputOldPassword.setHint(mResources.getString(R.string.ctr_hint_head, mResources.getString(R.string.comm_old_password)));
		mInputOldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		view=findViewById(R.id.p_1);
		aq.recycle(view);
		aq.id(R.id.title).text(R.string.comm_new_password);
		mInputNewPassword=(EditText) view.findViewById(R.id.input);
		mInputNewPassword.setHint(R.string.ctr_hint_password);
		mInputNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		view=findViewById(R.id.p_2);
		aq.recycle(view);
		aq.id(R.id.title).text(R.string.comm_confirm_password);
		mInputConfirmPassword=(EditText) view.findViewById(R.id.input);
		mInputConfirmPassword.setHint(StringUtil.hintText(mContext,R.string.comm_confirm_password));
		mInputConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Checks run in order and the first failure shows a toast and stops: each field non-empty,
		// new equals confirm, each length 6 to 12, then haveCh. For example old "abc" with new and
		// confirm "abcdef" passes the match check but fails on old length 3.
		aq.id(findViewById(R.id.button)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oPass=mInputOldPassword.getText().toString();
				final String nPass=mInputNewPassword.getText().toString();
				String cPass=mInputConfirmPassword.getText().toString();
				
				if(TextUtils.isEmpty(oPass)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_old_password));
				}else if(TextUtils.isEmpty(nPass)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_new_password));
				}else if(TextUtils.isEmpty(cPass)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_confirm_password));
				}else if(!nPass.equals(cPass)){
					ToastUtils.showToast(R.string.ctr_error_dif_password);
				}else if(oPass.length()>12||oPass.length()<6){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_old_password)));
				}else if(nPass.length()>12||nPass.length()<6){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_new_password)));
				}else if(cPass.length()>12||cPass.length()<6){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_confirm_password)));
				}else{
					// Confirm already equals new, so only the new and old passwords are tested
					// here.
					if(StringUtil.haveCh(nPass)||StringUtil.haveCh(oPass)){
						ToastUtils.showToast(mResources.getString(R.string.ctr_error_ch_password));
					}else{
						String old =DesUtil.encodeDESValue(oPass);
						String n=DesUtil.encodeDESValue(nPass);
						// If either encoding comes back empty, or the user name or fingerprint is
						// empty below, the click ends with no request and no message.
						if(!TextUtils.isEmpty(old)&&!TextUtils.isEmpty(n)){
							UserInfo user=Setting.getUserInfo(mContext);
							final String uName=user.mUserName;
							if(!TextUtils.isEmpty(uName)){
								// Built from the user name joined with the plain old password; it
								// is final so the callback can compare it with the fingerprint in
								// the reply.
								final String fingerPrint=UserInfo.getFingerPrint(uName+oPass);
								if(!TextUtils.isEmpty(fingerPrint)){
									Map<String, Object> map=new HashMap<String, Object>();
									map.put("UserName", uName);
									map.put("OldPassword", old);
									map.put("NewPassword", n);
									map.put("FingerPrint", fingerPrint);
									// The callback hides the progress before anything else,
									// whatever the outcome.
									showProgress(mResources.getString(R.string.comm_waitting));
									AjaxCallback<XmlDom> cb=new AjaxCallback<XmlDom>(){
										public void callback(String url, XmlDom xml, AjaxStatus status) {
											super.callback(url, xml, status);
											hideProgress();
											// A non-200 status shows a generic error; a 200 with a
											// null body shows nothing.
											if(status.getCode()==HttpURLConnection.HTTP_OK){
												if(xml!=null){
													boolean b=parserData(xml,fingerPrint);
													if(b){
														UserInfo user=Setting.getUserInfo(mContext);
														user.mPassword=nPass;
														// Stored under the key "Password" in the
														// sConfigLogin preferences; commit writes
														// synchronously before finish runs.
														mContext.getSharedPreferences(Setting.sConfigLogin, Context.MODE_PRIVATE).edit().putString("Password", Base64.encode(nPass.getBytes())).commit();
														finish();
													}
												}
											}else{
												Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow,mResources.getString(R.string.comm_modify_password)));
											}
										}
									};
									cb.expire(-1);
									// AQuery sends the map as request parameters and parses the
									// response body into an XmlDom.
									aq.ajax(CommonConfig.sURLUpdatePassword, map, XmlDom.class, cb);
								}
							}
						}
					}
				}
			}
		});

	}
	
	/**
	 * Returns true only when the reply's FingerPrint, lowercased, equals the sent fingerprint and
	 * success is "1". Code "3" shows the old-password error, code "4" the name error, and other
	 * codes or a mismatch show the generic error. An empty FingerPrint returns false with no
	 * message.
	 */
	private boolean parserData(XmlDom xml,String fingerPrint){
		String str=xml.text("FingerPrint");
		String success=xml.text("success").trim();
		boolean err=false;
		if(!TextUtils.isEmpty(str)){
			// Only the reply is lowercased, so a match needs the locally built fingerprint to be
			// lowercase too.
			if(str!=null&&fingerPrint.equals(str.toLowerCase())){
				if(success.equals("1")){
					ToastUtils.showToast(mResources.getString(R.string.ctr_success,mResources.getString(R.string.comm_modify_password)));
					return true;
				}else if(success.equals("3")){
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_oldpassword));
				}else if(success.equals("4")){
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_name));
				}else{
					err=true;
				}
			}else{
				err=true;
			}
			if(err){
				Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow,mResources.getString(R.string.comm_modify_password)));
			}
		}
		return false;
	}
	
    @Override
    protected boolean isOverlay(){
    	return false;
    }

}
