package txke.entity;

/**
 * Plain holder for one comment and the optional reply to it. Both times are stored as the long
 * values given and are never converted here. The reply fields have their own setters, so a comment
 * with no reply keeps a null reply text and a zero reply time. geoInfo is held by reference, not
 * copied.
 */
public class Comment {
	/** 评论 id* */
	private String id;

	/** 人的 username* */
	private String userName;

	/** 人的 nickname* */
	private String nickName;

	/** 头像* */
	private String avatar;

	/** 评论者城市* */
	private String city;

	/** 评论内容* */
	private String content;

	/** 创建时间*/
	private long created;

	/** 回复者的回复内容* */
	private String reply_content;
	
	/** 回复时间*/
	private long reply_created;

	/** 经纬度地址* */
	private GeoInfo geoInfo;

	/** 设置评论 id* */
	public void setId(String tid) {
		id = tid;
	}

	/** 返回评论 id* */
	public String getId() {
		return id;
	}

	/** 设置人的 username* */
	public void setUserName(String tUserName) {
		userName = tUserName;
	}

	/** 返回人的 username* */
	public String getUserName() {
		return userName;
	}

	/** 设置人的nickname* */
	public void setNickName(String tNickName) {
		nickName = tNickName;
	}

	/** 返回人的nickname* */
	public String getNickName() {
		return nickName;
	}

	/** 设置头像 url* */
	public void setAvatar(String url) {
		avatar = url;
	}

	/** 返回头像 url* */
	public String getAvatar() {
		return avatar;
	}

	/** 设置评论者城市* */
	public void setCity(String city) {
		this.city = city;
	}

	/** 返回评论者城市* */
	public String getCity() {
		return city;
	}

	/** 设置 评论内容* */
	public void setContent(String content) {
		this.content = content;
	}

	/** 返回 评论内容* */
	public String getContent() {
		return content;
	}

	/** 设置 评论创建时间* */
	public void setCreated(long created) {
		this.created = created;
	}

	/** 返回 评论创建时间* */
	public long getCreated() {
		return created;
	}
	
	/** 设置 回复者 时间* */
	public void setReplyCreated(long created) {
		this.reply_created = created;
	}

	/** 返回 回复者 时间* */
	public long getReplyCreated() {
		return reply_created;
	}

	/** 设置 回复者 内容* */
	public void setReplyContent(String content) {
		this.reply_content = content;
	}

	/** 返回 回复者 内容* */
	public String getReplyContent() {
		return reply_content;
	}
	/** 设置评论地点信息* */
	public void setGeoInfo(GeoInfo info) {
		geoInfo = info;
	}

	/** 返回评论地点信息* */
	public GeoInfo getGeoInfo() {
		return geoInfo;
	}
}
