/*
 * Runs a four-field registration form and submits it to the server. onCreate binds each field's
 * row, and the button's click handler checks the input locally. It then DES-encodes the password,
 * computes a fingerprint over id + password + email, and posts both with an AQuery XML request.
 * The async callback hides the progress dialog and passes the reply to parserData. On success it
 * saves the credentials to Setting, hands the reply to LoginActivity.parserUserInfo, broadcasts
 * "login" and finishes.
 */
package com.ixrinix.app.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Map;

public class RegirsterActivity extends BaseTitleBar {
	private EditText mInputId;
	private EditText mInputPassword;
	private EditText mInputConfirmPassword;
	private EditText mInputEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_regirster);
		
		// Each row p_0..p_3 holds its own title and input views. aq.recycle rebinds aq to that
		// row, so the following aq.id(R.id.title) finds the title inside the current row; it must
		// run before the lookup.
		View v = findViewById(R.id.p_0);
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_id);
		mInputId = (EditText)v.findViewById(R.id.input);
		mInputId.setHint(R.string.ctr_hint_id);

		v = findViewById(R.id.p_1);
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_password);
		mInputPassword = (EditText)v.findViewById(R.id.input);
		mInputPassword.setHint(R.string.ctr_hint_password);
		mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v = findViewById(R.id.p_2);
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_confirm_password);
		mInputConfirmPassword = (EditText)v.findViewById(R.id.input);
		mInputConfirmPassword.setHint(StringUtil.hintText(mContext, R.string.comm_confirm_password));
		mInputConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		v = findViewById(R.id.p_3);
		aq.recycle(v);
		aq.id(R.id.title).text(R.string.comm_email);
		mInputEmail = (EditText)v.findViewById(R.id.input);
		mInputEmail.setHint(StringUtil.hintText(mContext, R.string.comm_email));
		// The email box is pre-filled with only a domain suffix, chosen by Setting.IsEnglish, so
		// the user types the name part in front of it.
		mInputEmail.setText(Setting.IsEnglish?"@hotmail.com":"@qq.com");
		
		
		aq.id(findViewById(R.id.button)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String id = mInputId.getText().toString();
				final String password =mInputPassword.getText().toString();
				String cpassword = mInputConfirmPassword.getText().toString();
				String email = mInputEmail.getText().toString();
				// Only the first failing check shows a toast, and no request is sent. The order
				// is: empty fields, password mismatch, id length 2..12, password length 6..12, id
				// characters, Chinese in password, email format. For example, id "a" with password
				// "abc" passes the empty and match checks but stops at the id length (1).
				if(TextUtils.isEmpty(id)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_id));
					
				}else if(TextUtils.isEmpty(password)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_password));
					
				}else if(TextUtils.isEmpty(cpassword)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_confirm_password));
					
				}else if(TextUtils.isEmpty(email)){
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_email));
					
				}else if(!password.equals(cpassword)){
					ToastUtils.showToast(R.string.ctr_error_dif_password);//两次输入的密码不相同
					
				}else if(!(id.length()<=12 && id.length()>=2)) {
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_id)));//长度不符合
					
				}else if(!(password.length()<=12 && password.length()>=6)) {
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_password)));
				
				}else if(!StringUtil.isAbcNum(id)){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_abc));//含有其它字符
				
				}else if(StringUtil.haveCh(password)){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_ch_password));//密码不能含有中文字符
				
				}else if(!StringUtil.isEmail(email)){
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_email));//非法邮箱
				
				}else{
					// The DES-encoded password is what gets sent. If encoding yields an empty
					// string, the click ends silently before any progress dialog is shown.
					final String des = DesUtil.encodeDESValue(password);
					if(TextUtils.isEmpty(des)){
						return;
					}
					// The same fingerprint is sent in the request and later compared with the one
					// the server echoes back. An empty fingerprint means no request is made.
					final String fingerPrint = UserInfo.getFingerPrint(id + password + email);
					if (!TextUtils.isEmpty(fingerPrint)) {
						Map<String , Object> params=new HashMap<String, Object>();
						
						params.put("UserName", id);
						params.put("Password", des);
						params.put("Email", email);
						params.put("FingerPrint", fingerPrint);
					
						showProgress(mResources.getString(R.string.comm_waitting));
						
						AjaxCallback<XmlDom> ajx=new AjaxCallback<XmlDom>(){
							@Override
							public void callback(String url, XmlDom xml, AjaxStatus status) {
								super.callback(url, xml, status);
								Log.d("zb","jsfiasgiohaisohf");
								hideProgress();
								// Only status 200 with a non-null document goes on to parsing. A
								// 200 with a null document does nothing further, and any other
								// status shows the generic registration error.
								if(status.getCode()==200) {
									  if(xml!=null) {
										  boolean isSuccess=parserData(xml,fingerPrint);
										  if(isSuccess){
											  // The new account becomes the logged-in user, with
											  // the nickname set to the id. The three values are
											  // then stored Base64-encoded under their config
											  // keys, and RemeberPass is set to "true".
											  Setting.LoginUser = id;
											  Setting.LoginPass = password;
											  Setting.LoginNick = id;

											  Setting.SetConfig(mContext, "RemeberPass", "true");
											  Setting.SetConfig(mContext, "LoginUser", Base64.encode(Setting.LoginUser.getBytes()));
											  Setting.SetConfig(mContext, "LoginPass", Base64.encode(Setting.LoginPass.getBytes()));
											  Setting.SetConfig(mContext, "LoginNick", Base64.encode(Setting.LoginNick.getBytes()));
											  //进行自动登录
											  LoginActivity.parserUserInfo(mActivity, xml, id, password);//解析用户信息
											  
											  //自动退出登录界面
											  mContext.sendBroadcast(new Intent("login"));
											  finish();
										  }
									   }
								  } else {
									Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow, 
											mResources.getString(R.string.comm_regirster)));
								   }
							}
						};
						ajx.expire(-1);
						aq.ajax(CommonConfig.sURLReg, params, XmlDom.class, ajx);

					}
				}
				
				
			
			}
		});
		
	}
	/**
	 * Returns true only when the reply carries a FingerPrint whose lower-cased form equals the
	 * local one and success is "1". A matching reply with success "3" reports that the user
	 * already exists, and any other code or a fingerprint mismatch shows the generic error. A
	 * missing or empty FingerPrint returns false with no message at all.
	 */
	private boolean parserData(XmlDom xml,String fingerPrint) {
		String FingerPrint =xml.text("FingerPrint");
		String success=StringUtil.none(xml.text("success")).trim();// 1表示成功 3 用户名已存在
		
		Log.d("123", success);
		boolean b = false;
		if(!TextUtils.isEmpty(FingerPrint)){
			if(fingerPrint.equals(FingerPrint.toLowerCase())){
				if(success.equals("1")){//注册成功
					ToastUtils.showToast(mResources.getString(R.string.ctr_success, mResources.getString(R.string.comm_regirster)));
					b = true;
				}else if(success.equals("3")){//注册过该用户名
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_exist));
				} else { 
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow, 
							mResources.getString(R.string.comm_regirster))); 
				   }
			}else { 
				Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow, 
						mResources.getString(R.string.comm_regirster))); 
			  }
		}
		return b;
	}
	@Override
	protected boolean isOverlay() {
		return false;
	}
	
}
