/*
 * Holds one group-buy deal: source site and its URL, city, title, tip, two image URLs, a detail
 * link, start and end times, original price, price, rebate, bought count, and a list of TuanShop
 * branches. It implements Parcelable so a deal and its branches can be passed between Android
 * components. writeToParcel flattens the fields and CREATOR rebuilds them in the same order. The
 * branch list is the only collection field and stays null until it is set or parcelled back.
 */
package txke.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tuan implements Parcelable {
	/** 来自网站名称* */
	private String site;

	/** 来自网站URL* */
	private String site_url;

	/** 城市* */
	private String city;

	/** 团购标题* */
	private String title;

	/** 促销信息* */
	private String tip;

	/** 团购图片* */
	private String img_url;

	/** 详情页团购图片* */
	private String img_detail_url;

	/** 团购详情页* */
	private String detail_url;

	/** 开始时间 long* */
	private long startTime;

	/** 结束时间 long* */
	private long endTime;

	/** 原价* */
	private float value;

	/** 团购价格* */
	private float price;

	/** 折扣率* */
	private float rebate;

	/** 已购数量* */
	private int bought;

	/** 分店列表* */
	private ArrayList<TuanShop> shopList;

	/** 设置 site* */
	public void setSite(String site) {
		this.site = site;
	}

	/** 返回 site* */
	public String getSite() {
		return site;
	}

	/** 设置 siteUrl* */
	public void setSiteUrl(String url) {
		site_url = url;
	}

	/** 返回 siteUrl* */
	public String getSiteUrl() {
		return site_url;
	}

	/** 设置 city* */
	public void setCity(String city) {
		this.city = city;
	}

	/** 返回 city* */
	public String getCity() {
		return city;
	}

	/** 设置 title* */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 返回 title* */
	public String getTitle() {
		return title;
	}

	/** 设置 tip* */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/** 返回 tip* */
	public String getTip() {
		return tip;
	}

	/** 设置 img_url* */
	public void setImgUrl(String url) {
		img_url = url;
	}

	/** 返回 img_url* */
	public String getImgUrl() {
		return img_url;
	}

	/** 设置 imgDetailUrl* */
	public void setImgDetailUrl(String url) {
		img_detail_url = url;
	}

	/** 返回 imgDetailUrl* */
	public String getImgDetailUrl() {
		return img_detail_url;
	}

	/** 设置 detailUrl* */
	public void setDetailUrl(String url) {
		detail_url = url;
	}

	/** 返回 detailUrl* */
	public String getDetailUrl() {
		return detail_url;
	}

	/** 设置 startTime* */
	public void setStartTime(long time) {
		startTime = time;
	}

	/** 返回 startTime* */
	public long getStartTime() {
		return startTime;
	}

	/** 设置 endTime* */
	public void setEndTime(long time) {
		endTime = time;
	}

	/** 返回 endTime* */
	public long getEndTime() {
		return endTime;
	}

	/** 设置原价* */
	public void setValue(float value) {
		this.value = value;
	}

	/** 返回原价* */
	public float getValue() {
		return value;
	}

	/** 设置价格* */
	public void setPrice(float price) {
		this.price = price;
	}

	/** 返回价格* */
	public float getPrice() {
		return price;
	}

	/** 设置折扣率* */
	public void setRebate(float rebate) {
		this.rebate = rebate;
	}

	/** 返回折扣率* */
	public float getRebate() {
		return rebate;
	}

	/** 设置已购数量* */
	public void setBought(int bought) {
		this.bought = bought;
	}

	/** 返回已购数量* */
	public int getBought() {
		return bought;
	}

	/** 设置分店列表* */
	public void setShopList(ArrayList<TuanShop> shopList) {
		// Stores the caller's list itself rather than a copy, so later changes the caller makes
		// show up here; null is accepted.
		this.shopList = shopList;
	}

	/** 返回分店列表* */
	public ArrayList<TuanShop> getShopList() {
		return shopList;
	}

	/**
	 * Reads eight strings, two longs, three floats, one int and then the branch list, mirroring
	 * writeToParcel. A change on either side alone shifts every read after it.
	 */
	public static final Parcelable.Creator<Tuan> CREATOR = new Parcelable.Creator<Tuan>() {
		public Tuan createFromParcel(Parcel source) {
			Tuan tuan = new Tuan();
			tuan.site = source.readString();
			tuan.site_url = source.readString();
			tuan.city = source.readString();
			tuan.title = source.readString();
			tuan.tip = source.readString();
			tuan.img_url = source.readString();
			tuan.img_detail_url = source.readString();
			tuan.detail_url = source.readString();
			tuan.startTime = source.readLong();
			tuan.endTime = source.readLong();
			tuan.value = source.readFloat();
			tuan.price = source.readFloat();
			tuan.rebate = source.readFloat();
			tuan.bought = source.readInt();
			// A new list is allocated first because readList fills the list it is given rather
			// than returning one, so a rebuilt Tuan always holds a non-null shopList.
			tuan.shopList = new ArrayList<TuanShop>();
			// The creator class's loader is used to resolve the classes of the list's elements.
			source.readList(tuan.shopList, getClass().getClassLoader());
			return tuan;
		}

		public Tuan[] newArray(int size) {
			return new Tuan[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(site);
		dest.writeString(site_url);
		dest.writeString(city);
		dest.writeString(title);
		dest.writeString(tip);
		dest.writeString(img_url);
		dest.writeString(img_detail_url);
		dest.writeString(detail_url);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeFloat(value);
		dest.writeFloat(price);
		dest.writeFloat(rebate);
		dest.writeInt(bought);
		// The branch list is written last, so CREATOR's readList reads it after all the scalar
		// fields.
		dest.writeList(shopList);
	}
}
