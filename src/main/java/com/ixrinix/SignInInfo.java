package com.ixrinix;

/**
 * One row of the sign-in, mood and review lists: the writer, the date, an optional emoji and the
 * message.
 */
public class SignInInfo {

	/**
	 * imgUrl and nickName are also public fields. userName is set only by the constructors.
	 */
	public String imgUrl;
	private String userName;
	public String nickName;
	private String id;
	private String date;
	private ChatEmoji emoji;
	private String message;

	/** A row built field by field; its emoji is empty until setEmoji. */
	public SignInInfo() {
		// A row built this way has a non-null emoji until setEmoji replaces it.
		emoji = new ChatEmoji();
		emoji.setCharacter("");
	}

	public SignInInfo(String imgUrl, String userName, String date, ChatEmoji emoji, String message) {
		// This form leaves nickName and id null.
		this(imgUrl, userName, null, null, date, emoji, message);
	}

	public SignInInfo(String imgUrl, String userName, String nickName, String id, String date,
			ChatEmoji emoji, String message) {
		this.imgUrl = imgUrl;
		this.userName = userName;
		this.nickName = nickName;
		this.id = id;
		this.date = date;
		// The emoji is stored as passed and may be null.
		this.emoji = emoji;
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

	public ChatEmoji getEmoji() {
		return emoji;
	}

	public void setEmoji(ChatEmoji emoji) {
		this.emoji = emoji;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
