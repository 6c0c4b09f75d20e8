/*
 * One page of topics: a public page number, a list that starts empty, and a title.
 */
package txke.entity;

import java.util.ArrayList;

public class TopicList {
	public int page;
	public ArrayList<Topic> topicList = new ArrayList<Topic>();
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
