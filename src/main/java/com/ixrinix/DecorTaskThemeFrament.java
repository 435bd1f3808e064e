/*
 * Shows a user's themes by hosting a DecorThemeItemFragment as a child and labelling the count it
 * reports. The user comes from the UserInfo constructor or from the "user" argument. Comparing
 * that user with the logged-in user decides whether the category spinner is shown and which count
 * text is used. Picking a spinner entry switches the child's style and reloads its data.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miraria.data.UserInfo;

import java.util.ArrayList;

/**
 * The UserInfo constructor is used instead of a factory, so the lint warning is suppressed; it
 * keeps the user name in the arguments, from which onCreateView restores info after recreation.
 */
@SuppressLint("ValidFragment")
public class DecorTaskThemeFrament extends BaseFragment {

	private DecorThemeItemFragment mDecorThemeItemFragment;
	private UserInfo info;
	private TextView mTextView;
	private Spinner mSpinner;
	private boolean mIsSelf;

	public DecorTaskThemeFrament() {
		super();
	}

	/**
	 * This is the only constructor that sets info; onCreateView reads info.mUserName, and takes it
	 * from the arguments when info is not set.
	 */
	public DecorTaskThemeFrament(UserInfo info) {
		this.info = info;
		Bundle args = new Bundle();
		args.putString("user", info.mUserName);
		setArguments(args);
	}

	public DecorTaskThemeFrament(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pView = inflater.inflate(R.layout.fos_decor_task_theme, null);
		if (info == null) {
			info = new UserInfo(getActivity());
			info.mUserName = getArguments().getString("user");
		}
		mTextView = (TextView) pView.findViewById(R.id.maked);
		mDecorThemeItemFragment = new DecorThemeItemFragment();
		// The child starts on the "self" style for the shown user before it is added below.
		mDecorThemeItemFragment.setStyle(info.mUserName, "self", null);
		UserInfo localInfo = Setting.getUserInfo(mContext);
		// With nobody logged in, mIsSelf is false, so the spinner is hidden and the other-user
		// text is used.
		if (TextUtils.isEmpty(localInfo.mUserName))
			mIsSelf = false;
		else
			mIsSelf = Setting.getUserInfo(mContext).mUserName
					.equals(info.mUserName);

		mDecorThemeItemFragment
				.setCallback(new DecorThemeItemFragment.ThemeGetSuccessCallback() {

					@Override
					public void callback(ArrayList<DecorCenter.DecorThemeInfo> themeInfos) {
						// The count label uses the new-themes text on one's own page and the
						// made-themes text on someone else's; a null list leaves the label
						// unchanged.
						if (themeInfos != null) {
							if (mIsSelf)
								mTextView.setText(getString(
										R.string.new_task_app_themes,
										themeInfos.size()));
							else
								mTextView.setText(getString(
										R.string.make_task_app_themes,
										themeInfos.size()));
						}
					}
				});
		mSpinner = (Spinner) pView.findViewById(R.id.select);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 map to self, save, buy and friends, all for the logged-in user
				// rather than info; any other position keeps the current style but still reloads.
				UserInfo userInfo = Setting.getUserInfo(mContext);
				if (position == 0)
					mDecorThemeItemFragment.setStyle(userInfo.mUserName,
							"self", null);

				else if (position == 1)
					mDecorThemeItemFragment.setStyle(userInfo.mUserName,
							"save", null);

				else if (position == 2)
					mDecorThemeItemFragment.setStyle(userInfo.mUserName,
							"buy", null);

				else if (position == 3)
					mDecorThemeItemFragment.setStyle(userInfo.mUserName,
							"friends", null);

				mDecorThemeItemFragment.initGetData(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// Only one's own page offers the category spinner.
		if (!mIsSelf) {
			mSpinner.setVisibility(View.GONE);
		}
		initAQuery(pView);
		// The child goes into R.id.content of this layout and is removed again in onDestroyView.
		getChildFragmentManager().beginTransaction()
				.add(R.id.content, mDecorThemeItemFragment).commit();
		return pView;
	}

	@Override
	public void onDestroyView() {
		// Removes the child before the view goes away; commitAllowingStateLoss avoids the
		// exception that commit throws once state has been saved.
		getChildFragmentManager().beginTransaction()
				.remove(mDecorThemeItemFragment).commitAllowingStateLoss();
		super.onDestroyView();
	}

}
