/*
 * A plain holder for one row of a friends list: names, a picture path, a signature and a theme
 * count.
 */
package com.ixrinix;

/** A friend or theme master row of the friends lists. */
public class FriendInfoManage {

	private String mUserName;
	private String mNickName;
	private String mFilePath;
	private String mSignature;
	/**
	 * The count is stored as a String like every other field here; this class does no parsing.
	 */
	private String mMakedThemeCount;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public String getSignature() {
		return mSignature;
	}

	public void setSignature(String signature) {
		mSignature = signature;
	}

	public String getMakedThemeCount() {
		return mMakedThemeCount;
	}

	public void setMakedThemeCount(String makedThemeCount) {
		mMakedThemeCount = makedThemeCount;
	}
}
