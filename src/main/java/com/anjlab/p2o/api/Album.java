/*
 * An album of the user's account. The ID "new" marks an album still to be created; Parcelable so
 * that a screen can keep the selected album in its saved state.
 */
package com.anjlab.p2o.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {

	public String ID;
	public String Name;
	public boolean IsPrivate;

	public boolean isNew() {
		return "new".equals(ID);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(Name);
		dest.writeInt(IsPrivate ? 1 : 0);
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		@Override
		public Album createFromParcel(Parcel in) {
			Album album = new Album();
			album.ID = in.readString();
			album.Name = in.readString();
			album.IsPrivate = in.readInt() != 0;
			return album;
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
