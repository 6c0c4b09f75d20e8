/*
 * Topic record with text, an image link, a recommendation title, a start and end time and an int
 * flag, passed between components as a Parcelable.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable {
	private String id;
	private String title;
	private String content;
	private String imgUrl;
	private String recTitle;
	/**
	 * startTime and endTime are longs written with writeLong; this class enforces no unit and no
	 * order between them.
	 */
	private long startTime;
	private long endTime;
	/**
	 * isReced is an int flag with no defined values in this class.
	 */
	private int isReced;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRecTitle() {
		return recTitle;
	}

	public void setRecTitle(String recTitle) {
		this.recTitle = recTitle;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getIsReced() {
		return isReced;
	}

	public void setIsReced(int isReced) {
		this.isReced = isReced;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order is id, title, content, imgUrl, recTitle, startTime, endTime, isReced. CREATOR
	 * must read the same eight values in the same order, or every later field gets a shifted
	 * value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(imgUrl);
		dest.writeString(recTitle);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeInt(isReced);
	}

	/**
	 * Because it is nested in Topic, CREATOR assigns the private fields directly without the
	 * setters; newArray only allocates an empty array for the framework.
	 */
	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
		public Topic createFromParcel(Parcel source) {
			Topic topic = new Topic();
			topic.id = source.readString();
			topic.title = source.readString();
			topic.content = source.readString();
			topic.imgUrl = source.readString();
			topic.recTitle = source.readString();
			topic.startTime = source.readLong();
			topic.endTime = source.readLong();
			topic.isReced = source.readInt();
			return topic;
		}

		public Topic[] newArray(int size) {
			return new Topic[size];
		}
	};
}
