/*
 * Builds a list of SpecialGroup objects from XML nested as list, group, tagItem, then tagId and
 * tagName. Three fields track the open list, group and tag pair. Closing a tagItem adds the pair
 * to its group's mTagList, and closing a group adds the group to the list. An XML or I/O error
 * returns null, and the stream is always closed.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.NameValuePair;
import txke.entity.SpecialGroup;

public class SpecialGroupXMLParser {
	private SpecialGroup mGroup;
	private ArrayList<SpecialGroup> mGroupList;
	private NameValuePair mPair;
	
	public ArrayList<SpecialGroup> getSpecialGroupList(InputStream in){
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT){
				switch(eventCode){
					case XmlPullParser.START_TAG:
						if("list".equals(pullParser.getName())){
							mGroupList = new ArrayList<SpecialGroup>();
						}else if("group".equals(pullParser.getName())){
							mGroup = new SpecialGroup();
							// The group's name comes from its name attribute, not from a child
							// element.
							String name = pullParser.getAttributeValue(null, "name");
							mGroup.setName(name);
						}else if("tagItem".equals(pullParser.getName())){
							mPair = new NameValuePair();
						}else if("tagId".equals(pullParser.getName()) && mPair != null){
							String id = pullParser.nextText();
							mPair.setKey(id);
						}else if("tagName".equals(pullParser.getName()) && mPair != null){
							String name = pullParser.nextText();
							mPair.setValue(name);
						}
						break;
					case XmlPullParser.END_TAG:
						// A pair is kept only if a group is open; otherwise the pair is dropped
						// and cleared.
						if("tagItem".equals(pullParser.getName()) && mGroup != null){
							if(mPair != null){
								mGroup.mTagList.add(mPair);
							}
							mPair = null;
						}else if("group".equals(pullParser.getName()) && mGroupList != null){
							if(mGroup != null){
								mGroupList.add(mGroup);
							}
							mGroup = null;
						}
						break;
				}
				eventCode = pullParser.next();
			}
			
			return mGroupList;
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
