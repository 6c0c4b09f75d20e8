/*
 * Holds one ad's numeric id, link, picture URL and text.
 */
package txke.entity;

public class TxkeAd {
	private String ADlink;
	private String ADPic;
	private String ADcontent;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	/**
	 * The accessor names drop the AD prefix: getLink and setLink use ADlink, and getContent and
	 * setContent use ADcontent.
	 */
	public String getLink() {
		return ADlink;
	}
	public void setLink(String link) {
		this.ADlink = link;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getADPic() {
		return ADPic;
	}
	public void setADPic(String urlPic) {
		this.ADPic = urlPic;
	}
	public String getContent() {
		return ADcontent;
	}
	public void setContent(String content) {
		this.ADcontent = content;
	}

}
