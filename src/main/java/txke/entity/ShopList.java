/*
 * Paged list of Shop entries.
 */
package txke.entity;

import java.util.ArrayList;

public class ShopList {

	/** 商品列表* */
	public ArrayList<Shop> shopList = new ArrayList<Shop>();

	/** 商品总页数* */
	public int page;

	public void reset() {
		// The page restarts at 1 and the same list is emptied in place.
		page = 1;
		if (shopList != null) {
			shopList.clear();
		}
	}
}
