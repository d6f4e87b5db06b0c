/*
 * Carries a folder's name and its picture paths between activities as a Parcelable. writeToParcel
 * and CREATOR must handle the fields in the same order.
 */
package com.BravoZa.boinradio.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures for the picture picker: its name and the paths of the pictures in it.
 */
public class FileTraversal implements Parcelable {

	public String filename;

	/**
	 * Starts empty; Util fills it with absolute paths in sorted order.
	 */
	public List<String> filecontent = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel: name first, then the list.
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal fileTraversal = new FileTraversal();
			fileTraversal.filename = source.readString();
			fileTraversal.filecontent = source.createStringArrayList();
			return fileTraversal;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
