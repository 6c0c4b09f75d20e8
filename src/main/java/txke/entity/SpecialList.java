/*
 * Holds a timestamp, a page counter and the loaded Special entries, and is reused across page
 * loads.
 */
package txke.entity;

import java.util.ArrayList;

public class SpecialList {
	/** 时间戳* */
	private long ts;
	
	/** 活动总页数* */
	public int page;

	/** 热点活动* */
	public ArrayList<Special> specialList = new ArrayList<Special>();

	/** 设置时间戳* */
	public void setTs(long tts) {
		ts = tts;
	}

	/** 返回时间戳* */
	public long getTs() {
		return ts;
	}

	public void reset() {
		// Reset zeroes the timestamp, sets the page to 1 and empties the existing list in place.
		ts = 0L;
		page = 1;
		if (specialList != null) {
			specialList.clear();
		}
	}
}
