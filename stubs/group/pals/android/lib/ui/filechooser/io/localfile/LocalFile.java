package group.pals.android.lib.ui.filechooser.io.localfile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Stand-in for the LocalFile class of the android-filechooser library (not served); written from
 * this app's callers. A java.io.File that can travel in an Intent, as a Parcelable (the chooser's
 * root) or inside the Serializable result list.
 */
public class LocalFile extends File implements Parcelable {

	public LocalFile(String path) {
		super(path);
	}

	public LocalFile(File file) {
		super(file.getAbsolutePath());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAbsolutePath());
	}

	public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
		@Override
		public LocalFile createFromParcel(Parcel in) {
			return new LocalFile(in.readString());
		}

		@Override
		public LocalFile[] newArray(int size) {
			return new LocalFile[size];
		}
	};
}
