/*
 * Collects an account id and an email, checks them on the device, and posts them with a
 * fingerprint of the id to the password-recovery URL. Checking stops at the first failing rule
 * with a toast. The reply is parsed only on HTTP 200 with a non-null body, and parserData trusts
 * it only when the echoed fingerprint matches. A result code then chooses between success (toast
 * and finish), two specific error messages, or a generic error.
 */
package com.ixrinix.app.component;

import android.os.Bundle;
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
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseTitleBar
{
	private EditText mInputId;
	private EditText mInputEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_find);
		
		// Both input rows share one layout; aq.recycle moves aq onto each row in turn, so the same
		// R.id.title finds that row's own title.
		View view = findViewById(R.id.p_0);
		
		aq.recycle(view);
		aq.id(R.id.title).text(R.string.comm_id);
		mInputId = (EditText)view.findViewById(R.id.input);
		mInputId.setHint(R.string.ctr_hint_id);
		
		view = findViewById(R.id.p_1);
		
		aq.recycle(view);
		aq.id(R.id.title).text(R.string.comm_email);
		mInputEmail = (EditText)view.findViewById(R.id.input);
		mInputEmail.setHint(StringUtil.hintText(mContext, R.string.comm_email));
		
		aq.id(findViewById(R.id.button)).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String id    = mInputId.getText().toString();
				String email = mInputEmail.getText().toString();
				
				if(TextUtils.isEmpty(id))
				{
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_id));
					return;
				}
				
				if (TextUtils.isEmpty(email))
				{
					ToastUtils.showToast(StringUtil.hintText(mContext, R.string.comm_email));
					return;
				}
				
				// Ids must be 2 to 12 characters: "ab" passes, while "a" or a 13-character id
				// fails. This length check runs before the letters-and-digits rule.
				if(id.length() > 12 || id.length() < 2)
				{
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_lenth, mResources.getString(R.string.comm_id)));
					return;
				}
				
				if(!StringUtil.isAbcNum(id))
				{
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_abc));
					return;
				}
				
				if(!StringUtil.isEmail(email))
				{
					ToastUtils.showToast(mResources.getString(R.string.ctr_error_email));
					return;
				}
				
				final String fingerPrint =  UserInfo.getFingerPrint(id);
				
				// An empty fingerprint cancels the request with no message.
				if (TextUtils.isEmpty(fingerPrint)) return;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("UserName", id);
				params.put("Email", email);
				params.put("FingerPrint", fingerPrint);
				showProgress(mResources.getString(R.string.comm_waitting));
				
				AjaxCallback ajx = new AjaxCallback<XmlDom>()
				{
					@Override
					public void callback(String url, XmlDom xml, AjaxStatus status)
					{
						// Progress is hidden on every outcome. Any non-200 status shows a generic
						// error, while a 200 with no parsed XML does nothing more.
						super.callback(url, xml, status);
						hideProgress();
						if(status.getCode() == 200)
						{
							if(xml != null) parserData(xml, fingerPrint);
						}
						else 
						{
							Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow, 
									mResources.getString(R.string.comm_regirster)));
						}
					}
				};
				
				ajx.expire(-1);
				
				aq.ajax(CommonConfig.sURLFindPassword, params, XmlDom.class, ajx);
			}
		});
	}
	
	
	
	private void parserData(XmlDom xml, String fingerPrint)
	{
		String text   = xml.text("FingerPrint");
		String result = xml.text("success").trim();
		
		// A reply without a fingerprint is ignored entirely, with no message.
		if(!TextUtils.isEmpty(text))
		{
			
			boolean isException = false;
			
			// "1" means success, and "3" and "4" each get their own message. Any other code, or a
			// fingerprint mismatch, falls through to the generic error.
			if(fingerPrint.equals(text.toLowerCase()))
			{
				if(result.equals("1"))
				{
					ToastUtils.showToast(mResources.getString(R.string.ctr_success, mResources.getString(R.string.comm_find_password)));
					finish();
				}
				else if(result.equals("3"))
				{
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unexist));
				}
				else if(result.equals("4"))
				{
					Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unbind));
				}
				else isException = true;
			}
			else isException = true;
			
			if(isException) Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_unknow
					, mResources.getString(R.string.comm_regirster)));
		}
	}

	@Override
	protected boolean isOverlay()
	{
		return false;
	}
}
