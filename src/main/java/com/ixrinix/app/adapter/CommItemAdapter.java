/*
 * Backs a settings-style list from one flat list of row objects: spacers, title headers, cut lines
 * and content rows. getView picks one of four view kinds from each row's class and, for content
 * rows, fills a recycled layout through a holder kept as the view's tag. Images come either from
 * local names read with Setting.readBitMap or from "http:" URLs loaded by AQuery. The setters find
 * rows by their caller-chosen mIndex, change the row objects and usually call
 * notifyDataSetChanged. Checkbox taps go through mOnClickListener to checkBoxClick, which updates
 * the row and then the CheckBoxClick callback.
 */
package com.ixrinix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.interfaces.CheckBoxClick;
import com.miraria.framework.base.BaseAdapterEx;
import com.miraria.framework.base.Holder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CommItemAdapter extends BaseAdapterEx {
	/**
	 * Position of a content row inside its group; getView maps each value to a background
	 * drawable, and any other mType sets no background, so a recycled view keeps its previous one.
	 */
	final static public int TYPE_ALL = 0;
	final static public int TYPE_UP = 1;
	final static public int TYPE_DOWN = 2;
	final static public int TYPE_MID = 3;
	/**
	 * Display order equals insertion order; elements are Header, TitleHeader, Cut or Item
	 * subclasses, and getItemViewType decides the view kind from their runtime class.
	 */
	protected List<Object> mItems = new ArrayList<Object>();
	/**
	 * May stay null; checkBoxClick only calls it when set.
	 */
	protected CheckBoxClick mCheckBoxClick;

	public CommItemAdapter(Context context) {
		super(context);
	}

	public void addHeader() {
		mItems.add(new Header());
	}

	/**
	 * The string is looked up at once in the TitleHeader constructor, so res must be a valid
	 * string resource when this is called.
	 */
	public void addTitleHeader(int res) {
		mItems.add(new TitleHeader(res));
	}

	public void addCut() {
		mItems.add(new Cut());
	}

	public void setCheckBoxClick(CheckBoxClick click) {
		mCheckBoxClick = click;
	}

	public void addMessage(String title, String message, boolean isShowBadge,
			int index, int type) {
		mItems.add(new MessageItem(title, message, isShowBadge, index, type));
	}

	/**
	 * The addCheckBox overloads use the bgs_comm_item_checkbox background and the addCheckBoxEx
	 * ones use bgs_comm_checkbox; overloads without isCheck start unchecked.
	 */
	public void addCheckBox(String title, int index, int type) {
		mItems.add(new CheckBoxItem(title, null, null, index, type, false,
				R.drawable.bgs_comm_item_checkbox));
	}
	public void addCheckBox(String title, String cue0, String cue1,
			int index, int type) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, index, type, false,
				R.drawable.bgs_comm_item_checkbox));
	}
	public void addCheckBox(String title,  int index,
			int type,boolean isCheck) {
		mItems.add(new CheckBoxItem(title, null, null, index, type,isCheck,
				R.drawable.bgs_comm_item_checkbox));
	}
	public void addCheckBox(String title, String cue0, String cue1,
			int index, int type,boolean isCheck) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, index, type, isCheck,
				R.drawable.bgs_comm_item_checkbox));
	}

	/**
	 * The mask is always null here, and getView hides the mask view for checkbox rows anyway.
	 */
	public void addCheckBox(String title, String cue0, String cue1,
			String icon, int index, int type, boolean isCheck,int backResId) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, icon, index, type,
				isCheck,backResId));
	}
	public void addCheckBox(String title, String cue0, String cue1,
			Bitmap icon, int index, int type, boolean isCheck,int backResId) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, icon, index, type,
				isCheck,backResId));
	}

	public void addCheckBoxEx(String title, int index, int type) {
		mItems.add(new CheckBoxItem(title, null, null, index, type, false,
				R.drawable.bgs_comm_checkbox));
	}

	public void addCheckBoxEx(String title, String cue0, String cue1,
			int index, int type) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, index, type, false,
				R.drawable.bgs_comm_checkbox));
	}
	public void addCheckBoxEx(String title,  int index,
			int type,boolean isCheck) {
		mItems.add(new CheckBoxItem(title, null, null, index, type,isCheck,
				R.drawable.bgs_comm_checkbox));
	}
	public void addCheckBoxEx(String title, String cue0, String cue1,
			int index, int type,boolean isCheck) {
		mItems.add(new CheckBoxItem(title, cue0, cue1, index, type, isCheck,
				R.drawable.bgs_comm_checkbox));
	}
	
	/**
	 * The mask name "btn_web_go" is only stored; getView reads it into a bitmap on the first bind.
	 */
	public void addIn(String title, int index, int type) {
		mItems.add(new InItem(title, null, "btn_web_go",index, type));
	}

	public void addImg(String title, String icon, int index, int type) {
		addImg(title, icon, null, index, type);
	}

	public void addImg(String title, String icon, String mask, int index,
			int type) {
		mItems.add(new ImgItem(title, icon, mask, index, type));
	}

	public void addImg(String title, Bitmap icon, Bitmap mask, int index,
			int type) {
		mItems.add(new ImgItem(title, icon, mask, index, type));
	}
	
	/**
	 * defRes is only the fallback image while an "http:" mask is loading or fails; local names
	 * ignore it.
	 */
	public void addImg(String title, String icon, String mask, int index,
			int type,int defRes) {
		ImgItem itemImg=new ImgItem(title, icon, mask, index, type);
		itemImg.setDefRes(defRes);
		mItems.add(itemImg);
	}
	
	public void addImg(String title, Bitmap icon, Bitmap mask, int index,
			int type,int defRes) {
		ImgItem imgItem=new ImgItem(title, icon, mask, index, type);
		imgItem.setDefRes(defRes);
		mItems.add(imgItem);
	}

	public void addCue(String title, String cue0, String cue1, String icon,
			String mask, int index, int type) {
		mItems.add(new CueItem(title, cue0, cue1, icon, mask, index, type));
	}

	public void addCue(String title, String cue0, String cue1, Bitmap icon,
			Bitmap mask, int index, int type) {
		mItems.add(new CueItem(title, cue0, cue1, icon, mask, index, type));
	}
	
	/**
	 * The extra string is shown in the message text view of the row.
	 */
	public void addCue(String title,String cue0,String cue1,Bitmap icon,Bitmap mask,String diamondNum,int index,int type){
		mItems.add(new CueRightTextItem(title, cue0, cue1, icon, mask, diamondNum, index, type));
	}
	
	public void addCue(String title,String cue0,String cue1,String icon,String mask,String diamonNum,int index,int type){
		mItems.add(new CueRightTextItem(title, cue0, cue1, icon, mask, diamonNum, index, type));
	}

	public void addCueWithIn(String title, String cue0, String cue1,
			String icon, int index, int type) {
		mItems.add(new CueItem(title, cue0, cue1, icon, "btn_web_go", index,
				type));
	}

	/**
	 * Unlike the String overload above, the "btn_web_go" mask is read now rather than at bind
	 * time.
	 */
	public void addCueWithIn(String title, String cue0, String cue1,
			Bitmap icon, int index, int type) {
		mItems.add(new CueItem(title, cue0, cue1, icon,
				Setting.readBitMap(mContext, "btn_web_go"), index, type));
	}

	/**
	 * Plain spacer row, view type 0, drawn as an empty view of the comm_item_head_height
	 * dimension.
	 */
	public class Header {
	}

	/**
	 * Because this extends Header, getItemViewType has to test TitleHeader inside the Header
	 * branch to give it type 1 instead of 0.
	 */
	public class TitleHeader extends Header {
		CharSequence title;

		public TitleHeader(int res) {
			title = mResources.getString(res);
		}
	}

	/**
	 * Separator row, view type 2, drawn with the bg_comm_item_cut background.
	 */
	public class Cut {
	}

	/**
	 * Base of every content row (view type 3). mIndex is a key chosen by the caller, not the list
	 * position; the setters below search for it and do not require it to be unique.
	 */
	public class Item {
		public String mTitle;
		public int mIndex;
		public int mType;
		public Bitmap mIcon;
		public String mIconResources;

		private void init(String title, int index, int type) {
			mTitle = title;
			mIndex = index;
			mType = type;
		}

		public Item(String title, int index, int type) {
			init(title, index, type);
		}

		public Item(String title, Bitmap icon, int index, int type) {
			init(title, index, type);
			mIcon = icon;
		}

		/**
		 * The string is a local image name or an "http:" URL; getView resolves it lazily and
		 * caches a local result in mIcon.
		 */
		public Item(String title, String recources, int index, int type) {
			init(title, index, type);
			mIconResources=recources;
		}
	}

	public class MessageItem extends Item {
		public String mMessage;
		public boolean mIsShowBadge;

		public MessageItem(String title, String message, boolean isShowBadge,
				int index, int type) {
			super(title, index, type);
			mIsShowBadge = isShowBadge;
			mMessage = message;
		}
	}
	 

	/**
	 * Adds a second image slot shown in setting_mask; like the icon, it holds either a ready
	 * Bitmap or a name/URL that getView resolves.
	 */
	public class ImgItem extends Item {
		public Bitmap mMask;
		public String mMaskResources;
		public int mDefRes=R.drawable.fos_dc_none;

		public ImgItem(String title, Bitmap icon, Bitmap mask, int index, int type) {
			super(title, icon, index, type);
			this.mMask = mask;
			mMaskResources=null;
		}
		public ImgItem(String title, Bitmap icon, Bitmap mask,String diamondNum,
				int index, int type) {
			super(title, icon, index, type);
			this.mMask = mask;
			mMaskResources=diamondNum;
		}

		public ImgItem(String title, Bitmap icon,
				int index, int type) {
			super(title, icon, index, type);
			
		}

		/**
		 * With the String constructors both bitmaps start null, so the first bind performs the
		 * lookup or network load.
		 */
		public ImgItem(String title, String icon, String mask, int index, int type) {
			super(title, icon, index, type);
			mMaskResources = mask;
		}

		public ImgItem(String title, 
				String iconRes, int index, int type) {
			super(title, iconRes, index, type);
		}
		
		public void setDefRes(int res){
			mDefRes=res;
		}
	}

	/**
	 * Adds two optional text lines; getView shows each only when it is non-empty.
	 */
	public class CueItem extends ImgItem {
		public String mCue0;
		public String mCue1;

		public CueItem(String title, String cue0, String cue1, String icon,
				String mask, int index, int type) {
			super(title, icon, mask, index, type);
			mCue0 = cue0;
			mCue1 = cue1;
		}

		public CueItem(String title, String cue0, String cue1, Bitmap icon,
				Bitmap mask, int index, int type) {
			super(title, icon, mask, index, type);
			mCue0 = cue0;
			mCue1 = cue1;
		}
	}
	
	public class CueRightTextItem extends CueItem{
		public String right_mask_text;
		
		public CueRightTextItem(String title,String cue0,String cue1,Bitmap icon,Bitmap mask,String right_mask_text,int index,int type ){
			super(title,cue0,cue1,icon,mask,index,type);
			this.right_mask_text = right_mask_text;
		}
		
		public CueRightTextItem(String title,String cue0,String cue1,String icon,String mask,String right_mask_text,int index,int type){
			super(title, cue0, cue1, icon, mask, index, type);
			this.right_mask_text = right_mask_text;
		}
	}
	
	public class InItem extends ImgItem {
		public InItem(String title, String icon, String mask, int index, int type) {
			super(title, icon, mask, index, type);
		}
	}

	/**
	 * Inherits the cue texts and icon; mBackground is the drawable applied to the CheckBox itself
	 * in getView.
	 */
	public class CheckBoxItem extends CueItem {
		boolean mIsCheck;
		int mBackground;

		/**
		 * Neither icon nor mask is set, so such a row shows only its texts and the box.
		 */
		public CheckBoxItem(String title,String cue0,String cue1,	int index, int type,
				boolean isCheck,
				int resId) {
				super(title, cue0, cue1, (String) null,
						(String) null, index, type);
				init( isCheck,resId);
			}
		public CheckBoxItem(String title, String cue0, String cue1,
				String icon, int index, int type,boolean isCheck,int backResId) {
			super(title, cue0, cue1, icon, null, index, type);
			init(isCheck,backResId);
		}

		public CheckBoxItem(String title, String cue0, String cue1,
				Bitmap icon, int index, int type,boolean isCheck,int backResId) {
			super(title, cue0, cue1, icon, null, index, type);
			init( isCheck,backResId);
		}
		private void init(boolean b,int res) {
			mIsCheck = b;
			mBackground=res;
		}

	}
	
	

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header → 0, TitleHeader → 1, Cut → 2, and anything else, meaning any Item, → 3.
	 */
	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		return obj instanceof Header ? (obj instanceof TitleHeader ? 1 : 0)
				: (obj instanceof Cut ? 2 : 3);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the count of distinct values returned above, 0 to 3, or ListView's recycling
		// of convertView by type breaks.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled spacer is reused unchanged, since all spacers look the same.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = new android.view.View(mContext);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								mResources
										.getDimensionPixelSize(R.dimen.comm_item_head_height)));
			}
		} else if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.comm_setting_item_titleheader, null);
			}
			TitleHeader sample = (TitleHeader) getItem(position);
			((TextView) convertView).setText(sample.title);
		} else if (getItemViewType(position) == 2) {
			if (convertView == null) {
				convertView = new android.view.View(mContext);
				convertView.setBackgroundResource(R.drawable.bg_comm_item_cut);
			}
		} else {
			// Only newly inflated views get a holder, so the getTag cast below depends on every
			// type-3 view having come through this branch.
			Item sample = (Item) getItem(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.comm_setting_item, null);
				Holder.CommSettingHolder bHolder = new Holder.CommSettingHolder();
				bHolder.mTitleView = (TextView) convertView
						.findViewById(R.id.setting_item_title);
				bHolder.mIconView = (ImageView) convertView
						.findViewById(R.id.setting_icon);
				bHolder.mMask = (ImageView) convertView
						.findViewById(R.id.setting_mask);
				bHolder.mMessage = ((TextView) convertView
						.findViewById(R.id.setting_message));
				bHolder.mCue0 = (TextView) convertView
						.findViewById(R.id.setting_item_cue0);
				bHolder.mCue1 = (TextView) convertView
						.findViewById(R.id.setting_item_cue1);
				bHolder.mBadge = (TextView) convertView
						.findViewById(R.id.setting_badge);
				bHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.setting_select);
				convertView.setTag(bHolder);
			}
			// Example: a group of three rows uses TYPE_UP, TYPE_MID, TYPE_DOWN, while a lone row
			// uses TYPE_ALL.
			if(sample.mType==TYPE_UP){
				convertView.setBackgroundResource(R.drawable.bg_comm_item_up);
			}else if(sample.mType==TYPE_DOWN){
				convertView.setBackgroundResource(R.drawable.bg_comm_item_down);
			}else if(sample.mType==TYPE_MID){
				convertView.setBackgroundResource(R.drawable.bg_comm_item_mid);
			}else 	if(sample.mType==TYPE_ALL){
				convertView
				.setBackgroundResource(R.drawable.bg_comm_item_all);
			}
			AQuery aq=new AQuery(mContext);
			Holder.CommSettingHolder bHolder = (Holder.CommSettingHolder) convertView
					.getTag();
			// From here on, optional views are only switched to VISIBLE when their data is
			// present, so the state left by goneAll is what a row without that data shows.
			bHolder.goneAll();

			// A row without a title also hides the badge, though a MessageItem can turn the badge
			// back on further down.
			if (sample.mTitle != null) {
				bHolder.mTitleView.setText(sample.mTitle);
			} else {
				bHolder.mTitleView.setVisibility(android.view.View.GONE);
				bHolder.mBadge.setVisibility(android.view.View.GONE);
			}
			if (sample instanceof ImgItem) {
				ImgItem imgItem = (ImgItem) sample;
				Bitmap bInit;
				// Local names are decoded once and cached on the item; if readBitMap gives null,
				// the lookup is repeated on the next bind. Only the exact "http:" prefix counts as
				// remote, so a name starting "https:" is passed to readBitMap.
				if (imgItem.mIconResources != null&&!imgItem.mIconResources.startsWith("http:")&&imgItem.mIcon==null) {
					bInit = Setting.readBitMap(mContext,
							imgItem.mIconResources);
					if (bInit != null) {
						imgItem.mIcon = bInit;
					}
				}
				if (imgItem.mMaskResources != null&&!imgItem.mMaskResources.startsWith("http:")&&imgItem.mMask==null) {
					bInit = Setting.readBitMap(mContext,
							imgItem.mMaskResources);
					if (bInit != null) {
						imgItem.mMask = bInit;
					}
				}
				// A cached bitmap wins; otherwise an "http:" icon is fetched by AQuery with file
				// caching, no memory caching, full width and fos_dc_none as fallback.
				if (imgItem.mIcon != null) {
					bHolder.mIconView.setImageBitmap(imgItem.mIcon);
					bHolder.mIconView.setVisibility(android.view.View.VISIBLE);
				} else{
					if(imgItem.mIconResources!=null&&imgItem.mIconResources.startsWith("http:")){
						aq.id(bHolder.mIconView).visible().image(imgItem.mIconResources,false,true,0,R.drawable.fos_dc_none,new BitmapAjaxCallback());
					}
				}
				if (imgItem.mMask != null) {
					bHolder.mMask.setImageBitmap(imgItem.mMask);
					bHolder.mMask.setVisibility(android.view.View.VISIBLE);
				}else{
					// The remote mask is loaded at target width 200 and falls back to the item's
					// mDefRes.
					if(imgItem.mMaskResources!=null&&imgItem.mMaskResources.startsWith("http:")){
						aq.id(bHolder.mMask).visible().image(imgItem.mMaskResources,false, true, 200, imgItem.mDefRes,new BitmapAjaxCallback(){
							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								super.callback(url, iv, bm, status);
							}
						});
					}
				}
				// Empty or null cues leave their views hidden, so a row with only cue1 shows just
				// the second line.
				if (imgItem instanceof CueItem) {
					String cue0 = ((CueItem) sample).mCue0;
					String cue1 = ((CueItem) sample).mCue1;
					if (!TextUtils.isEmpty(cue0)) {
						bHolder.mCue0.setText(cue0);
						bHolder.mCue0.setVisibility(android.view.View.VISIBLE);
					}
					if (!TextUtils.isEmpty(cue1)) {
						bHolder.mCue1.setText(cue1);
						bHolder.mCue1.setVisibility(android.view.View.VISIBLE);
					}
				}
				// The item is stored as the box's tag so checkBoxClick can reach it; the listener,
				// background and checked state are set again on every bind because the view may
				// have served another row.
				if (imgItem instanceof CheckBoxItem) {
					CheckBoxItem cb = (CheckBoxItem) imgItem;
					bHolder.mMask.setVisibility(android.view.View.GONE);
					bHolder.mCheckBox.setTag(sample);
					bHolder.mCheckBox.setOnClickListener(mOnClickListener);
					bHolder.mCheckBox.setBackgroundResource(cb.mBackground);
					bHolder.mCheckBox.setChecked(cb.mIsCheck);
					bHolder.mCheckBox.setVisibility(android.view.View.VISIBLE);
				}
				// A null right-hand text leaves the message view hidden.
				if(imgItem instanceof CueRightTextItem){
					CueRightTextItem mItem = (CueRightTextItem)imgItem;
					if(mItem.right_mask_text!=null){
						bHolder.mMessage.setText(mItem.right_mask_text);
						bHolder.mMessage.setVisibility(android.view.View.VISIBLE);
					}
				}
				
			} else if (sample instanceof MessageItem) {
				MessageItem item = (MessageItem) sample;
				if (item.mIsShowBadge) {
					bHolder.mBadge.setVisibility(android.view.View.VISIBLE);
				}
				if (item.mMessage != null) {
					bHolder.mMessage.setText(item.mMessage);
					bHolder.mMessage.setVisibility(android.view.View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Only the first CheckBoxItem with this index is changed; the list is refreshed at once.
	 */
	public void setItemCheck(int index, boolean isCheck) {
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof CheckBoxItem) {
				CheckBoxItem item = (CheckBoxItem) obj;
				if (item.mIndex == index) {
					item.mIsCheck = isCheck;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public void setItemString(int index,String title, String par1, String par2) {
		setItemString( index,title, par1, par2,null);
	}
	/**
	 * Only the first Item with a matching index is visited. A title change alone does not refresh:
	 * setItemString(5, "New", null, null) changes the title but leaves the screen as is until some
	 * other notify. other applies only to CueRightTextItem and only when non-empty.
	 */
	public void setItemString(int index,String title, String par1, String par2,String other) {
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof Item) {
				Item item = (Item) obj;
				if (item.mIndex == index) {
					boolean isNeedUpdate=false;
					if(title!=null){
						item.mTitle=title;
					}
					if (item instanceof MessageItem) {
						MessageItem message = (MessageItem) item;
						if (par1 != null) {
							message.mMessage = par1;
							isNeedUpdate=true;
						}
					} else if (item instanceof CueItem) {
						CueItem cueItem = (CueItem) item;
						if (par1 != null) {
							cueItem.mCue0 = par1;
							isNeedUpdate=true;
						}
						if (par2 != null) {
							cueItem.mCue1 = par2;
							isNeedUpdate=true;
						}
						if(cueItem instanceof CueRightTextItem){
							if(!TextUtils.isEmpty(other)){
								((CueRightTextItem) cueItem).right_mask_text = other;
								isNeedUpdate = true;
							}
						}
					}
					if(isNeedUpdate)
						notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Unlike the text setters, this walks the whole list and updates every ImgItem with the index,
	 * calling notifyDataSetChanged once per changed match.
	 */
	public void setItemImage(int index, Bitmap par1, Bitmap par2) {
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof ImgItem) {
				ImgItem item = (ImgItem) obj;
				if (item.mIndex == index) {
					boolean isNeed=false;
					if (par1 != null) {
						item.mIcon = par1;
						isNeed=true;
					}
					if (par2 != null) {
						item.mMask = par2;
						isNeed=true;
					}
					if(isNeed)notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Same search as the Bitmap overload, but names are stored and local ones decoded immediately
	 * through readBitMap.
	 */
	public void setItemImage(int index, String par1, String par2) {
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof ImgItem) {
				ImgItem item = (ImgItem) obj;
				if (item.mIndex == index) {
					boolean isNeed=false;
					if (par1 != null) {
						item.mIconResources=par1;
						// Local names are decoded now. An "http:" name is only stored and is
						// loaded from the network on the next bind, so the old mIcon is dropped.
						item.mIcon=null;
						if (!item.mIconResources.startsWith("http:")) {
							item.mIcon=Setting.readBitMap(mContext, item.mIconResources);
						}
						isNeed=true;
					}
					if (par2 != null) {
						item.mMaskResources=par2;
						// The mask follows the same rule as the icon above: cleared, then read now
						// if local, or fetched by getView if "http:".
						item.mMask=null;
						if (!item.mMaskResources.startsWith("http:")) {
							item.mMask=Setting.readBitMap(mContext, item.mMaskResources);
						}
						isNeed=true;
					}
					if(isNeed)notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 设置钻石数目
	 */
	public void setDiamondNum(int index,String number){
		// The text is changed without notifyDataSetChanged, so it appears only at the next
		// refresh; only the first CueRightTextItem with the index is updated.
		for(int i=0;i<mItems.size();i++){
			Object obj = mItems.get(i);
			if(obj instanceof CueRightTextItem){
				CueRightTextItem item = (CueRightTextItem)obj;
				if(item.mIndex == index){
					item.right_mask_text=number;
					return;
				}
			}
		}
	}
	/**
	 * Clears every checkbox row; passing false lets a caller such as checkBoxClick refresh once
	 * after its own change.
	 */
	public void resetItemCheck(boolean isNeedUpdate) {
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof CheckBoxItem) {
				CheckBoxItem item = (CheckBoxItem) obj;
				item.mIsCheck = false;
			}
		}
		if(isNeedUpdate)
			notifyDataSetChanged();
	}
	/**
	 * Returning true in a subclass makes each tap clear all boxes before the tapped one takes its
	 * new state, giving single choice.
	 */
	protected boolean needResetItemCheck(){
		return false;
	}
	/**
	 * The order matters: reset first so the clicked box is not cleared afterwards, then copy the
	 * box's state, which CompoundButton has already toggled before calling the listener, then
	 * notify the callback and redraw.
	 */
	private void checkBoxClick(android.view.View v) {
		if (v instanceof CheckBox) {
			CheckBox btn = (CheckBox) v;
			// The tag is the row object set in getView, so the cast holds for every box this
			// adapter binds.
			CheckBoxItem item = (CheckBoxItem) v.getTag();
				if(needResetItemCheck())
				resetItemCheck(false);
				item.mIsCheck = btn.isChecked();
			if(mCheckBoxClick!=null)
				mCheckBoxClick.onClick(item.mIndex, btn);
			notifyDataSetChanged();
		}

	}

	/**
	 * One listener shared by all bound checkboxes; it tells them apart only by their tags.
	 */
	protected android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			checkBoxClick(v);
		}
	};

	/**
	 * Returns the mIndex values of checked rows in list order; an empty array when none are
	 * checked, with repeats if indexes repeat.
	 */
	public int[] getCheckItemIndex() {
		int i;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (obj instanceof CheckBoxItem) {
				CheckBoxItem item = (CheckBoxItem) obj;
				if (item.mIsCheck) {
					list.add(item.mIndex);
				}
			}
		}
		int[] sle = new int[list.size()];
		for (i = 0; i < sle.length; i++) {
			sle[i] = list.get(i);
		}
		return sle;
	}

	/**
	 * Does not call notifyDataSetChanged, so the list still shows the old rows until the caller
	 * refreshes.
	 */
	public void clear() {
		mItems.clear();
		
	}
}
