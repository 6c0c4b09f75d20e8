/*
 * Builds a TraderList from an XML stream, one Trader per "element" tag, with the page number read
 * from an attribute of the "list" tag. Child tags of an element set its id, title, resource url,
 * resource and intro from their text. The first non-empty "pic_url" fills all four image fields. A
 * closing "element" tag appends the trader once the list exists. The method returns null if no
 * "list" tag was seen or parsing fails, and the stream is always closed.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Trader;
import txke.entity.TraderList;
import txke.tools.UiUtils;

/*
 * Function:专题Item的列表信息解析相关类型
 * 通过获取服务器给定的规范接口利用PullParser解析该xml文件。
 */
public class TraderXMLParser {

	private Trader mTrader;
	private TraderList mTraderList;
	/**
	 * Marks that the current trader already has its image, so later pic_url tags in the same
	 * element are skipped.
	 */
	private boolean isHasSetImg = false;

	public TraderXMLParser() {
		super();
	}

	public TraderList getTraderList(InputStream inputStream) {
		// Cleared per call so that a list from an earlier call is not returned for a stream
		// lacking a "list" tag.
		mTraderList = null;
		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:

					if ("list".equals(parser.getName())) {
						mTraderList = new TraderList();
						// 记录请求成功后返回的page数据
						int page = UiUtils.str2int(parser.getAttributeValue(
								null, "page"));
						mTraderList.page = page;
					} else if ("element".equals(parser.getName())) {
						mTrader = new Trader();
						// Reset per element so each trader can take its own first picture.
						isHasSetImg = false;
					} else if ("specialId".equals(parser.getName())) {
						if (mTrader != null) {
							String id = parser.nextText();
							mTrader.setId(id);
						}
					} else if ("title".equals(parser.getName())) {
						if (mTrader != null) {
							String title = parser.nextText();
							mTrader.setTitle(title);
						}
					} else if ("url".equals(parser.getName())) {
						if (mTrader != null) {
							String url = parser.nextText();
							mTrader.setResourceUrl(url);
						}
					} else if ("pic_url".equals(parser.getName())) {
						if (mTrader != null) {
							String imageId = parser.nextText();
							// 只取第一张图片
							if (imageId != null && imageId.length() > 0
									&& !isHasSetImg) {
								isHasSetImg = true;
								// The single url is stored unchanged for every size. No
								// size-specific links are built here, unlike the other parsers.
								mTrader.setSmallImg(imageId);
								mTrader.setMediumImg(imageId);
								mTrader.setLargeImg(imageId);
								mTrader.setOtherImg(imageId);
							}
						}
					} else if ("resource".equals(parser.getName())) {
						if (mTrader != null) {
							String resource = parser.nextText();
							mTrader.setResource(resource);
						}
					} else if ("intro".equals(parser.getName())) {
						if (mTrader != null) {
							String intro = parser.nextText();
							mTrader.setIntro(intro);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// A trader whose element ends before any "list" tag has opened the list is not
					// added.
					if ("element".equals(parser.getName()) && mTraderList != null && mTrader != null) {
							mTraderList.traderList.add(mTrader);
					}

					break;
				default:
					break;
				}
				event = parser.next();
			}
			return mTraderList;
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
