/*
 * Hosts a DecorTaskRecomFragment in the content container under a title bar with a back icon, and
 * adds itself to the shared Setting instance's activity list after committing the fragment.
 */
package com.ixrinix;

import android.os.Bundle;

import com.ixrinix.app.base.BaseTitleBar;

public class DecorTaskRecom extends BaseTitleBar {
	DecorTaskRecomFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fos_decor_main_info);
		setTitleLeftIcon(R.drawable.fos_dc_back);
		fragment = new DecorTaskRecomFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content,fragment).commit();
		Setting.getInstance().addActivity(this);
	}
	@Override
	protected boolean isOverlay() {
		return false;
	}

}
