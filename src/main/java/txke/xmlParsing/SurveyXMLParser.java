/*
 * Reads one survey from an XML stream. A "list" tag starts the Survey, "title" and "type" set its
 * header, and each "select" element becomes a pair of option id and option title added to its
 * select list. It returns null if no "list" tag appears or parsing fails, and the stream is always
 * closed.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.NameValuePair;
import txke.entity.Survey;
import txke.tools.UiUtils;

public class SurveyXMLParser {

	private Survey mSurvey;
	private NameValuePair mPair;

	public Survey getSurvey(InputStream inputStream) {
		// Cleared per call so that a survey from an earlier call is not returned for a stream
		// without a "list" tag.
		mSurvey = null;
		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:

					if ("list".equals(parser.getName())) {
						mSurvey = new Survey();
					} else if ("title".equals(parser.getName())) {

						// A title inside an open "select" is the option's text. Otherwise it is
						// the survey's own title.
						if (mPair != null) {
							mPair.setValue(parser.nextText());
						} else if (mSurvey != null) {
							mSurvey.setTitle(parser.nextText());
						}

					} else if ("type".equals(parser.getName())) {

						if (mSurvey != null) {
							int type = UiUtils.str2int(parser.nextText());
							mSurvey.setType(type);
						}

					} else if ("select".equals(parser.getName())) {

						mPair = new NameValuePair();

					} else if ("id".equals(parser.getName())) {
						if (mPair != null) {
							String id = parser.nextText();
							mPair.setKey(id);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if ("select".equals(parser.getName()) && mSurvey != null) {
						// Adding and then clearing the pair ends the option, so later titles go
						// back to the survey.
						mSurvey.selectList.add(mPair);
						mPair = null;
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
			return mSurvey;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
