/*
 * Builds a settings list from a string-array resource and shows it in a ListView with a custom
 * adapter. The first two rows are toggles whose state is kept in the private "setting_config"
 * preferences. Tapping a row or its button flips any toggle, saves it, then runs the action for
 * that position: starting NotifyService, clearing decor data, checking the version, opening the
 * about screen or sending feedback. Data clearing runs on a worker thread and reports back through
 * mHandler on the UI thread, which then restores the saved login. Row 0 needs a logged-in user.
 */
package com.ixrinix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinix.app.component.LoginActivity;
import com.ixrinix.controller.Execute;
import com.miraria.control.AdControl;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment {

	/**
	 * mInfos is shared by initConfig, the adapter and updateConfig, and its index is the list
	 * position used to pick both the preference key and the click action.
	 */
	private ListView mListView;
	private ListAdapter adapter;
	private List<SettingInfo> mInfos = new ArrayList<SettingInfo>();

	private ProgressDialog progressBar;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfig();
	}

	/**
	 * Fills mInfos only when it is empty, so a repeated onCreate on the same instance does not add
	 * duplicate rows. Rows 0 and 1 become "icon" toggles seeded from preferences (default false).
	 * Rows 2 to 5 get an empty type. Any further array entries keep a null type, which
	 * TextUtils.isEmpty also treats as blank.
	 */
	private void initConfig() {

		sp = mContext.getSharedPreferences("setting_config",
				Context.MODE_PRIVATE);
		if (0 == mInfos.size()) {

			String[] mFunctionsStrs = this.getResources().getStringArray(
					R.array.setting_functions);
			boolean isCheckMessage = sp.getBoolean("isCheckMessage",
					false);
			boolean isCheckNewTheme = sp.getBoolean("isCheckNewTheme",
					false);
			for (int i = 0; i < mFunctionsStrs.length; i++) {
				SettingInfo info = new SettingInfo();
				info.name = mFunctionsStrs[i];
				if (i == 0) {
					// icon
					info.type = "icon";
					info.isChecked = isCheckMessage;
				} else if (i == 1) {
					// icon
					info.type = "icon";
					info.isChecked = isCheckNewTheme;
				} else if (i == 2) {
					info.type = "";
				} else if (i == 3) {
					info.type = "";
				} else if (i == 4) {
					info.type = "";
				} else if (i == 5) {
					info.type = "";
				}

				mInfos.add(info);
			}

		}
	}

	/**
	 * Expects info.isChecked to be flipped already. Only positions 0 and 1 map to a key; other
	 * positions write nothing but still apply the editor.
	 */
	private void updateConfig(int position) {
		edit = sp.edit();
		SettingInfo info = mInfos.get(position);
		if (0 == position) {
			edit.putBoolean("isCheckMessage", info.isChecked);
		} else if (1 == position) {
			edit.putBoolean("isCheckNewTheme", info.isChecked);
		}

		edit.apply();
		edit.commit();

	}

	/**
	 * Runs after any toggle has been saved. Positions 0 and 1 both start NotifyService whether the
	 * toggle is now on or off.
	 */
	private void clickFunction(int position, SettingInfo info) {

		if (0 == position) {
			// start service
			Intent service = new Intent(mContext, NotifyService.class);
			mContext.startService(service);
		} else if (1 == position) {
			Intent service = new Intent(mContext, NotifyService.class);
			mContext.startService(service);
		} else if (2 == position) {
			// clean deco data
			new CommonDialog(mContext)
					.setTitle(Setting.GetText(mContext, "Tips"))
					.setMessage(getString(R.string.decor_clear))
					.setPositiveButton(Setting.GetText(mContext, "Confirm"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The progress dialog is built once, on the first confirmed
									// clear, and reused by later clears.
									if (null == progressBar) {
										progressBar = new ProgressDialog(
												mContext);
										progressBar
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);

										progressBar
												.setTitle(mContext
														.getString(R.string.comm_clear_data));

										progressBar.setIndeterminate(true);
									}

									if (null != progressBar) {
										progressBar.show();
									}

									// Clearing runs off the UI thread. Message 0 hands completion
									// back to mHandler so the dialog and toast are touched only on
									// the main thread.
									new Thread() {
										@Override
										public void run() {
											com.miraria.mobiletool.Setting.cleanApplicationData(mContext,
													Setting.CurrentAppPath,
													Setting.decorCachePath,
													Setting.decorWallpaperPath,
													Setting.decorFontPath);
											mHandler.sendEmptyMessage(0);
										}
									}.start();

								}
							})
					.setNegativeButton(Setting.GetText(mContext, "Cancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();

		} else if (3 == position) {
			Setting.checkVersion(mContext, 3, true, true);
		} else if (4 == position) {
			Intent intent = new Intent(mContext, AboutInfoDetail.class);
			mContext.startActivity(intent);
		} else if (5 == position) {
			AdControl.FeedBack(mContext);
		}

	}

	/**
	 * Created with no looper argument while the fragment is constructed, so it binds to the main
	 * thread and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// data cleared: stop the notify service
				Intent service = new Intent(mContext, NotifyService.class);
				mContext.stopService(service);
				ToastUtils.showToast(R.string.clear_memorry);
				if (null != progressBar) {
					progressBar.hide();
				}

				// store the current user's login info again
				SharedPreferences sp = mContext.getSharedPreferences(
						Setting.sConfigLogin, Context.MODE_PRIVATE);
				if (null != sp) {
					SharedPreferences.Editor edit = sp.edit();
					if (null != edit) {
						edit.putString(
								"UserName",
								Base64.encode(Setting
										.getUserInfo(mContext).mUserName
										.getBytes()));
						edit.putString(
								"Password",
								Base64.encode(Setting
										.getUserInfo(mContext).mPassword
										.getBytes()));
						edit.apply();
						edit.commit();
					}
				}

			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.setting, null);
		initAQuery(view);
		init(view);
		return view;
	}

	private void init(View view) {
		mListView = ((ListView) view.findViewById(R.id.setting_listView));
		adapter = new ListAdapter();
		// Draws the line drawable between rows, two pixels high.
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mListView.setDividerHeight(2);
		mListView.setAdapter(adapter);

	}

	/**
	 * Reads mInfos directly, so row count and content follow that list. getItem is not used for
	 * data; rows are found by position.
	 */
	private class ListAdapter extends BaseAdapter {

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SettingInfo info = mInfos.get(position);
			ViewHolder viewHolder = null;
			// A new row builds its holder once and stores it as the tag; a recycled row reuses the
			// holder and is rebound below.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.setting_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.text_name);
				viewHolder.check = (Button) convertView
						.findViewById(R.id.button_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(info.name);
			// Empty or null type gives a blank white button. "icon" shows the opened or closed
			// checkbox drawable from isChecked. "text" would show content.
			if (TextUtils.isEmpty(info.type)) {
				viewHolder.check.setBackgroundColor(Color.WHITE);
				viewHolder.check.setText("");
			} else if (info.type == "text") {
				viewHolder.check.setBackgroundColor(Color.WHITE);
				viewHolder.check.setText(info.content);
			} else if (info.type == "icon") {
				if (info.isChecked) {
					viewHolder.check
							.setBackgroundResource(R.drawable.ic_comm_checkbox_opened);
				} else {
					viewHolder.check
							.setBackgroundResource(R.drawable.ic_comm_checkbox_closed);
				}
			}

			// A final copy of the holder so the click listener can change this row's button.
			final ViewHolder holder = viewHolder;
			viewHolder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row 0 is blocked for users who are not logged in. Confirm finishes the host
					// activity and opens LoginActivity; Cancel only closes the dialog, leaving the
					// toggle and preference untouched.
					if (position == 0 && !Setting.isLogined(mContext)) {
							new CommonDialog(mContext)
									.setTitle(
											Setting.GetText(mContext, "Tips"))
									.setMessage(
											mContext.getString(R.string.need_login))
									.setIconId(R.drawable.icon_question)
									.setPositiveButton(
											Setting.GetText(mContext,
													"Confirm"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													// clear current activity
													getActivity().finish();

													// start Login activity
													Execute.goActivity(
															mContext,
															LoginActivity.class);
												}
											})
									.setNegativeButton(
											Setting.GetText(mContext, "Cancel"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											}).show();
						} else
						{

							if (!TextUtils.isEmpty(info.type)) {
								if (info.type == "text") {

								} else if (info.type == "icon") {
									// The new drawable is set before the flag flips. For example,
									// isChecked true shows the closed icon, then becomes false and
									// false is saved.
									if (info.isChecked) {
										holder.check
												.setBackgroundResource(R.drawable.ic_comm_checkbox_closed);
									} else {
										holder.check
												.setBackgroundResource(R.drawable.ic_comm_checkbox_opened);
									}

									info.isChecked = !info.isChecked;

									// store setting config
									updateConfig(position);
								}
							}

							// Called for every row, toggle or not, so rows 2 to 5 reach their
							// action here.
							clickFunction(position, info);

						}

				}
			});

			// A click anywhere on the row repeats the same login check, toggle, save and action as
			// the button.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == 0 && !Setting.isLogined(mContext)) {
							new CommonDialog(mContext)
							.setTitle(
									Setting.GetText(mContext, "Tips"))
							.setMessage(
									mContext.getString(R.string.need_login))
							.setIconId(R.drawable.icon_question)
							.setPositiveButton(
									Setting.GetText(mContext,
											"Confirm"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// clear current activity
											getActivity().finish();

											// start Login activity
											Execute.goActivity(
													mContext,
													LoginActivity.class);
										}
									})
							.setNegativeButton(
									Setting.GetText(mContext, "Cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();
						} else
						{
							if (!TextUtils.isEmpty(info.type)) {
								if (info.type == "text") {

								} else if (info.type == "icon") {
									if (info.isChecked) {
										holder.check
												.setBackgroundResource(R.drawable.ic_comm_checkbox_closed);
									} else {
										holder.check
												.setBackgroundResource(R.drawable.ic_comm_checkbox_opened);
									}

									info.isChecked = !info.isChecked;

									// store setting config
									updateConfig(position);
								}
							}

							clickFunction(position, info);

						}
					}
			});

			return convertView;
		}
	}

	/**
	 * One row's model. name comes from the resource array; type is "icon" or empty as set in
	 * initConfig; content is shown only for "text".
	 */
	private class SettingInfo {
		String name;
		String type;
		boolean isChecked;
		String content;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView name;
		public Button check;
	}

}
