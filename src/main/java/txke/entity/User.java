/*
 * Account profile holding identity, contact details, avatar, counters and registration data,
 * filled through setters; UiUtils.getCurUserName reads its username. No setter checks or converts
 * input, and nothing ties one field to another.
 */
package txke.entity;

public class User {
	private String username;
	private String nickname;
	private String mobile;
	private String gender;
	/**
	 * birthday and regdate are free-form strings; no date format is checked here.
	 */
	private String birthday;
	private String city;
	private String email;
	private String note;
	private String avatar;
	/**
	 * complete and credit are ints (0 until set), while score and level are strings even when
	 * numeric, so compare them only after parsing, e.g. with UiUtils.str2int.
	 */
	private int complete;
	private int credit;
	/**
	 * The password is stored and returned exactly as given; this class does no hashing and no
	 * clearing.
	 */
	private String password;
	/**
	 * id is kept apart from username; getCurUserName reads only the username.
	 */
	private String id;
	private String score;
	private String level;
	private String faith;
	private String lianghao;
	private String regdate;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFaith() {
		return faith;
	}

	public void setFaith(String faith) {
		this.faith = faith;
	}

	public String getLianghao() {
		return lianghao;
	}

	public void setLianghao(String lianghao) {
		this.lianghao = lianghao;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
}
