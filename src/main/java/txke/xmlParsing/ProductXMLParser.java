/*
 * Turns an XML list of boutiqueInfo entries into a list of Product objects. A pull-parser loop
 * creates the list at document start. It opens a product at each boutiqueInfo tag, fills its name,
 * id and image link from the nested leaf tags, and adds it when the tag closes. An XML or I/O
 * error gives null, and the stream is closed either way.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Product;
import txke.tools.UiUtils;

public class ProductXMLParser {
	private ArrayList<Product> mList;
	private Product mPro;
	
	public ArrayList<Product> getProductList(InputStream in){
		int eventCode;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			eventCode = pullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){	//don't reach the end
				switch(eventCode){
					case XmlPullParser.START_DOCUMENT:
						mList = new ArrayList<Product>();
						break;
					case XmlPullParser.START_TAG:
						// The wrapper tag is matched only so it is passed over; products are
						// collected from the boutiqueInfo tags inside it.
						if("boutiqueList".equals(pullParser.getName())){
							//do nothing
						}else if("boutiqueInfo".equals(pullParser.getName())){
							mPro = new Product();
						}else if("title".equals(pullParser.getName()) && mPro != null){
							String title = pullParser.nextText();
							mPro.setName(title);
						}else if("id".equals(pullParser.getName()) && mPro != null){
							String id = pullParser.nextText();
							mPro.setId(id);
						}else if("image".equals(pullParser.getName()) && mPro != null){
							String image = pullParser.nextText();
							// The image tag holds an identifier, which is turned into a picture
							// URL before it is stored.
							String url = UiUtils.buildPicLink(image, 0);
							mPro.setImage(url);
						}
						break;
					case XmlPullParser.END_TAG:
						if("boutiqueInfo".equals(pullParser.getName()) && mPro != null){
							if(mList != null){
								mList.add(mPro);
							}
							// Resetting the current product keeps stray leaf tags between entries
							// from changing a product that has already been added.
							mPro = null;
						}
						break;
				}
				eventCode = pullParser.next();
			}
			
			return mList;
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
