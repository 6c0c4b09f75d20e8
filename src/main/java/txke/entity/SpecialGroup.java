/*
 * Named group of key-value tags that can be passed between components through a Parcel.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpecialGroup implements Parcelable {
	/**
	 * Starts empty; createFromParcel appends to it rather than replacing it.
	 */
	public ArrayList<NameValuePair> mTagList = new ArrayList<NameValuePair>();
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the name, then the tag count, then a key and a value for each tag, so two tags give a
	 * string, an int 2 and four strings. createFromParcel reads in exactly this order, so both
	 * must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(mTagList.size());
		for (NameValuePair pair : mTagList) {
			dest.writeString(pair.getKey());
			dest.writeString(pair.getValue());
		}
	}

	public static final Parcelable.Creator<SpecialGroup> CREATOR = new Parcelable.Creator<SpecialGroup>() {
		public SpecialGroup createFromParcel(Parcel source) {
			SpecialGroup specialGroup = new SpecialGroup();
			specialGroup.name = source.readString();
			int size = source.readInt();
			for (int i = 0; i < size; i++) {
				NameValuePair pair = new NameValuePair();
				pair.setKey(source.readString());
				pair.setValue(source.readString());
				specialGroup.mTagList.add(pair);
			}
			return specialGroup;
		}

		public SpecialGroup[] newArray(int size) {
			return new SpecialGroup[size];
		}
	};
}
