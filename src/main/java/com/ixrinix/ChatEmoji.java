package com.ixrinix;

/**
 * One emoji of an emoji table: its drawable id and its code, a bracketed word such as "[smile]"
 * that stands for it in message text.
 */
public class ChatEmoji {

	/**
	 * Drawable resource id. It is 0 when the name in the table line matched no drawable.
	 */
	private int id;
	/**
	 * The bracketed code, used as the key of ChatFaceConversionUtil's code map.
	 */
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
