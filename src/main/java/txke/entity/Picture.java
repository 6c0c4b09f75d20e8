/*
 * Pairs an image URL with its loaded Bitmap.
 */
package txke.entity;

import android.graphics.Bitmap;

/**
 * 相片实体类
 */
public class Picture {
	public String picUrl;// 图片地址
	public Bitmap drawable;// 图片

	public Picture(String picUrl, Bitmap drawable) {
		super();
		this.picUrl = picUrl;
		this.drawable = drawable;
	}

	/**
	 * Leaves both fields null for callers that fill them in later.
	 */
	public Picture() {
		super();
	}

}
