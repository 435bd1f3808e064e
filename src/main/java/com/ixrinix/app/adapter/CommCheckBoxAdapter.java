/*
 * Builds a list of check-box rows from text labels, optionally paired with icon strings or
 * bitmaps, and tells the base adapter whether checking a row should reset the others. Each
 * constructor stores the check mode, then appends one CheckBoxItem per label to the inherited
 * mItems. A lone label is tagged TYPE_ALL; otherwise the first is TYPE_UP, the last TYPE_DOWN and
 * the rest TYPE_MID, with addCut() after every row except the last.
 */
package com.ixrinix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * <p>Description: 选择列表(单选和多选多写了几个构造函数) </P>
 */
public class CommCheckBoxAdapter extends CommItemAdapter{

	public enum CheckEnum{
		single, multi
	}

	/**
	 * Set once per constructor; a null value makes needResetItemCheck return false, the same as
	 * multi.
	 */
	private CheckEnum mCheckEnum;

	public CommCheckBoxAdapter(Context context,
                               String[] textRes, int checkDrawableId, CheckEnum checkEnum) {
		super(context);
		mCheckEnum = checkEnum;

		// A null or empty label array adds nothing, so the adapter starts with no rows.
		if(textRes != null && textRes.length > 0){
			if(textRes.length == 1){
				mItems.add(new CheckBoxItem(textRes[0], null,null, 0, TYPE_ALL, false, checkDrawableId));
			}
            else{
    			// For three labels, mItems gets UP, cut, MID, cut, DOWN: five entries. Each row
    			// keeps its label index (0, 1, 2), not its index in mItems.
    			for(int pos = 0; pos < textRes.length; pos++){
    				if(pos == 0){
    					mItems.add(new CheckBoxItem(textRes[pos], null,null, pos, TYPE_UP, false, checkDrawableId));
    					addCut();
    				} else if(pos == textRes.length - 1) {
    					mItems.add(new CheckBoxItem(textRes[pos], null,null, pos, TYPE_DOWN, false, checkDrawableId));
    				}else {
    					mItems.add(new CheckBoxItem(textRes[pos], null,null, pos, TYPE_MID, false, checkDrawableId));
    					addCut();
    				}
    			}
            }
		}
	}


	/**
	 * check box + icon
	 */
	public CommCheckBoxAdapter(Context context,
                               String[] textRes, String[] iconRes, int checkDrawableId, CheckEnum checkEnum) {
		super(context);
		mCheckEnum = checkEnum;

		// If the icon array is null or its length differs from the label count, no rows are added
		// at all.
		if(textRes != null && textRes.length > 0 && iconRes != null && iconRes.length == textRes.length){
			if(textRes.length == 1){
				mItems.add(new CheckBoxItem(textRes[0],null, null, iconRes[0], 0, TYPE_ALL, false, checkDrawableId));
			}
			else{
				for(int pos = 0; pos < textRes.length; pos++){
					if(pos == 0){
						mItems.add(new CheckBoxItem(textRes[pos],null, null, iconRes[pos], pos, TYPE_UP, false, checkDrawableId));
						addCut();
					} else if(pos == textRes.length - 1) {
						mItems.add(new CheckBoxItem(textRes[pos],null, null, iconRes[pos], pos, TYPE_DOWN, false, checkDrawableId));
					}else {
						mItems.add(new CheckBoxItem(textRes[pos],null, null, iconRes[pos], pos, TYPE_MID, false, checkDrawableId));
						addCut();
					}
				}
			}
		}
	}

	/**
	 * check box + icon
	 */
	public CommCheckBoxAdapter(Context context,
                               String[] textRes, Bitmap[] bmps, int checkDrawableId, CheckEnum checkEnum) {
		super(context);
		mCheckEnum = checkEnum;

		// As with icon strings, the bitmaps must match the labels one to one or the list stays
		// empty.
		if(textRes != null && textRes.length > 0 && bmps != null && bmps.length == textRes.length){
			if(textRes.length == 1){
				mItems.add(new CheckBoxItem(textRes[0],null, null, bmps[0], 0, TYPE_ALL, false, checkDrawableId));
			}
			else{
				for(int pos = 0; pos < textRes.length; pos++){
					if(pos == 0){
						mItems.add(new CheckBoxItem(textRes[pos],null, null, bmps[pos], pos, TYPE_UP, false, checkDrawableId));
						addCut();
					} else if(pos == textRes.length - 1) {
						mItems.add(new CheckBoxItem(textRes[pos],null, null, bmps[pos], pos, TYPE_DOWN, false, checkDrawableId));
					}else {
						mItems.add(new CheckBoxItem(textRes[pos],null, null, bmps[pos], pos, TYPE_MID, false, checkDrawableId));
						addCut();
					}
				}
			}
		}
	}
	/**
	 * Returns true only for single mode; multi mode and a null mode both return false.
	 */
	@Override
	protected boolean needResetItemCheck(){
		if(mCheckEnum == CheckEnum.single){
			return true;
		}
		else{
			return false;
		}
	}

}
