/*
 * Reads an XML catalogue of item entries into a list of Software objects. The list is created at
 * document start. Each item tag opens a new entry, and nested tags fill its icon link, name,
 * version, cost, link and description. The entry is appended when its item tag closes. An XML or
 * I/O error gives null, and the stream is closed on every path.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Software;
import txke.tools.UiUtils;

public class SoftwareXmlParser {
	private ArrayList<Software> softList;
	private Software soft;
	
	public ArrayList<Software> getSoftwareList(InputStream in){
		int eventCode;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			eventCode = pullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){	//don't reach the end
				switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						softList = new ArrayList<Software>();
						break;
					case XmlPullParser.START_TAG:
						if("item".equals(pullParser.getName())){
							// Each item tag replaces the current entry, so the fields that follow
							// are written to the newest item.
							soft = new Software();
						}else if("iconlink".equals(pullParser.getName())){
							// The iconlink text is an identifier that is converted into a picture
							// URL before it is stored.
							String piclink = UiUtils.buildPicLink(pullParser.nextText(), 0);
							soft.setIconlink(piclink);
						}else if("name".equals(pullParser.getName()) && soft != null){
							soft.setName(pullParser.nextText());
						}else if("version".equals(pullParser.getName()) && soft != null){
							soft.setVersion(pullParser.nextText());
						}else if("cost".equals(pullParser.getName()) && soft != null){
							soft.setCost(pullParser.nextText());
						}else if("link".equals(pullParser.getName()) && soft != null){
							soft.setLink(pullParser.nextText());
						}else if("des".equals(pullParser.getName()) && soft != null){
							soft.setDes(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if("item".equals(pullParser.getName()) && soft != null){
							softList.add(soft);
							// Clearing the entry after adding it means field tags between two
							// items are skipped until the next item opens.
							soft = null;
						}
						break;
				}
				
				eventCode = pullParser.next();
			}
			
			return softList;
			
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
