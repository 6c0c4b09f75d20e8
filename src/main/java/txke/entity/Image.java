package txke.entity;

/**
 * Public-field record; orginalIndex holds the image's original position in its order.
 */
public class Image {
	/** 图片URL* */
	public String imgUrl;

	/** 原始顺序* */
	public int orginalIndex;

	/** 图片高度* */
	public int imgHeight;

	/** 图片宽度* */
	public int imgWidth;

	/** 图片描述* */
	public String title;

	/** 跳转标签*/
	public String tag;

	/** 跳转类型*/
	public String actionType;
}
