/*
 * Builds a TopicList from an XML stream. The page number and list title come from attributes of
 * the "list" tag, and each "item" element becomes one Topic. Child tags of an item set its fields
 * from their text. The closing "item" tag appends the topic and clears it, so tags outside an item
 * change nothing. On malformed XML or a read error it returns null, and the stream is closed in
 * every case.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Topic;
import txke.entity.TopicList;
import txke.tools.UiUtils;

/**
 * Function:话题Item的列表信息解析相关类型
 */

public class TopicXMLParser {

	private Topic mTopic;
	private TopicList mTopicList;

	public TopicXMLParser() {
		super();
	}

	public TopicList getTopicList(InputStream inputStream) {

		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event reported, so the list exists before the
					// "list" tag writes page and title into it.
					mTopicList = new TopicList();
					break;
				case XmlPullParser.START_TAG:

					if ("list".equals(parser.getName())) {
						int page = UiUtils.str2int(parser.getAttributeValue(
								null, "page"));
						mTopicList.page = page;

						// This title is an attribute of the list. The "title" child tag handled
						// below belongs to an item instead.
						String title = parser.getAttributeValue(null, "title");
						mTopicList.setTitle(title);

					} else if ("item".equals(parser.getName())) {
						mTopic = new Topic();
					} else if ("title".equals(parser.getName())) {
						if (mTopic != null) {
							String title = parser.nextText();
							mTopic.setTitle(title);
						}

					} else if ("content".equals(parser.getName())) {
						if (mTopic != null) {
							mTopic.setContent(parser.nextText());
						}
					} else if ("id".equals(parser.getName())) {
						if (mTopic != null) {
							mTopic.setId(parser.nextText());
						}
					} else if ("imageId".equals(parser.getName())) {
						if (mTopic != null) {
							// The image id text is turned into a link by UiUtils.buildPicLink with
							// size code 0.
							String imgUrl = UiUtils.buildPicLink(parser.nextText(),
									0);
							mTopic.setImgUrl(imgUrl);
						}
					} else if ("recTitle".equals(parser.getName())) {
						if (mTopic != null) {
							mTopic.setRecTitle(parser.nextText());
						}
					} else if ("startTime".equals(parser.getName())) {
						if (mTopic != null) {
							// Times and the recommended flag are converted from text by UiUtils
							// rather than parsed here.
							long startTime = UiUtils.str2long(parser
									.nextText());
						    mTopic.setStartTime(startTime);
						}

					} else if ("endTime".equals(parser.getName())) {
						if (mTopic != null) {
							long endTime = UiUtils.str2long(parser.nextText());
							mTopic.setEndTime(endTime);
						}
					} else if ("isReced".equals(parser.getName())) {
						if (mTopic != null) {
							int isReced = UiUtils
									.str2int(parser.nextText());
							mTopic.setIsReced(isReced);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName()) && mTopic != null) {
						mTopicList.topicList.add(mTopic);
						// Clearing the topic after adding it stops a stray child tag between items
						// from overwriting the last topic.
						mTopic = null;
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
			return mTopicList;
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
