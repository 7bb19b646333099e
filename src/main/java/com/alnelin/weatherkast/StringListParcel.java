/*
 * Wraps a single string as a Parcelable, so lists of these can be put in a Bundle and rebuilt on
 * the other side.
 */
package com.alnelin.weatherkast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One string that can travel in a Bundle, so friend ids reach FragmentShowFriends as a
 * parcelable list.
 */
public class StringListParcel implements Parcelable {

	private final String string;

	public StringListParcel(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(string);
	}

	public static final Parcelable.Creator<StringListParcel> CREATOR = new Parcelable.Creator<StringListParcel>() {
		@Override
		public StringListParcel createFromParcel(Parcel in) {
			// Reads back exactly the one string that writeToParcel wrote, so any new field must be
			// written and read in the same order.
			return new StringListParcel(in.readString());
		}

		@Override
		public StringListParcel[] newArray(int size) {
			return new StringListParcel[size];
		}
	};
}
