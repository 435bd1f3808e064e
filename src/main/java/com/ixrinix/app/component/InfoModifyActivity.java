/*
 * Edits one text field of the user profile, picked by the `which` value of the ActivityData passed
 * in the launching intent under "data". onCreate uses that value to set the title, keyboard type
 * and starting text. The save button checks the input and hands it to goSave, which writes it into
 * the UserInfo from Setting.getUserInfo. Only a real change sets RESULT_OK and closes the screen.
 */
package com.ixrinix.app.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.base.BaseInputEditText;
import com.miraria.data.ActivityData;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.StringUtil;

/**
 * 修改用户资料
 */
public class InfoModifyActivity extends BaseInputEditText{

	/**
	 * Read from the intent in onCreate; onRightButtonClick and goSave both branch on its which
	 * field.
	 */
	ActivityData data=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent itt=getIntent();
		if(itt==null){
			finish();
		}else{
			data=itt.getParcelableExtra("data");
			if(data==null){
				finish();
				return;
			}
			
			setRightTitleText(R.string.comm_save);
			
			UserInfo user=Setting.getUserInfo(mContext);
			
			// Values 0 to 5 select mNickName, mPhone, mEmail, mWeiXin, mQQ and mSign in that
			// order; any other value leaves title and text unset.
			switch(data.which){
				case 0:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_nickname)));
					setInputText(user.mNickName);
					break;
				case 1:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_phone)));
					// The input type only changes the soft keyboard; the phone text itself is not
					// validated on save.
					mInput.setInputType(InputType.TYPE_CLASS_PHONE);
					setInputText(user.mPhone);
					break;
				case 2:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_email)));
					mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					setInputText(user.mEmail);
					break;
				case 3:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_weixin)));
					setInputText(user.mWeiXin);
					break;
				case 4:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_qq)));
					mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					setInputText(user.mQQ);
					break;
				case 5:
					setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_sign)));
					setInputText(user.mSign);
					break;
			}
		}
	}
	
    @Override
    protected boolean isOverlay(){
    	return false;
    }

    @Override
    protected void onRightButtonClick() {
    	super.onRightButtonClick();
    	String str=getInputText();
    	// Empty input shows a message and keeps the screen open.
    	if(!TextUtils.isEmpty(str)){
    		// Only the email case (which 2) gets a format check before saving.
    		if(data.which==2){
    			if(StringUtil.isEmail(str)){
    				goSave(str);
    			}else{
    				Setting.ShowMessage(mActivity, mResources.getString(R.string.ctr_error_email));
    			}
    		}else{
    			goSave(str);
    		}
    	}else{
    		Setting.ShowMessage(mActivity, mResources.getString(R.string.comm_data_null));
    	}
    }
    
    /**
     * Compares the input with the stored value and assigns only on a difference; saving "Ann" over
     * "Ann" leaves b false, so nothing happens and the screen stays open.
     */
    private void goSave(String str){
    	boolean b=false;
    	UserInfo user=Setting.getUserInfo(mContext);
    	
    	switch(data.which){
    	case 0:
    		if(!user.mNickName.equals(str)){
    			user.mNickName=str;
    			b=true;
    		}
			break;
		case 1:
			if(!user.mPhone.equals(str)){
				user.mPhone=str;
				b=true;
			}
			break;
		case 2:
			if(!user.mEmail.equals(str)){
				b=true;
				user.mEmail=str;
			}
			break;
		case 3:
			if(!user.mWeiXin.equals(str)){
				b=true;
				user.mWeiXin=str;
			}
			break;
		case 4:
			if(!user.mQQ.equals(str)){
				b=true;
				user.mQQ=str;
			}
			break;
		case 5:
			if(!user.mSign.equals(str)){
				b=true;
				user.mSign=str;
			}
			break;
    	}
    	
    	if(b){
    		Intent itt=new Intent();
    		// The result carries the field index, not the new text, so the caller has to read the
    		// value back from UserInfo.
    		itt.putExtra("data", data.which);
    		setResult(RESULT_OK, itt);
    		finish();
    	}
    }

}
