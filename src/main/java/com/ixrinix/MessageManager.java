/*
 * A plain holder for one message-list row, filled through its setters and read back through its
 * getters.
 */
package com.ixrinix;

/** One row of the message list: who wrote, when, and the text. */
public class MessageManager {

	private String mUserName;
	private String mNickName;
	private String mFilePath;
	/**
	 * The date is stored as a String and is not parsed or formatted here.
	 */
	private String mCommentDate;
	private String mContentText;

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

	public String getCommentDate() {
		return mCommentDate;
	}

	public void setCommentDate(String commentDate) {
		mCommentDate = commentDate;
	}

	public String getContentText() {
		return mContentText;
	}

	public void setContentText(String contentText) {
		mContentText = contentText;
	}
}
