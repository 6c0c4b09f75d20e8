/*
 * Holds a page count and the loaded Tuan entries, with no reset.
 */
package txke.entity;

import java.util.ArrayList;

public class TuanList {
	/** 团购总页数* */
	public int page;

	/** 团购列表* */
	public ArrayList<Tuan> tuanList = new ArrayList<Tuan>();
}
