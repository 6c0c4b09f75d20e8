/*
 * Reads an XML stream with a pull parser and turns each area or item element into a NameValuePair,
 * collected in the list opened by the list element. The loop walks the events one by one: a start
 * tag either opens a new pair or fills its key or value from the child element's text, and the
 * matching end tag appends the finished pair. Parse and read errors make the method return null,
 * and the stream is closed in the finally block either way.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.NameValuePair;

public class AreaXMLParser {
	private ArrayList<NameValuePair> mAreaList;
	/**
	 * Pair being filled; null between elements, so id or name tags outside an area or item are
	 * ignored.
	 */
	private NameValuePair mPair;
	
	public ArrayList<NameValuePair> getAreaList(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			
			int eventCode = parser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("list".equals(parser.getName())) {
						// A second list element would replace the list and drop the pairs
						// collected before it.
						mAreaList = new ArrayList<NameValuePair>();
					} else if("area".equals(parser.getName()) || "item".equals(parser.getName())) {
						mPair = new NameValuePair();
					} else if("areaId".equals(parser.getName())) {
						if(mPair!=null) {
							// nextText reads the element's text and leaves the parser on that
							// element's end tag, so the following next() moves past it and that
							// end tag never reaches the switch.
							String areaId = parser.nextText();
							mPair.setKey(areaId);
						}
					} else if("itemId".equals(parser.getName())) {
						if(mPair!=null) {
							String itemId = parser.nextText();
							mPair.setKey(itemId);
						}
					} else if("areaName".equals(parser.getName())) {
						if(mPair!=null) {
							String areaName = parser.nextText();
							mPair.setValue(areaName);
						}
					} else if("itemName".equals(parser.getName())) {
						if(mPair!=null) {
							String itemName = parser.nextText();
							mPair.setValue(itemName);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("area".equals(parser.getName())) {
						// Pairs are kept only once a list exists; without one the pair is dropped
						// and mPair stays set until the next area or item replaces it.
						if(mAreaList != null) {
							if(mPair!=null)
								mAreaList.add(mPair);
							mPair=null;
						}
					} else if("item".equals(parser.getName())) {
						if(mAreaList != null) {
							if(mPair!=null)
								mAreaList.add(mPair);
							mPair=null;
						}
					}
					break;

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
		// Null if the stream had no list element.
		return mAreaList;
	}
}
