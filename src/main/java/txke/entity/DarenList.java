/*
 * Paged list of Daren entries; the counter and the list are reused across loads.
 */
package txke.entity;

import java.util.ArrayList;

public class DarenList {
	/**页数*/
	public int page;
	
	/** 达人列表* */
	public ArrayList<Daren> darenList = new ArrayList<Daren>();
	
	public void reset() {
		// Reset sets the page back to 1, not 0, and empties the existing list in place.
		page = 1;
		if (darenList != null) {
			darenList.clear();
		}
	}
}
