/*
 * Describes a downloadable app entry, with every field held as a string. Version and cost are not
 * parsed here, so a numeric comparison needs a conversion such as UiUtils.str2float first.
 */
package txke.entity;

public class Software {
	private String name;
	private String version;
	private String cost;
	private String link;
	private String des;
	private String iconlink;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getIconlink() {
		return iconlink;
	}

	public void setIconlink(String iconlink) {
		this.iconlink = iconlink;
	}
}
