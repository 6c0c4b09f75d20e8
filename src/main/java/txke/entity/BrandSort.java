/*
 * Holds a brand category name and the Brand entries in it; the list starts empty.
 */
package txke.entity;

import java.util.ArrayList;

public class BrandSort {
	public String name;		//品牌分类的名字
	public ArrayList<Brand> brandList = new ArrayList<Brand>();
}
