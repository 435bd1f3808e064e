/*
 * Hosts one personal-center screen, picked by the "fragment" intent extra, under a title bar with
 * a back icon. The "isSelf" extra chooses between the logged-in user's wording and variants and
 * those for another user, whose name comes from the "username" extra. onCreate loads the layout
 * and the three title string arrays before switchFrament runs, because switchFrament reads them.
 * The activity then registers itself with Setting.
 */
package com.ixrinix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.UserInfo;

public class DecorMineMainActivity extends BaseTitleBar {
	static final boolean DEBUG = false;
	static final String TAG = "DecorLocal";
	AQuery aq;
	Context context;
	Resources resources;
	View content;
	BaseFragment fragment;
	private boolean isSelf; // 是否为当前登录用户
	ImageView titleLeft;
	private String[] mine_funtion_1;
	private String[] mine_funtion_1_others;
	private String[] mine_funtion_2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Finishing and returning at once keeps the rest of setup from running without an intent
		// or a layout.
		if (intent == null) {
			finish();
			return;
		}else{
			try {
				setContentView(R.layout.fos_decor_main_mine);
			} catch (Exception e) {
				finish();
				return;
			}
		}
		aq = new AQuery(this);
		context = getApplicationContext();
		resources = this.getResources();
		content = findViewById(R.id.content);
		
		setTitleLeftIcon(R.drawable.fos_dc_back);
		
		// With no extra, the screen treats the viewer as the logged-in user.
		isSelf = intent.getBooleanExtra("isSelf", true);
		mine_funtion_1 = getResources().getStringArray(R.array.mine_funtion_1);
		mine_funtion_1_others = getResources().getStringArray(R.array.mine_funtion_1_other);
		mine_funtion_2 = getResources().getStringArray(R.array.mine_funtion_2);
		switchFrament(intent);
		Setting.getInstance().addActivity(this);
	}
	
	private void switchFrament(Intent intent) {
		String fragmentName = intent.getStringExtra("fragment");
		String userName = intent.getStringExtra("username");
		// This UserInfo carries only the username from the intent and is handed to the fragments
		// that take one.
		UserInfo userInfo = new UserInfo(context);
		userInfo.mUserName = userName;
		// An empty or missing fragment name leaves the content area empty with no title set.
		if (TextUtils.isEmpty(fragmentName))
			return;
		
		if (fragmentName.equals("SettingFragment")) {
			fragment = new SettingFragment();
			this.setTitle(R.string.mine_setting);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.content, fragment).commit();
		} else {
			
			// The title lookups rely on array lengths: mine_funtion_1 needs indexes 0 to 3,
			// mine_funtion_1_other 0 to 2 and mine_funtion_2 0 to 1.
			if (fragmentName.equals("DecorTaskModouFrament")) {
				fragment = new DecorTaskModouFrament();
				this.setTitle(mine_funtion_2[0]);
			}else if(fragmentName.equals("DecorTaskThemeFrament")){
				if(isSelf){
					fragment = new DecorTaskThemeFrament(userInfo);
					this.setTitle(mine_funtion_1[0]);
				}else{
					// For another user's themes, the item fragment is given the "self" style for
					// that user's name.
					fragment = new DecorThemeItemFragment();
					((DecorThemeItemFragment)fragment).setStyle(userInfo.mUserName, "self", null);
					this.setTitle(mine_funtion_1_others[0]);
				}
				
			}
			else if (fragmentName.equals("DecorTaskRecentlyFrament")) {
				fragment = new DecorTaskRecentlyFrament(userInfo);
				if(isSelf){
					this.setTitle(mine_funtion_1[1]);
				}else{
					this.setTitle(mine_funtion_1_others[1]);
				}
				
			}else if (fragmentName.equals("DecorTaskFriendsFrament")) {
				fragment = new DecorTaskFriendsFrament(userInfo);
				if(isSelf){
					this.setTitle(mine_funtion_1[2]);
				}else{
					this.setTitle(mine_funtion_1_others[2]);
				}
				
			}
			else if (fragmentName.equals("ProductFragment")) {
				fragment = new ProductFragment("3");
				this.setTitle(mine_funtion_2[1]);
			}
			else if (fragmentName.equals("DecorTaskMessageFrament")) {
				fragment = new DecorTaskMessageFrament(userInfo);
				// The message screen always uses the logged-in user's title set, whatever isSelf
				// says.
				this.setTitle(mine_funtion_1[3]);
			}
			// Commits whichever fragment the branches above chose into the content container.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment).commit();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean isOverlay() {
		return false;
	}
	
}
