package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, so an evaluation can be passed between Android components. The created time, score
 * and comment count stay at zero until they are set.
 */
public class Evaluation implements Parcelable {
	/** 评测 id* */
	private String id;

	/** 创建时间* */
	private long created;

	/** 该评测的评分* */
	private int score;

	/** 该评测的评论个数* */
	private int commentCnt;

	/** 该评测的内容* */
	private String content;

	/** 评测的图片url，可空* */
	private String imgUrl;

	/** 创建评测的人的 username* */
	private String userName;

	/** 创建评测的人的 nickname* */
	private String nickName;

	/** 创建评测的人的 avatar* */
	private String avatar;

	/** 创建评测的人的 hometown* */
	private String hometown;

	/** 评测地点信息* */
	private GeoInfo geoInfo;

	/** 评测的相关 商品* */
	private String SpecialName;

	/** 评测的相关 商品ID* */
	private String SpecialId;

	/** 设置评测 id* */
	public void setId(String tid) {
		id = tid;
	}

	/** 返回评测 id* */
	public String getId() {
		return id;
	}

	/** 设置评测 创建时间* */
	public void setCreated(long tCreated) {
		created = tCreated;
	}

	/** 返回评测 创建时间* */
	public long getCreated() {
		return created;
	}

	/** 设置评测 评分* */
	public void setScore(int tscore) {
		score = tscore;
	}

	/** 返回评测 评分* */
	public int getScore() {
		return score;
	}

	/** 设置评测 评论数* */
	public void setCommentCnt(int cnt) {
		commentCnt = cnt;
	}

	/** 返回评测 评论数* */
	public int getCommentCnt() {
		return commentCnt;
	}

	/** 设置评测 内容* */
	public void setContent(String content) {
		this.content = content;
	}

	/** 返回评测 内容* */
	public String getContent() {
		return content;
	}

	/** 设置评测 评测图片url* */
	public void setImgUrl(String url) {
		imgUrl = url;
	}

	/** 返回评测 评测图片url* */
	public String getImgUrl() {
		return imgUrl;
	}

	/** 设置评测者 username* */
	public void setUserName(String tUserName) {
		userName = tUserName;
	}

	/** 返回评测者 username* */
	public String getUserName() {
		return userName;
	}

	/** 设置评测者 nickname* */
	public void setNickName(String tNickName) {
		nickName = tNickName;
	}

	/** 返回评测者 nickname* */
	public String getNickName() {
		return nickName;
	}

	/** 设置评测者 头像 url* */
	public void setAvatar(String url) {
		avatar = url;
	}

	/** 返回评测者 头像 url* */
	public String getAvatar() {
		return avatar;
	}

	/** 设置评测者 家乡* */
	public void setHometown(String tHometown) {
		hometown = tHometown;
	}

	/** 返回评测者 家乡* */
	public String getHometown() {
		return hometown;
	}

	/** 设置评测地点信息* */
	public void setGeoInfo(GeoInfo info) {
		geoInfo = info;
	}

	/** 返回评测地点信息* */
	public GeoInfo getGeoInfo() {
		return geoInfo;
	}

	/** 设置 评测的相关 商品* */
	public void setSpeicalName(String name) {
		SpecialName = name;
	}

	/** 返回 评测的相关 商品* */
	public String getSpecialName() {
		return SpecialName;
	}

	/** 设置 评测的相关 商品ID* */
	public void setSpecialId(String id) {
		SpecialId = id;
	}

	/** 返回 评测的相关 商品ID* */
	public String getSpecialId() {
		return SpecialId;
	}

	public static final Parcelable.Creator<Evaluation> CREATOR = new Parcelable.Creator<Evaluation>() {
		// Fields must be read in exactly the order writeToParcel writes them. A single mismatch
		// shifts every value after it.
		public Evaluation createFromParcel(Parcel source) {
			Evaluation eva = new Evaluation();
			eva.id = source.readString();
			eva.created = source.readLong();
			eva.score = source.readInt();
			eva.commentCnt = source.readInt();
			eva.content = source.readString();
			eva.imgUrl = source.readString();
			eva.userName = source.readString();
			eva.nickName = source.readString();
			eva.avatar = source.readString();
			eva.hometown = source.readString();
			// geoInfo is nested as its own Parcelable, and the class loader lets readParcelable
			// find the GeoInfo class. A null geoInfo written out comes back as null.
			eva.geoInfo = (GeoInfo) source
					.readParcelable(getClass().getClassLoader());
			eva.SpecialName = source.readString();
			eva.SpecialId = source.readString();
			return eva;
		}

		public Evaluation[] newArray(int size) {
			return new Evaluation[size];
		}
	};

	/**
	 * Nothing here writes a file descriptor, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong(created);
		dest.writeInt(score);
		dest.writeInt(commentCnt);
		dest.writeString(content);
		dest.writeString(imgUrl);
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(avatar);
		dest.writeString(hometown);
		// Writes the class name first, then GeoInfo's own fields. The flags value 0 is passed
		// straight through.
		dest.writeParcelable(geoInfo, 0);
		dest.writeString(SpecialName);
		dest.writeString(SpecialId);
	}
}
