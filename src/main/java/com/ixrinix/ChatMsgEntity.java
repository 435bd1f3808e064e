/*
 * Holds the data for one chat row: ChatMsgAdapter reads its date, text, side and status, and its
 * resend button changes the status.
 */
package com.ixrinix;

/**
 * One chat message. isComMsg is true for a message from the talker; status is 0 sent, 1 failed,
 * 2 sending.
 */
public class ChatMsgEntity {

	private String name;
	private String date;
	private String text;
	/**
	 * Defaults to true, so an entity built with the no-argument constructor counts as a talker's
	 * message until setMsgType is called.
	 */
	private boolean isComMsg = true;
	private int status;

	public ChatMsgEntity() {
	}

	public ChatMsgEntity(String name, String date, String text, boolean isComMsg, int status) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.isComMsg = isComMsg;
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
