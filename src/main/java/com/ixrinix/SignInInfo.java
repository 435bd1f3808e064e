package com.ixrinix;

/**
 * One row of the sign-in, mood and review lists: the writer, the date, an optional emoji and the
 * message.
 */
public class SignInInfo {

	public String imgUrl;
	private String userName;
	public String nickName;
	private String id;
	private String date;
	private ChatEmoji enoji;
	private String message;

	/** A row built field by field; its emoji is empty until setEnoji. */
	public SignInInfo() {
		enoji = new ChatEmoji();
		enoji.setCharacter("");
	}

	public SignInInfo(String imgUrl, String userName, String date, ChatEmoji enoji, String message) {
		this(imgUrl, userName, null, null, date, enoji, message);
	}

	public SignInInfo(String imgUrl, String userName, String nickName, String id, String date,
			ChatEmoji enoji, String message) {
		this.imgUrl = imgUrl;
		this.userName = userName;
		this.nickName = nickName;
		this.id = id;
		this.date = date;
		this.enoji = enoji;
		this.message = message;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ChatEmoji getEnoji() {
		return enoji;
	}

	public void setEnoji(ChatEmoji enoji) {
		this.enoji = enoji;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
