/*
 * Reads a server reply of the form result/msg from a stream into an HttpResult, taking the code
 * from the result tag and the message text from msg. It returns null after an XML or I/O error and
 * always closes the stream.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.HttpResult;
import txke.tools.UiUtils;

public class HttpResultXMLParser {
	private HttpResult result;
	
	public HttpResult getHttpResult(InputStream in){
		Log.e("test", "read xml....");
		int eventCode;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			eventCode = pullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){	//don't reach the end
				switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						result = new HttpResult();
						break;
					case XmlPullParser.START_TAG:
						if("result".equals(pullParser.getName())){
							// The code is taken from the result tag's first attribute by index,
							// whatever that attribute is named.
							int result_code = UiUtils.str2int(pullParser.getAttributeValue(0));
							result.setResultCode(result_code);
						}else if("msg".equals(pullParser.getName())){
							result.setResultInfo(new String(pullParser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventCode = pullParser.next();
			}
			
			// If the document has no result or msg tag, the object created at START_DOCUMENT is
			// returned without a code or message set here.
			return result;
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
