/*
 * Parses an XML shop listing into a ShopList holding a page number and Shop entries. A pull-parser
 * loop creates the list when it meets the list tag and opens a shop at each shop tag. It fills the
 * shop from nested leaf tags and appends it to the list's shopList when the shop tag closes. An
 * XML or I/O error yields null, and the stream is always closed.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Shop;
import txke.entity.ShopList;
import txke.tools.UiUtils;

public class ShopXMLParser {
	private ShopList mShopList;
	private Shop mShop;
	
	public ShopList getShopList(InputStream in){
		int eventCode;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			eventCode = pullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){	//don't reach the end
				switch (eventCode) {
					case XmlPullParser.START_TAG:
						// There is no START_DOCUMENT case, so the list exists only once a list tag
						// is seen; without one, shops are never added and the method returns null.
						if("list".equals(pullParser.getName())){
							mShopList = new ShopList();
							// The page number comes from the page attribute of the list tag.
							int page = UiUtils.str2int(pullParser.getAttributeValue(null, "page"));
							mShopList.page = page;
						}else if("shop".equals(pullParser.getName())){
							mShop = new Shop();
						}else if("name".equals(pullParser.getName()) && mShop != null){
							String title = pullParser.nextText();
							mShop.setTitle(title);
						}else if("itemId".equals(pullParser.getName()) && mShop != null){
							String id = pullParser.nextText();
							mShop.setId(id);
						}else if("itemName".equals(pullParser.getName()) && mShop != null){
							String sort = pullParser.nextText();
							mShop.setSort(sort);
						}else if("content".equals(pullParser.getName()) && mShop != null){
							String intro = pullParser.nextText();
							mShop.setIntro(intro);
						}else if("image".equals(pullParser.getName()) && mShop != null){
							String image = pullParser.nextText();
							String url = UiUtils.buildPicLink(image, 12);
							mShop.addImg(url);
						}else if("resource".equals(pullParser.getName()) && mShop != null){
							String url = pullParser.nextText();
							mShop.setResourceUrl(url);
						}
						break;
					case XmlPullParser.END_TAG:
						// A shop is added only when a list already exists, and it is cleared
						// either way so the next shop starts fresh.
						if("shop".equals(pullParser.getName()) && mShopList != null){
							if(mShop != null){
								mShopList.shopList.add(mShop);
							}
							mShop = null;
						}
						break;
				}
				
				eventCode = pullParser.next();
			}
			
			return mShopList;
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
