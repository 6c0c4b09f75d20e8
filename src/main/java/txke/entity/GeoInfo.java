/*
 * Carries a latitude and longitude pair with device, platform, city and place strings. It
 * implements Parcelable so Evaluation can nest it in its own parcel through writeParcelable.
 * writeToParcel and CREATOR.createFromParcel work as a pair: both handle the six fields in one
 * fixed order, two doubles and then four strings.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoInfo implements Parcelable {
	/** 纬度* */
	private double latitude;

	/** 经度* */
	private double longitude;

	/** 手机型号* */
	private String version;

	/** 所用平台* */
	private String platform;

	/** 用户所在城市* */
	private String city;

	/** 地点* */
	private String location;

	/** 设置纬度* */
	public void setLatitude(double tLatitude) {
		latitude = tLatitude;
	}

	/** 返回纬度* */
	public double getLatitude() {
		return latitude;
	}

	/** 设置经度* */
	public void setLongitude(double tLongitude) {
		longitude = tLongitude;
	}

	/** 返回经度* */
	public double getLongitude() {
		return longitude;
	}

	/** 设置手机型号* */
	public void setVersion(String tVersion) {
		version = tVersion;
	}

	/** 返回手机型号* */
	public String getVersion() {
		return version;
	}

	/** 设置所用平台* */
	public void setPlatform(String tPlatform) {
		platform = tPlatform;
	}

	/** 返回所用平台* */
	public String getPlatform() {
		return platform;
	}

	/** 设置用户所在城市* */
	public void setCity(String tCity) {
		city = tCity;
	}

	/** 返回用户所在城市* */
	public String getCity() {
		return city;
	}

	/** 设置地点* */
	public void setLocation(String tLocation) {
		location = tLocation;
	}

	/** 返回地点* */
	public String getLocation() {
		return location;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the reads in createFromParcel exactly. If city and location
		// were swapped on one side only, each value would load into the other field.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(version);
		dest.writeString(platform);
		dest.writeString(city);
		dest.writeString(location);
	}

	/**
	 * Rebuilds an instance by reading straight into the private fields, which is allowed because
	 * the creator is nested in this class.
	 */
	public static final Parcelable.Creator<GeoInfo> CREATOR = new Parcelable.Creator<GeoInfo>() {
		public GeoInfo createFromParcel(Parcel source) {
			GeoInfo info = new GeoInfo();
			info.latitude = source.readDouble();
			info.longitude = source.readDouble();
			info.version = source.readString();
			info.platform = source.readString();
			info.city = source.readString();
			info.location = source.readString();
			return info;
		}

		// Lets the framework allocate a typed array of the requested size; the elements start as
		// null.
		public GeoInfo[] newArray(int size) {
			return new GeoInfo[size];
		}
	};
}
