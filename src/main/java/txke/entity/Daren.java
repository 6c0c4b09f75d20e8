/*
 * Holds one recommended user's profile strings and the SpecialList of topics they created. That
 * SpecialList is created with the object and never replaced, so setSpecialList merges into it and
 * getSpecialList returns that same instance.
 */
package txke.entity;

public class Daren {
	/**用户id，即username */
	private String userName;
	
	/**用户昵称 */
	private String nickName;
	
	/**用户头像*/
	private String avatar;
	
	/**用户的地址*/
	private String city;
	
	/**推荐原因*/
	private String recReason;
	
	//达人所创建的专题
	private SpecialList specialList = new SpecialList();
	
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
	/** 设置用户城市* */
	public void setCity(String city) {
		this.city = city;
	}

	/** 返回用户城市* */
	public String getCity() {
		return city;
	}
	/** 设置 推荐原因* */
	public void setRecReason(String reason) {
		this.recReason = reason;
	}

	/** 返回 推荐原因* */
	public String getRecReason() {
		return recReason;
	}
	/** 设置达人创建的专题* */
	public void setSpecialList(SpecialList list) {
		// A null argument leaves everything unchanged. Otherwise ts and page are overwritten, and
		// the given entries are appended after any already held, so calls with 3 and then 2
		// entries leave 5.
		if (list != null) {
			specialList.setTs(list.getTs());
			
			specialList.page = list.page;
			specialList.specialList.addAll(list.specialList);
		}
		
	}

	/** 获取达人创建的专题* */
	public SpecialList getSpecialList() {
		// Returns the owned instance itself, so any changes the caller makes show up here.
		return specialList;
	}
	
}
