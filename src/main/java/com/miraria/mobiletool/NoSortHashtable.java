package com.miraria.mobiletool;

import java.util.ArrayList;

/**
 * A map that keeps insertion order and is read by position. Putting a key again replaces its
 * value in place.
 */
public class NoSortHashtable {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public NoSortHashtable() {
	}

	public void put(String key, Object value) {
		int i = keys.indexOf(key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	public Object get(int index) {
		return values.get(index);
	}

	public int size() {
		return values.size();
	}

	/** Removes the entry holding this value. */
	public void remove(Object value) {
		int i = values.indexOf(value);
		if (i >= 0) {
			keys.remove(i);
			values.remove(i);
		}
	}

	public void clear() {
		keys.clear();
		values.clear();
	}
}
