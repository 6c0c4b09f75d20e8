/*
 * Converts an XML discount feed into a list of SpecialDiscount records. The list is created at the
 * root tag and a record at each element tag. Leaf tags write straight into the record's public
 * fields, and the record is appended when element closes. The sList field is reset on every call.
 * An XML or I/O error yields null, and the stream is closed either way.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.SpecialDiscount;
import txke.tools.UiUtils;

public class SpecialDiscountXMLParser {
	
	private SpecialDiscount special;
	private List<SpecialDiscount> sList;			//the list to save the special discount
	
	public List<SpecialDiscount> getSpecialDiscount(InputStream in){
		int eventCode;
		XmlPullParser parser = Xml.newPullParser();
		// Resetting the field at the start of each call means a document without a root tag
		// returns null, not a list left over from an earlier call.
		sList = null;
		try {
			parser.setInput(in, "UTF-8");
			eventCode = parser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){
				switch(eventCode){
					case XmlPullParser.START_TAG:
						if("root".equals(parser.getName())){
							sList = new ArrayList<SpecialDiscount>();
						}else if("element".equals(parser.getName())){
							special = new SpecialDiscount();
						}else if("click_url".equals(parser.getName())){
							special.click_url = parser.nextText();
						}else if("coupon_price".equals(parser.getName())){
							special.coupon_price = parser.nextText();
						}else if("price".equals(parser.getName())){
							special.price = parser.nextText();
						}else if("title".equals(parser.getName())){
							special.title = parser.nextText();
						}else if("volume".equals(parser.getName())){
							special.volume = parser.nextText();
						}else if("img_id".equals(parser.getName())){
							String img_id = parser.nextText();
							// An empty or missing img_id leaves pic_url untouched, so no picture
							// link is built from blank text.
							if(img_id != null && img_id.length()> 0){
								special.pic_url = UiUtils.buildPicLink(img_id, 5);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("element".equals(parser.getName())){
							if(null != special){
								sList.add(special);
							}
							// Clearing the record after it is added keeps one element's values
							// from leaking into the next.
							special = null;
						}
						break;
				}
				eventCode = parser.next();
			}
			
			return sList;
			
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} 
		finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
