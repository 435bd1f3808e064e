/*
 * Shows the sex options from R.array.im_sex as a single-choice list with the user's mSex index
 * checked. On save the chosen index is written back to UserInfo. A changed value returns RESULT_OK
 * with 6 in "data".
 */
package com.ixrinix.app.component;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.adapter.CommCheckBoxAdapter;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.UserInfo;

public class SexModifyActivity extends BaseTitleBar{
	private ListView mListView;
	private CommCheckBoxAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_listact_withpadding);
		mListView=(ListView) findViewById(R.id.list);
		setTitle(mResources.getString(R.string.im_modify_info, mResources.getString(R.string.comm_sex)));
		
		mAdapter=new CommCheckBoxAdapter(mContext, mResources.getStringArray(R.array.im_sex),R.drawable.bgs_comm_radiobox,CommCheckBoxAdapter.CheckEnum.single);

		// mSex is used directly as a list position, so it must fall within im_sex.
		mAdapter.setItemCheck(Setting.getUserInfo(mContext).mSex, true);//设置初始选中
		
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setAdapter(mAdapter);
		//设置右边保存
		setRightTitleText(R.string.comm_save);
	}
	
    @Override
    protected boolean isOverlay(){
    	return false;
    }

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		// Nothing is saved unless exactly one item is checked.
		int[] index=mAdapter.getCheckItemIndex();
		if(index.length==1){
			UserInfo user=Setting.getUserInfo(mContext);
			if(user.mSex!=index[0]){
				user.mSex=index[0];
				Intent itt=new Intent();
				// 6 tells the caller the sex field changed, next to the 0 to 5 indices used by
				// InfoModifyActivity.
				itt.putExtra("data", 6);
				setResult(RESULT_OK, itt);
			}
		}
		// Closes in every case; with no change no result is set, so the caller sees Android's
		// default RESULT_CANCELED.
		finish();
	}

}
