/*
 * Turns an XML stream into a SpecialList by walking pull-parser events in one pass and filling one
 * Special per entry. An entry is opened by a "special" or "specialInfo" start tag. Its child tags
 * each set one field from their text, and a closing tag appends it to the list. Three fields carry
 * state between events: the list being built, the entry being filled, and whether that entry came
 * from "special", which decides which closing tag appends it. Any parse or read error yields null,
 * and the stream is closed either way.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Special;
import txke.entity.SpecialList;
import txke.tools.UiUtils;

/*
 * Function:专题Item的列表信息解析相关类型
 * 通过获取服务器给定的规范接口利用PullParser解析该xml文件。
 */
public class SpecialXMLParser {

	/**
	 * Entry currently being filled. It is null between entries, so child tags seen outside an
	 * entry are ignored.
	 */
	private Special mSpecial;
	private SpecialList mSpecialList;
	/**
	 * True while inside a "special" element, so the end tag of a nested "specialInfo" does not
	 * append the entry early.
	 */
	private boolean isHasAction = false;

	public SpecialXMLParser() {
		super();
	}

	/**
	 * Returns the list of every completed entry, or null when the XML is malformed or the stream
	 * fails mid-read.
	 */
	public SpecialList getSpecialList(InputStream inputStream) {
		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();

			// Cleared on each call so that a flag left set by an earlier call cannot suppress
			// appends in this one.
			isHasAction = false;
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The pull parser reports START_DOCUMENT first, so the list exists before any
					// "list" or entry tag needs it.
					mSpecialList = new SpecialList();

					break;
				case XmlPullParser.START_TAG:

					if ("list".equals(parser.getName())) {
						// Timestamp and page come from attributes of the "list" tag, not from
						// child text, and UiUtils converts them to numbers.
						long ts = UiUtils.str2long(parser.getAttributeValue(
								null, "ts"));
						mSpecialList.setTs(ts);
						// 记录请求成功后返回的page数据
						int page = UiUtils.str2int(parser.getAttributeValue(
								null, "page"));
						mSpecialList.page = page;

					} else if ("special".equals(parser.getName())) {
						mSpecial = new Special();
						isHasAction = true;
					} else if ("specialInfo".equals(parser.getName())) {
						// A "specialInfo" reuses an entry already opened by an enclosing "special"
						// and only creates one when it stands alone.
						if (mSpecial == null) {
							mSpecial = new Special();
						}
					} else if ("id".equals(parser.getName())) {
						if (mSpecial != null) {
							// nextText reads the element's text and leaves the parser on that
							// element's end tag, so the following next() moves past the child.
							String id = parser.nextText();
							mSpecial.setId(id);
						}
					} else if ("title".equals(parser.getName())) {
						if (mSpecial != null) {
							String title = parser.nextText();
							mSpecial.setTitle(title);
						}
					} else if ("content".equals(parser.getName())) {
						if (mSpecial != null) {
							String content = parser.nextText();
							mSpecial.setContent(content);
						}
					} else if ("imageId".equals(parser.getName())) {
						if (mSpecial != null) {
							String imageId = parser.nextText();
							// An empty or absent image id leaves all four image links unset
							// instead of building links from nothing.
							if (imageId != null && imageId.length() > 0) {
								// Each link is built from the same id with a different size code
								// passed to UiUtils.buildPicLink.
								mSpecial.setSmallImg(UiUtils.buildPicLink(
										imageId, 9));
								mSpecial.setMediumImg(UiUtils.buildPicLink(
										imageId, 10));
								mSpecial.setLargeImg(UiUtils.buildPicLink(
										imageId, 11));
								mSpecial.setOtherImg(UiUtils.buildPicLink(
										imageId, 12));
							}
						}
					} else if ("width".equals(parser.getName())) {
						if (mSpecial != null) {
							int width = UiUtils.str2int(parser.nextText());
							mSpecial.setSmallImgWidth(width);
						}
					} else if ("height".equals(parser.getName())) {
						if (mSpecial != null) {
							int height = UiUtils.str2int(parser.nextText());
							mSpecial.setSmallImgHeight(height);
						}
					} else if ("tag".equals(parser.getName())) {
						if (mSpecial != null) {
							String tag = parser.nextText();
							mSpecial.setTag(tag);
						}
					} else if ("created".equals(parser.getName())) {
						if (mSpecial != null) {
							long created = UiUtils.str2long(parser.nextText());
							mSpecial.setCreated(created);
						}
					} else if ("commentCnt".equals(parser.getName())) {
						if (mSpecial != null) {
							int cnt = UiUtils.str2int(parser.nextText());
							mSpecial.setCommentCnt(cnt);
						}
					} else if ("favorCnt".equals(parser.getName())) {
						if (mSpecial != null) {
							int cnt = UiUtils.str2int(parser.nextText());
							mSpecial.setFavorCnt(cnt);
						}
					} else if ("price".equals(parser.getName())) {
						if (mSpecial != null) {
							float price = UiUtils.str2float(parser.nextText());
							mSpecial.setPrice(price);
						}
					} else if ("price_discount".equals(parser.getName())) {
						if (mSpecial != null) {
							float price = UiUtils.str2float(parser.nextText());
							mSpecial.setPrice_discount(price);
						}
					} else if ("sale_volume".equals(parser.getName())) {
						if (mSpecial != null) {
							int volume = UiUtils.str2int(parser.nextText());
							mSpecial.setSale_volume(volume);
						}
					} else if ("detail_url".equals(parser.getName())) {
						if (mSpecial != null) {
							mSpecial.setDetail_url(parser.nextText());
						}
					} else if ("actionType".equals(parser.getName())) {
						if (mSpecial != null) {
							mSpecial.setActionType(parser.nextText());
						}
					} else if ("actionTime".equals(parser.getName())) {
						if (mSpecial != null) {
							long time = UiUtils.str2long(parser.nextText());
							mSpecial.setActionTime(time);
						}
					} else if ("actionStr".equals(parser.getName())) {
						if (mSpecial != null) {
							mSpecial.setActionStr(parser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if ("specialInfo".equals(parser.getName())
							&& mSpecialList != null) {
						// Example: for special>specialInfo>id the flag is true here, so the entry
						// stays open and is added once, at the closing "special" tag. A standalone
						// specialInfo is added here instead.
						if (!isHasAction) {
							if (mSpecial != null) {
								mSpecialList.specialList.add(mSpecial);
							}
							mSpecial = null;
						}

					} else if ("special".equals(parser.getName())
							&& mSpecialList != null) {
						if (mSpecial != null) {
							mSpecialList.specialList.add(mSpecial);
						}
						// Reset so the next standalone specialInfo is appended at its own end tag.
						isHasAction = false;
						mSpecial = null;
					}

					break;
				default:
					break;
				}
				event = parser.next();
			}
			return mSpecialList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on error, so the caller never has to close the stream.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
