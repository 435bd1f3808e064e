/*
 * Parcel fields are read back in the same order they are written: title, key, action, which.
 */
package com.miraria.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A small item handed between screens in an Intent: title, key, action and an index.
 */
public class ActivityData implements Parcelable {
	public String title;
	public String key;
	public String action;
	public int which;

	public ActivityData() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(key);
		dest.writeString(action);
		dest.writeInt(which);
	}

	public static final Parcelable.Creator<ActivityData> CREATOR = new Parcelable.Creator<ActivityData>() {
		public ActivityData createFromParcel(Parcel in) {
			ActivityData d = new ActivityData();
			d.title = in.readString();
			d.key = in.readString();
			d.action = in.readString();
			// Changing the order here without the same change in writeToParcel would shift every
			// field.
			d.which = in.readInt();
			return d;
		}

		public ActivityData[] newArray(int size) {
			return new ActivityData[size];
		}
	};
}
