/*
 * Lets the user share an invite code through a one-key share panel or copy an invite message to
 * the clipboard. The UserInfo read in onCreate supplies the code to both buttons. showShare builds
 * the share text, links and a per-platform title. getInviteCode checks that a code exists, shows
 * it in a dialog and copies the formatted message once the user confirms.
 */
package com.ixrinix;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;

import com.ixrinix.app.base.BaseTitleBar;
import com.ixrinix.onekeyshare.OnekeyShare;
import com.ixrinix.onekeyshare.ShareContentCustomizeCallback;
import com.miraria.control.CommonDialog;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.ToastUtils;

public class DecorTaskShareFriendActivity extends BaseTitleBar{
	
	private Button shareButton,shareCodeButton;
	/**
	 * Read once in onCreate before initView, and both button handlers take mInvteCode from it.
	 */
	private UserInfo mUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fos_share_layout_main);
		mUserInfo = Setting.getUserInfo(this);
		initView();
	}
	
	private void initView(){
		setTitle(R.string.share_friend_title);
		setTitleLeftIcon(R.drawable.fos_dc_back);
		shareButton = (Button) findViewById(R.id.btn_share);
		shareCodeButton = (Button) findViewById(R.id.btn_code_onekey);
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(DecorTaskShareFriendActivity.this,mUserInfo.mInvteCode);
				
			}
		});
		shareCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getInviteCode();
			}
		});

		
	}
	@Override
	protected boolean isOverlay() {
		return false;
	}
	
	public void showShare(final Activity act, final String invteCode) 
	{
		// The SDK is initialized each time before the share panel is built.
		ShareSDK.initSDK(act);
		
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 通知栏标题
		oks.setNotification(R.drawable.fos_cling, act.getString(R.string.app_name));
		// title标题
		oks.setTitle(act.getString(R.string.share));
		// titleURL是标题的网络链接
		oks.setTitleUrl("http://lock.sharehost.example/invite.aspx?id=" + invteCode);
		// text是分享文本
		final String txt = StringUtil.stringFormat(act, R.string.invite_code_msg, invteCode);
		// The same formatted invite text serves as body and comment, and as the title for one
		// platform below.
		oks.setText(txt);
		// url是分享链接
		oks.setUrl("http://lock.sharehost.example/");
		// comment是对这条分享的评论
		oks.setComment(txt);
		// site是分享此内容的网站名称
		oks.setSite(act.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://lock.sharehost.example/invite.aspx?id=" + invteCode);

    	// 在即将分享时进行回调
	    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
			    // Only the platform whose name matches this string gets the full invite text as
			    // its title; every other platform keeps the short share title.
			    if("WechatMoments".equals(platform.getName())) {
	                paramsToShare.setTitle(txt);
			    } else {
			         paramsToShare.setTitle(act.getString(R.string.share));
			    } 
			}
	    });
		
		oks.show(act);
	}

	private void getInviteCode(){
		// A null or empty code stops here with a toast, so the dialog never shows an empty code.
		if(mUserInfo.mInvteCode == null || mUserInfo.mInvteCode.equals("")){
			Toast.makeText(this, R.string.invite_code_fail, Toast.LENGTH_LONG).show();
			return;
		}
		new CommonDialog(this)
		.setTitle(getString(R.string.invite_code_tip))
		.setMessage(String.format(getString(R.string.invite_code_comment), mUserInfo.mInvteCode))
		.setPositiveButton(getString(R.string.invitecode_copy), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies the full invite message rather than the bare code, built the same way as
				// the share text in showShare.
				final String txt = StringUtil.stringFormat(DecorTaskShareFriendActivity.this, R.string.invite_code_msg, mUserInfo.mInvteCode);
				ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(txt); 
				ToastUtils.showLongToast(R.string.invitecode_copy_success);
			}
		}).show();
	}
}
