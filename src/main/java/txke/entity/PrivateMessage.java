/*
 * Mutable record of one private message with sender details, status ints and a position, filled
 * through setters with no validation. Fields are independent: setting one never changes another,
 * strings stay null and ints stay 0 until set.
 */
package txke.entity;

public class PrivateMessage {
	private String id;
	/**
	 * dbid is stored apart from id; nothing in this class links the two.
	 */
	private String dbid;
	private String username;
	private String nickname;
	private String created;
	private String content;
	/**
	 * type, readed and authorized are plain ints; this class defines no named values for them, so
	 * callers must agree on the codes.
	 */
	private int type;
	private int readed;
	private String avaterId;
	private int authorized;
	private String gender;
	/**
	 * Latitude and longitude are ints, so any fractional part is lost unless the caller scales the
	 * value before setting it.
	 */
	private int latitude;
	private int longitude;
	private String session;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDbid() {
		return dbid;
	}

	public void setDbid(String dbid) {
		this.dbid = dbid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public String getAvaterId() {
		return avaterId;
	}

	public void setAvaterId(String avaterId) {
		this.avaterId = avaterId;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
