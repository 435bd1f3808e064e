package com.ixrinix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads emoji tables and turns emoji codes in text into images. A table is a string-array
 * resource (named by Setting.chatFile, chat_emoji or all_emoji) or the lines of one; each line is
 * "drawable_name,[code]". The emojis of the last table loaded are kept whole (getEmojis) and in
 * pages (emojiLists); the codes of every table loaded so far can be drawn.
 */
public class ChatFaceConversionUtil {

	/**
	 * One shared instance, made on the first getInstace call.
	 */
	private static ChatFaceConversionUtil mFaceConversionUtil;

	/** The last table loaded, in pages of the size asked for. */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

	/** Drawable id of every code loaded so far. */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	private String loadedTable;

	private int loadedPageSize;

	/**
	 * A code is a bracketed run with no brackets inside, so in "[a[b]" only "[b]" matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static ChatFaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new ChatFaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * Loads the table resource named table in pages of pageSize, unless that table is already
	 * loaded with that page size and reload is false.
	 */
	public void getFileText(Context context, int pageSize, boolean reload, String table) {
		// table must not be null, since equals is called on it. A reload of true always parses
		// again.
		if (!reload && table.equals(loadedTable) && pageSize == loadedPageSize) {
			return;
		}
		Resources res = context.getResources();
		// An unknown table name gives identifier 0, and getStringArray then throws
		// Resources.NotFoundException.
		parseData(context, pageSize, res.getStringArray(res.getIdentifier(table, "array", context.getPackageName())));
		loadedTable = table;
		loadedPageSize = pageSize;
	}

	/** Loads the given table lines (the sign-in emojis) in pages of pageSize. */
	public void getSiginFileText(Context context, int pageSize, boolean reload, String[] lines) {
		parseData(context, pageSize, lines);
		// Clearing loadedTable makes the next getFileText parse again, even for the same table and
		// page size.
		loadedTable = null;
	}

	private void parseData(Context context, int pageSize, String[] lines) {
		// New lists rather than cleared ones. Pages handed out earlier stay views of the old list,
		// so a panel built before keeps its emojis.
		emojis = new ArrayList<ChatEmoji>();
		emojiLists = new ArrayList<List<ChatEmoji>>();
		for (String line : lines) {
			// Every line needs a comma, or parts[1] throws. Anything after a second comma is
			// dropped.
			String[] parts = line.split(",");
			ChatEmoji emoji = new ChatEmoji();
			// An unknown drawable name gives id 0, and getExpressionString then leaves that code
			// as text.
			emoji.setId(context.getResources().getIdentifier(parts[0].trim(), "drawable", context.getPackageName()));
			emoji.setCharacter(parts[1].trim());
			// The map is never cleared, so codes of earlier tables still draw. A code repeated in
			// a later table takes the later id.
			emojiMap.put(emoji.getCharacter(), emoji.getId());
			emojis.add(emoji);
		}
		// Pages are sub-lists, not copies. pageSize must be above 0, or i never grows. For
		// example, 20 emojis in pages of 6 give pages of 6, 6, 6 and 2.
		for (int i = 0; i < emojis.size(); i += pageSize) {
			emojiLists.add(emojis.subList(i, Math.min(i + pageSize, emojis.size())));
		}
	}

	public List<ChatEmoji> getEmojis() {
		return emojis;
	}

	/** The code as text with the emoji image resId drawn in its place. */
	public SpannableString addFace(Context context, int resId, String code) {
		SpannableString spannable = new SpannableString(code);
		spannable.setSpan(getSpan(context, resId), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** The text with every known emoji code drawn as its image. */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null && resId != 0) {
				spannable.setSpan(getSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan getSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// A 24 dp square, for example 48 px at density 2.0.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
