/*
 * Shows the signed-in user's profile as a grouped list and lets each field be edited through child
 * screens, a date dialog or an avatar picker. When the user leaves, any changes are sent to the
 * server. onActivityResult and the birthday dialog only refresh the matching row from the shared
 * UserInfo and set mIsNeedSave. Back and the title's left button both go through saveInfo, which
 * either finishes at once or posts every field via modifyInfo; parserData then checks the echoed
 * fingerprint and finishes on success. Gallery or camera images pass through a crop step into
 * mCameraFile, which is uploaded only after handleHeadImage marks the header changed.
 */
package com.ixrinix.app.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.androidquery.util.XmlDom;
import com.mivonex.widget.DatePickerDialog;
import com.ixrinix.CommonConfig;
import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.app.adapter.CommItemAdapter;
import com.ixrinix.app.base.BaseItemListActivity;
import com.miraria.control.CommonDialog;
import com.miraria.data.ActivityData;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.mobiletool.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class AccountSetting extends BaseItemListActivity
{
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. Text fields and
	 * sex both use REQUEST_CODE_MODIFY_INFO_COMM and are told apart by the index returned in the
	 * result's "data" extra.
	 */
	public static int REQUEST_CODE_MODIFY_INFO_COMM = 0;
	public static int REQUEST_CODE_MODIFY_INFO_SEX  = 1;
	public static int REQUEST_CODE_MODIFY_INFO_HEAD_CAMERA = 2;
	public static int REQUEST_CODE_MODIFY_INFO_HEAD_PIC    = 3;
	/**
	 * Set by any edit. saveInfo sends the update only when this is true; otherwise Back finishes
	 * with no network call.
	 */
	private boolean mIsNeedSave = false;
	/**
	 * Set once a cropped avatar has been read back. It makes getUpdateParams attach mCameraFile
	 * and lets parserData take a new head URL.
	 */
	private boolean mIsChangeHeader = false;
	/**
	 * Avatar source chooser, built on the first tap of the head row and reused afterwards.
	 */
	private CommonDialog mCommonDialog;
	private CommonDialog mExitCommonDialog;
	private File mCameraFile;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLeftTitleText(R.string.comm_back);
		toggleTitleRightButton(false);
		// One shared temp file serves as camera output, crop output and the avatar upload, so
		// every avatar path reads and writes this same file; one left from before is removed.
		mCameraFile = new File(Setting.decorCachePath, "wallpaper_temp.png");
		// Deleted only on a fresh start: after a restore, a camera or crop step that was in
		// progress when the activity was recreated may still deliver its output into this file.
		if (savedInstanceState == null) mCameraFile.delete();
	}
	
	@Override
	protected void onLeftButtonClick()
	{
		// Sends the title's back button through onBackPressed, so it saves pending edits the same
		// way.
		onBackPressed();
	}
	
	@Override
	protected void createItem()
	{
		// The integer given with each row (0 to 11) matches the cases in onListItemClick and the
		// first argument of setItemString and setItemImage, so the three must change together.
		mAdapter.clear();
		
		UserInfo info = Setting.getUserInfo(mContext);
		
		// Each group begins with TYPE_UP and ends with TYPE_DOWN, with TYPE_MID rows between;
		// addHeader starts the next group.
		mAdapter.addImg(mResources.getString(R.string.comm_head), null, info.mHeadUrl, 0, CommItemAdapter.TYPE_UP);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_nickname), info.mNickName, true, 1, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_phone), info.mPhone, true, 2, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_email), info.mEmail, true, 3, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_weixin), info.mWeiXin, false, 4, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_qq), info.mQQ, false, 5, CommItemAdapter.TYPE_DOWN);
		mAdapter.addHeader();
		mAdapter.addMessage(mResources.getString(R.string.comm_sex), info.getSex(), false, 6, CommItemAdapter.TYPE_UP);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_birthday), info.mBirthday, false, 7, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_address), info.mAddress, false, 8, CommItemAdapter.TYPE_MID);
		mAdapter.addCut();
		mAdapter.addMessage(mResources.getString(R.string.comm_sign), info.mSign, false, 9, CommItemAdapter.TYPE_DOWN);	
		mAdapter.addHeader();
		mAdapter.addIn(mResources.getString(R.string.comm_modify_password), 10, CommItemAdapter.TYPE_UP);
		mAdapter.addCut();
		mAdapter.addIn(mResources.getString(R.string.comm_exit), 11, CommItemAdapter.TYPE_DOWN);
	}
	
	
	//进入裁剪状态
	private Intent goCrop(Uri uri)
	{
		// With no uri this asks any content provider for an image (gallery path). With a uri it
		// hands that file to the camera app's crop action (camera path).
		Intent intent = new Intent();
		
		if (uri == null)
		{
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		else
		{
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
		}
		
		// The same crop extras go on both actions: a square 1:1 crop scaled to 256 by 256, written
		// as PNG into mCameraFile, which handleHeadImage later reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}
	
	
	/**
	 * Built from the shared UserInfo on every call with all profile fields, not only the changed
	 * ones. FingerPrint is derived from the user name and is the value parserData expects echoed
	 * back.
	 */
	public Map<String, ?> getUpdateParams()
	{
		UserInfo uinfo = Setting.getUserInfo(mContext);
		
		String mUserName    = uinfo.mUserName;
		String mFingerPrint = UserInfo.getFingerPrint(mUserName);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", mUserName);
		params.put("FingerPrint", mFingerPrint);		
		params.put("NickName", uinfo.mNickName);
		params.put("CellPhoneNumber", uinfo.mPhone);
		params.put("Email", uinfo.mEmail);
		params.put("WeiXin", uinfo.mWeiXin);
		params.put("QQ", uinfo.mQQ);
		params.put("Sex", uinfo.mSex);
		params.put("Signature", uinfo.mSign);
		params.put("BirthDay", uinfo.mBirthday);
		
		// The avatar file is attached only after handleHeadImage has found a crop result;
		// otherwise the request carries text fields only.
		if(mIsChangeHeader)
			params.put("dsdfsfs", mCameraFile);
		
		return params;
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, CommItemAdapter.Item item, int position, long arg3)
	{
		// Cases mirror the row numbers from createItem. Rows 1 to 5 and row 9 map to
		// InfoModifyActivity indexes 0 to 5, which come back in onActivityResult.
		switch (position)
		{
			case 0:
	
				// The two tiles go to mViewClickListener, which starts the capture and dismisses
				// this dialog. The Cancel and Confirm buttons run no code of their own.
				if (mCommonDialog == null)
				{
					View selectView = mLayoutInflater.inflate(R.layout.bs_centre_dialog_view, null);
					FrameLayout camera = (FrameLayout) selectView.findViewById(R.id.flcomm_camera);
					FrameLayout photo = (FrameLayout) selectView.findViewById(R.id.flcomm_photo);
					photo.setOnClickListener(mViewClickListener);
					camera.setOnClickListener(mViewClickListener);
				
					mCommonDialog = new CommonDialog(mActivity);
					mCommonDialog.setTitle(mResources.getString(R.string.comm_select));
					mCommonDialog.setConView(selectView);
					if(!SystemInfo.isFavorStyle())
						mCommonDialog.setHeight(Setting.int300);
					mCommonDialog.setCancelable(true);
					mCommonDialog.setCanceledOnTouchOutside(true);
					mCommonDialog.setNegativeButton(mActivity.getString(R.string.Cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{			
						}
					});
					mCommonDialog.setPositiveButton(mActivity.getString(R.string.Confirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					});
				}
				mCommonDialog.show();
				break;
	
			case 1:
				goInfoModifyActivity(0);
				break;
			case 2:
				goInfoModifyActivity(1);
				break;
			case 3:
				goInfoModifyActivity(2);
				break;
			case 4:
				goInfoModifyActivity(3);
				break;
			case 5:
				goInfoModifyActivity(4);
				break;
			case 6:
			{
				// Uses the shared COMM request code; onActivityResult refreshes the sex row when
				// index 6 comes back.
				Intent intent = new Intent(mActivity, SexModifyActivity.class);			
				mActivity.startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO_COMM);
			}
				break;
			case 7:	
			{
				// A new picker is built on every tap.
				DatePickerDialog mDatePickerDialog = new DatePickerDialog(mActivity);
				mDatePickerDialog.setTitle(mResources.getString(R.string.comm_select));
				mDatePickerDialog.setPositiveButton(mActivity.getString(R.string.Confirm), new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DatePickerDialog dp = (DatePickerDialog)dialog;
						
						// Builds year-month-day with %02d padding: year 1990, month 3, day 7
						// become "1990-03-07".
						String birthday = new StringBuilder()
							.append(dp.getSelectYear()).append("-")
							.append(String.format("%02d", dp.getSelectMonth())).append("-")
							.append(String.format("%02d", dp.getSelectDay())).toString();
							
						UserInfo info = Setting.getUserInfo(mContext);
						// Written straight into the shared UserInfo, so getUpdateParams sends it
						// even though no child screen was opened.
						info.mBirthday = birthday;
						mIsNeedSave = true;
						mAdapter.setItemString(7, null, info.mBirthday, null);
					}
				});
				
				mDatePickerDialog.setNegativeButton(mActivity.getString(R.string.Cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{			
					}
				});
				
				mDatePickerDialog.show();
			}
				break;
			case 9:
				goInfoModifyActivity(5);
				break;
			
			case 10:
			{
				Execute.goActivity(mActivity, PasswordModifyActivity.class);
			}
				break;
				
			case 11:
				
				showExitDialog();
				
				break;
		}	
	}

	
	
	private void showExitDialog()
	{
		// The dialog's title and message are set once, but both buttons are set again on every
		// call.
		if(mExitCommonDialog == null)
		{
		
			mExitCommonDialog = new CommonDialog(mActivity);
			mExitCommonDialog.setTitle(getString(R.string.Tips));
			mExitCommonDialog.setMessage(getString(R.string.comm_account_exit));
		}
		
		mExitCommonDialog.setPositiveButton(mActivity.getString(R.string.Confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{			
				// Clears the stored user info, then starts the app's launch activity with
				// FLAG_ACTIVITY_CLEAR_TOP.
				Setting.resetUserInfo(mActivity);
				mExitCommonDialog.dismiss();	
				Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		mExitCommonDialog.setNegativeButton(mActivity.getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mExitCommonDialog.dismiss();
			}
		});
		
		mExitCommonDialog.show();
	}
	
	private void modifyInfo()
	{
		// Cleared before the request; only the "ok" branch of parserData sets it back to true.
		Setting.IsUpdateAccount = false;
		// Progress is shown in onStart and hidden in onStop around the request.
		NetworkUtils.goNetWork(mActivity, CommonConfig.sURLUpdateUserInfo, getUpdateParams(), String.class, true, true, new NetworkUtils.NetworkResult<String>()
		{
			@Override
			public void onStart(String url)
			{
				showProgress(mResources.getString(R.string.im_waitting));
			}
	
			@Override
			public void onStop(String url)
			{
				hideProgress();
			}
			@Override
			public void onSuccess(String data, String url)
			{
				LoginActivity.sLoginRule=-1;
				try
				{
					parserData(new XmlDom(data));
				} 
				catch (SAXException e)
				{
					// A reply that is not well-formed XML is reported as a network error and the
					// screen stays open.
					Setting.ShowMessage(mActivity, mResources.getString(R.string.comm_error_network));
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url)
			{
				// Only NETWORK_ERROR and DATA_NULL show a message; any other failure is silent and
				// leaves the screen open.
				switch (nenum)
				{
				case NETWORK_ERROR:
				case DATA_NULL:Setting.ShowMessage(mActivity, mResources.getString(R.string.comm_error_network));
					break;
					
				default:
					break;
				}
			}
		});	
	}
	
	/**
	 * Acts on the reply only if its FingerPrint, lowercased, equals the one computed from the user
	 * name. A missing or mismatched fingerprint is dropped silently and the screen stays open.
	 */
	private void parserData(XmlDom xml)
	{
		UserInfo info = Setting.getUserInfo(mContext);
		String mFingerPrint = UserInfo.getFingerPrint(info.mUserName);
		String text = xml.text("FingerPrint");
		String result = xml.text("success").trim();
		String hUrl   = xml.text("FilePath").trim();
		
		if(!TextUtils.isEmpty(text) && mFingerPrint.equals(text.toLowerCase()))
		{
			if(result.equals("ok"))
			{
				ToastUtils.showToast(mContext, R.string.comm_modify_success);
				mAdapter.setItemString(7, null, info.mBirthday, null);
				// Takes the returned FilePath as the head URL when an avatar was uploaded or the
				// server reports a different one. The cached file for that URL is deleted so the
				// image is fetched again, and RESULT_OK goes back to the caller.
				if(!TextUtils.isEmpty(hUrl) && (mIsChangeHeader || !info.mHeadUrl.equals(hUrl)))
				{
					info.mHeadUrl = hUrl;
					File file = aq.getCachedFile(info.mHeadUrl);
					if(file != null && file.exists())
					{
						file.delete();
					}
					setResult(RESULT_OK);
				}
				
				Setting.IsUpdateAccount = true;
				finish();
			}
			else 
			{
				// Any result other than "ok" shows an alert; confirming it sets RESULT_OK and
				// finishes without retrying the request.
				CommonDialog dlg = new CommonDialog(mContext).setTitle(Setting.GetText(mContext, "Alarm"))
						.setMessage(Setting.GetText(mContext, "im_modify_error"))
						.setIconId(R.drawable.icon_notify).setPositiveButton(Setting.GetText(mContext, "Confirm"),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										dialog.cancel();
										
										setResult(RESULT_OK);
										finish();
									}
								});
				
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
			}
		}
	}
	
	private void goInfoModifyActivity(int index)
	{
		// The index travels as ActivityData.which; onActivityResult reads an index back from the
		// result's "data" int extra.
		ActivityData data = new ActivityData();
		data.which = index;
		
		Intent intent = new Intent(mActivity, InfoModifyActivity.class);
		intent.putExtra("data", data);
		
		mActivity.startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO_COMM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The returned index picks which row to refresh from UserInfo. A missing extra gives -1
		// and changes nothing, while any non-negative index marks the screen dirty.
		if ((requestCode == REQUEST_CODE_MODIFY_INFO_COMM) && (resultCode == RESULT_OK))
		{
			int index = data.getIntExtra("data", -1);
			
			if(index >= 0)
			{
				mIsNeedSave = true;
				UserInfo info = Setting.getUserInfo(mContext);
				
				// Indexes 0 to 5 are the ones goInfoModifyActivity sends; 6 is the sex row.
				switch (index)
				{
				case 0:
					mAdapter.setItemString(1, null, info.mNickName, null);
					break;
	
				case 1:
					mAdapter.setItemString(2, null, info.mPhone, null);
					break;
	
				case 2:
					mAdapter.setItemString(3, null, info.mEmail, null);
					break;
	
				case 3:
					mAdapter.setItemString(4, null, info.mWeiXin, null);
					break;
	
				case 4:
					mAdapter.setItemString(5, null, info.mQQ, null);
					break;
	
				case 5:
					mAdapter.setItemString(9, null, info.mSign, null);
					break;
				case 6:
					mAdapter.setItemString(6, null, info.getSex(), null);
					break;
				}
			}
		} 
		else if (requestCode == REQUEST_CODE_MODIFY_INFO_HEAD_PIC && resultCode == RESULT_OK)
		{
			// Reached after a gallery pick, which carries the crop extras itself, or after the
			// crop that follows a camera shot.
			handleHeadImage();	
		}
		else if(requestCode == REQUEST_CODE_MODIFY_INFO_HEAD_CAMERA && resultCode == RESULT_OK)
		{
			// The camera wrote to mCameraFile; the crop reads that file and, through EXTRA_OUTPUT,
			// writes its result back to the same file.
			Intent intent = goCrop(Uri.fromFile(mCameraFile));
			startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO_HEAD_PIC);
		}
	}
	
	private void handleHeadImage()
	{
		// If no image was written, nothing changes and the old avatar stays.
		if(mCameraFile.exists())
		{
			int size = mResources.getDimensionPixelSize(R.dimen.comm_user_head_size);
			Bitmap bitmap = Setting.readBitMap(mCameraFile, size);
			// readBitMap gets the target size, and this second scale forces an exact size-by-size
			// square for the list row, without filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
			mAdapter.setItemImage(0, null, bitmap);
			mIsNeedSave = true;
			mIsChangeHeader = true;
		}
	}
	
	private void saveInfo()
	{
		if(mIsNeedSave)
		{
			modifyInfo();
			return;
		}
		
		finish();
	}
	
	@Override
	protected boolean isOverlay()
	{
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		saveInfo();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(mExitCommonDialog != null)
		{
			mExitCommonDialog.cancel();
			mExitCommonDialog = null;
		}
	}
	
	private View.OnClickListener mViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent  intent;
			// Both branches direct their output to mCameraFile.
			Uri uri = Uri.fromFile(mCameraFile);
			
			switch (v.getId())
			{
				case R.id.flcomm_photo:
					//获取图片
					intent = goCrop(null);
					startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO_HEAD_PIC);
					break;
				case R.id.flcomm_camera:
					//拍照
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Crop-style extras also go on the capture intent; the crop itself is started
					// afterwards from onActivityResult.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 256);
					intent.putExtra("outputY", 256);
					intent.putExtra("scale", true);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO_HEAD_CAMERA);
					break;
			}
			// Runs for either tile, so the chooser closes once a source is picked.
			mCommonDialog.dismiss();
		}
	};
}
