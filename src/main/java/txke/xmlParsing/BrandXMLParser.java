/*
 * Parses a brand catalogue XML stream into groups: each brandList element becomes a BrandSort
 * named by its title attribute, and each brandInfo inside it becomes a Brand with a name, an id
 * and an image link built from the image id. End tags move a finished Brand into its group and a
 * finished group into the result list. On parse or read errors it returns null, and the finally
 * block closes the stream in every case.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Brand;
import txke.entity.BrandSort;
import txke.tools.UiUtils;

public class BrandXMLParser {
	private ArrayList<BrandSort> mBrandList;
	private BrandSort mBrandSort;
	private Brand mBrand;
	
	public ArrayList<BrandSort> getBrandList(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(in, "UTF-8");
			int eventCode = parser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					// A fresh parser reports START_DOCUMENT first, so the result list exists
					// before any tag and is empty rather than null for a document without groups.
					mBrandList = new ArrayList<BrandSort>();
					break;

				case XmlPullParser.START_TAG:
					if("brandList".equals(parser.getName())) {
						mBrandSort = new BrandSort();
						// Passing null as the namespace matches the attribute by name alone; a
						// missing title leaves the group name null.
						String title =  parser.getAttributeValue(null, "title");
						mBrandSort.name = title;
					} else if("brandInfo".equals(parser.getName())) {
						mBrand = new Brand();
					} else if("name".equals(parser.getName())) {
						if(mBrand!=null) {
							String name = parser.nextText();
							mBrand.setName(name);
						}
					} else if("id".equals(parser.getName())) {
						if(mBrand!=null) {
							String id = parser.nextText();
							mBrand.setId(id);
						}
					} else if("image".equals(parser.getName())) {
						if(mBrand!=null) {
							String imageId = parser.nextText();
							String url = UiUtils.buildPicLink(imageId, 0);
							mBrand.setImgUrl(url);
						}
					}
					break;
					
				// This case has no break and falls into default, which only breaks, so nothing
				// more happens.
				case XmlPullParser.END_TAG:
					if("brandInfo".equals(parser.getName())) {
						// A brandInfo outside any brandList is not kept.
						if(mBrandSort != null) {
							if(mBrand!=null) {
								mBrandSort.brandList.add(mBrand);
							}
							mBrand = null;
						}
					} else if("brandList".equals(parser.getName())) {
						if(mBrandList != null) {
							if(mBrandSort!=null) {
								mBrandList.add(mBrandSort);
							}
							mBrandSort = null;
						}
					}
				default:
					break;
				}
				eventCode = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mBrandList;
	}
}
