/*
 * Holds one topic or deal: title and text, discount and market prices as floats, sales, comment
 * and favourite counts, three image URLs with the small image's size, an optional extra image,
 * timestamps and action fields. It implements Parcelable so whole instances can be passed between
 * Android components: writeToParcel flattens all twenty fields and CREATOR rebuilds them. The
 * class has no other logic, so the rules that matter are about keeping those two methods in step.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Special implements Parcelable {
	/** 专题id* */
	private String id;

	/** 专题标题* */
	private String title;

	/** 专题介绍* */
	private String content;

	/** 折扣价* */
	private float price_discount;

	/** 市场价格* */
	private float price;

	/** 淘宝跳转链接* */
	private String detail_url;

	/** 销售量* */
	private int sale_volume;

	/** 标签**/
	private String tag;

	/** 用于显示在右侧列表* */
	private String smallImg;

	/** 用于显示在右侧列表* */
	private int smallImgWidth;

	/** 用于显示在右侧列表* */
	private int smallImgHeight;

	/** 用于在特卖预览显示* */
	private String mediumImg;

	/** 用于在具体该特卖本身显示的大图* */
	private String largeImg;

	/** 其他图片，可空（评论带图片将显示在这）* */
	private String otherImg;

	/** 活动创建时间* */
	private long created;

	/** 评论数* */
	private int commentCnt;

	/** 收藏数* */
	private int favorCnt;

	/** 跳转类型*/
	private String actionType;

	/** 发布时间*/
	private long actionTime;

	/**满座相关文字*/
	private String actionStr;
	
	/** 设置专题id* */
	public void setId(String tid) {
		id = tid;
	}

	/** 获取专题id* */
	public String getId() {
		return id;
	}

	/** 设置专题名称* */
	public void setTitle(String ttitle) {
		title = ttitle;
	}

	/** 获取专题名称* */
	public String getTitle() {
		return title;
	}

	/** 设置专题介绍* */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取专题介绍* */
	public String getContent() {
		return content;
	}

	/** 设置专题本身淘宝金额* */
	public void setPrice_discount(float tdiscount) {
		price_discount = tdiscount;
	}

	/** 返回专题本身淘宝金额* */
	public float getPrice_discount() {
		return price_discount;
	}

	/** 设置专题本身市场金额* */
	public void setPrice(float tprice) {
		price = tprice;
	}

	/** 获取专题本身市场金额* */
	public float getPrice() {
		return price;
	}

	/** 设置专题本身淘宝淘宝跳转链接* */
	public void setDetail_url(String url) {
		detail_url = url;
	}

	/** 获取专题本身淘宝淘宝跳转链接* */
	public String getDetail_url() {
		return detail_url;
	}

	/** 设置销售量* */
	public void setSale_volume(int volume) {
		sale_volume = volume;
	}

	/** 获取销售量* */
	public int getSale_volume() {
		return sale_volume;
	}

	/** 设置标签* */
	public void setTag(String ttag) {
		tag = ttag;
	}

	/** 获取标签* */
	public String getTag() {
		return tag;
	}

	/** 设置用于显示在右侧列表* */
	public void setSmallImg(String url) {
		smallImg = url;
	}

	/** 获取用于显示在右侧列表* */
	public String getSmallImg() {
		return smallImg;
	}

	/** 设置用于显示在右侧列表宽度* */
	public void setSmallImgWidth(int width) {
		smallImgWidth = width;
	}

	/** 获取用于显示在右侧列表宽度* */
	public int getSmallImgWidth() {
		return smallImgWidth;
	}

	/** 设置用于显示在右侧列表高度* */
	public void setSmallImgHeight(int height) {
		smallImgHeight = height;
	}

	/** 获取显示在右侧列表高度* */
	public int getSmallImgHeight() {
		return smallImgHeight;
	}

	/** 设置用于特卖预览显示* */
	public void setMediumImg(String url) {
		mediumImg = url;
	}

	/** 获取用于特卖预览显示* */
	public String getMediumImg() {
		return mediumImg;
	}

	/** 设置用于具体该特卖本身显示的大图* */
	public void setLargeImg(String url) {
		largeImg = url;
	}

	/** 获取用于具体该特卖本身显示的大图* */
	public String getLargeImg() {
		return largeImg;
	}

	/** 设置其他图片，可空（评论带图片将显示在这）* */
	public void setOtherImg(String url) {
		otherImg = url;
	}

	/** 获取其他图片，可空（评论带图片将显示在这）* */
	public String getOtherImg() {
		return otherImg;
	}

	/** 设置活动创建时间* */
	public void setCreated(long created) {
		this.created = created;
	}

	/** 获取设置活动创建时间* */
	public long getCreated() {
		return created;
	}

	/** 设置评论数* */
	public void setCommentCnt(int cnt) {
		commentCnt = cnt;
	}

	/** 获取评论数* */
	public int getCommentCnt() {
		return commentCnt;
	}

	/** 设置收藏数* */
	public void setFavorCnt(int cnt) {
		favorCnt = cnt;
	}

	/** 获取收藏数* */
	public int getFavorCnt() {
		return favorCnt;
	}
	
	/** 设置跳转类型* **/
	public void setActionType(String type) {
		actionType = type;
	}

	/** 获取跳转类型* **/
	public String getActionType() {
		return actionType;
	}
	/** 设置活动发布时间* */
	public void setActionTime(long time) {
		actionTime = time;
	}

	/** 获取设置活动发布时间* */
	public long getActionTime() {
		return actionTime;
	}
	/**设置 满座相关文字*/
	public void setActionStr(String str) {
		actionStr = str;
	}

	/**获取满座相关文字*/
	public String getActionStr() {
		return actionStr;
	}
	

	/**
	 * The creator reads fields in exactly the order writeToParcel writes them, from id through
	 * actionStr. A Parcel has no field names, only a read position, so adding, removing or
	 * reordering a field on one side shifts every later read onto the wrong bytes.
	 */
	public static final Parcelable.Creator<Special> CREATOR = new Parcelable.Creator<Special>() {
		public Special createFromParcel(Parcel source) {
			Special info = new Special();
			info.id = source.readString();
			info.title = source.readString();
			info.content = source.readString();
			// Both prices travel as floats to match writeFloat, so a value such as 19.9 comes back
			// as the same float that was written.
			info.price_discount = source.readFloat();
			info.price = source.readFloat();
			info.detail_url = source.readString();
			info.sale_volume = source.readInt();
			info.tag = source.readString();
			info.smallImg = source.readString();
			info.smallImgWidth = source.readInt();
			info.smallImgHeight = source.readInt();
			info.mediumImg = source.readString();
			info.largeImg = source.readString();
			info.otherImg = source.readString();
			// created and actionTime are longs and must stay paired with readLong. Reading either
			// one with readInt would take only part of the value and misalign every field after
			// it.
			info.created = source.readLong();
			info.commentCnt = source.readInt();
			info.favorCnt = source.readInt();
			info.actionType = source.readString();
			info.actionTime = source.readLong();
			info.actionStr = source.readString();
			return info;
		}
		// Lets the framework allocate a Special array of the given size; the entries are null
		// until filled.
		public Special[] newArray(int size) {
			return new Special[size];
		}
	};
	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract CREATOR reads back: id, title, content, the two prices,
		// detail_url, sale_volume, tag, the small image with its width and height, the medium,
		// large and other images, created, the two counts, actionType, actionTime, actionStr. Any
		// new field must be added at the same position in both methods.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeFloat(price_discount);
		dest.writeFloat(price);
		dest.writeString(detail_url);
		dest.writeInt(sale_volume);
		dest.writeString(tag);
		dest.writeString(smallImg);
		dest.writeInt(smallImgWidth);
		dest.writeInt(smallImgHeight);
		dest.writeString(mediumImg);
		dest.writeString(largeImg);
		dest.writeString(otherImg);
		dest.writeLong(created);
		dest.writeInt(commentCnt);
		dest.writeInt(favorCnt);
		dest.writeString(actionType);
		dest.writeLong(actionTime);
		dest.writeString(actionStr);
	}
}
