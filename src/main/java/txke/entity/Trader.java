/*
 * Holds one merchant's id, name, intro, four image URLs, and a resource type with its link. It
 * implements Parcelable so it can be passed between Android components. writeToParcel writes all
 * nine fields as strings and CREATOR reads them back in the same order; the class has no other
 * logic.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Trader implements Parcelable {
	/** 商家ID* */
	private String id;

	/** 商家名称* */
	private String title;

	/** 商家介绍* */
	private String intro;

	/** 用于显示在右侧列表* */
	private String smallImg;

	/** 用于商家预览显示*/
	private String mediumImg;

	/** 用于在商家本身显示的大图* */
	private String largeImg;

	/** 其他图片，可空* */
	private String otherImg;

	/** 跳转类型* */
	private String resource;

	/** 跳转链接* */
	private String resourceUrl;

	/** 设置商家ID* */
	public void setId(String id) {
		this.id = id;
	}

	/** 返回商家ID* */
	public String getId() {
		return id;
	}

	/** 设置商家名称* */
	public void setTitle(String ttitle) {
		title = ttitle;
	}

	/** 获取商家名称* */
	public String getTitle() {
		return title;
	}

	/** 设置商家介绍* */
	public void setIntro(String tintro) {
		intro = tintro;
	}

	/** 获取商家介绍* */
	public String getIntro() {
		return intro;
	}

	/** 设置用于显示在右侧列表* */
	public void setSmallImg(String url) {
		smallImg = url;
	}

	/** 获取用于显示在右侧列表* */
	public String getSmallImg() {
		return smallImg;
	}

	/** 设置用于商家预览显示* */
	public void setMediumImg(String url) {
		mediumImg = url;
	}

	/** 获取用于商家预览显示* */
	public String getMediumImg() {
		return mediumImg;
	}

	/** 设置用于商家本身显示的大图* */
	public void setLargeImg(String url) {
		largeImg = url;
	}

	/** 获取用于商家本身显示的大图* */
	public String getLargeImg() {
		return largeImg;
	}

	/** 设置其他图片，可空* */
	public void setOtherImg(String url) {
		otherImg = url;
	}

	/** 获取其他图片，可空* */
	public String getOtherImg() {
		return otherImg;
	}

	/** 设置跳转类型* */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/** 获取跳转类型* */
	public String getResource() {
		return resource;
	}

	/** 设置resourceUrl* */
	public void setResourceUrl(String url) {
		resourceUrl = url;
	}

	/** 获取resourceUrl* */
	public String getResourceUrl() {
		return resourceUrl;
	}
		public static final Parcelable.Creator<Trader> CREATOR = new Parcelable.Creator<Trader>() {
			

			// Reads nine strings in the order id, title, intro, smallImg, mediumImg, largeImg,
			// otherImg, resource, resourceUrl. Because every field is a string, a mismatch with
			// writeToParcel would not throw; values would quietly land in the wrong fields, for
			// example resource and resourceUrl swapped.
			@Override
			public Trader createFromParcel(Parcel source) {
				Trader trader = new Trader();
				 trader.id = source.readString();
				 trader.title=source.readString();
				 trader.intro=source.readString();
				 trader.smallImg=source.readString();
				 trader.mediumImg=source.readString();
				 trader.largeImg=source.readString();
				 trader.otherImg=source.readString();
				 trader.resource=source.readString();
				 trader.resourceUrl=source.readString();
				return trader;
			}
			
			// Allocates a Trader array of the requested size with null entries.
			@Override
			public Trader[] newArray(int size) {
				
				return new Trader[size];
			}
		};
	/**
	 * 0 means the parcel contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR relies on this order, so change both methods together.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(intro);
		dest.writeString(smallImg);
		dest.writeString(mediumImg);
		dest.writeString(largeImg);
		dest.writeString(otherImg);
		dest.writeString(resource);
		dest.writeString(resourceUrl);
		
	}
	
	
}
