/*
 * Holds one product's id, title, category name and id, intro, resource link and an owned list of
 * image URLs. The image list is created once and only its contents change: setImgList replaces
 * them, addImg appends one, and getImgList exposes the live list.
 */
package txke.entity;

import java.util.ArrayList;

public class Shop {
	/** 商品编号* */
	private String id;

	/** 标题* */
	private String title;

	/** 所属品类名字* */
	private String sort;

	/** 所属品类id* */
	private String sortId;

	/** 图片列表* */
	private ArrayList<String> imgList = new ArrayList<String>();

	/** 商品介绍* */
	private String intro;

	/** 资源链接* */
	private String resourceUrl;

	/** 设置 商品编号* */
	public void setId(String id) {
		this.id = id;
	}

	/** 返回商品编号* */
	public String getId() {
		return id;
	}

	/** 设置 商品品类名字*/
	public void setSort(String sort) {
		this.sort = sort;
	}

	/** 返回商品品类名字* */
	public String getSort() {
		return sort;
	}

	/** 设置 商品品类编号*/
	public void setSortId(String id) {
		sortId = id;
	}

	/** 返回商品品类编号* */
	public String getSortId() {
		return sortId;
	}

	/** 设置商品标题* */
	public void setTitle(String ttitle) {
		title = ttitle;
	}

	/** 返回商品标题* */
	public String getTitle() {
		return title;
	}

	/** 设置商品介绍* */
	public void setIntro(String tintro) {
		intro = tintro;
	}

	/** 返回商品介绍* */
	public String getIntro() {
		return intro;
	}

	/** 设置图片* */
	public void setImgList(ArrayList<String> list) {
		// Null is ignored and the old images stay. Otherwise the entries are copied in, so later
		// edits to the caller's list do not reach this one.
		if (list != null) {
			imgList.clear();
			imgList.addAll(list);
		}
	}

	/** 图片添加* */
	public void addImg(String imgUrl) {
		// Null and empty strings are skipped, so adding "" leaves the size unchanged.
		if (imgUrl != null && imgUrl.length() > 0) {
			imgList.add(imgUrl);
		}
	}

	/** 返回图片 imgurl* */
	public ArrayList<String> getImgList() {
		// Returns the internal list itself, not a copy.
		return imgList;
	}

	/** 设置 resourceUrl* */
	public void setResourceUrl(String url) {
		resourceUrl = url;
	}

	/** 返回 resourceUrl* */
	public String getResourceUrl() {
		return resourceUrl;
	}
}
