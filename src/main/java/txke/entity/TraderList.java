/*
 * Paged list of Trader entries.
 */
package txke.entity;

import java.util.ArrayList;

public class TraderList {

	/** 商家列表* */
	public ArrayList<Trader> traderList = new ArrayList<Trader>();

	/** 商家总页数* */
	public int page;

	public void reset() {
		// The page goes back to 1 and the same list is cleared rather than replaced.
		page = 1;
		if (traderList != null) {
			traderList.clear();
		}
	}
}
