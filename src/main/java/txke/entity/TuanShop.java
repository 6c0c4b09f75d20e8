/*
 * Shop record of name, address, phone, city and remark, all strings, that can travel in an Intent
 * or Bundle as a Parcelable.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TuanShop implements Parcelable {
	private String name;
	private String address;
	private String phone;
	private String city;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the five strings in field order, and createFromParcel reads them back in that same
	 * order, so a new field has to be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phone);
		dest.writeString(city);
		dest.writeString(remark);
	}

	public static final Parcelable.Creator<TuanShop> CREATOR = new Parcelable.Creator<TuanShop>() {
		public TuanShop createFromParcel(Parcel source) {
			TuanShop tuanShop = new TuanShop();
			tuanShop.name = source.readString();
			tuanShop.address = source.readString();
			tuanShop.phone = source.readString();
			tuanShop.city = source.readString();
			tuanShop.remark = source.readString();
			return tuanShop;
		}

		public TuanShop[] newArray(int size) {
			return new TuanShop[size];
		}
	};
}
