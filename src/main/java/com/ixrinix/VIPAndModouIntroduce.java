/*
 * Shows a fixed introduction screen from the inroduce_modou layout, with a back icon on the left
 * of the title bar and isOverlay returning false.
 */
package com.ixrinix;

import android.os.Bundle;

import com.ixrinix.app.base.BaseTitleBar;

public class VIPAndModouIntroduce extends BaseTitleBar {

	  @Override
	protected boolean isOverlay() {
		return false;
	}
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		 setContentView(R.layout.inroduce_modou);
		 setTitleLeftIcon(R.drawable.fos_dc_back);
	  }
}
