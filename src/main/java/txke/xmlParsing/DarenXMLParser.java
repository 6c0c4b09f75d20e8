/*
 * Parses an expert listing XML stream into a DarenList whose page number comes from the list
 * element's page attribute. Each expert element becomes a Daren with user details and a
 * recommendation reason, and each specialInfo inside it becomes a Special holding text, image
 * links, sizes, counts, prices and action fields, gathered into a SpecialList. End tags add the
 * finished Special to the current SpecialList and, when an expert closes, hand that SpecialList to
 * the Daren and append the Daren to the result. Parse and read errors return null, and the stream
 * is closed in the finally block.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Daren;
import txke.entity.DarenList;
import txke.entity.Special;
import txke.entity.SpecialList;
import txke.tools.UiUtils;

public class DarenXMLParser {
	private DarenList mDarenList;
	private Daren mDaren;
	/**
	 * Specials of the current expert; created on the first specialInfo and reset when the expert
	 * closes, so each expert gets its own list.
	 */
	private SpecialList mSpecialList;
	/**
	 * Non-null from a specialInfo start tag until its end; the tags from id to actionStr are read
	 * only then, so a title or content elsewhere is ignored.
	 */
	private Special mSpecial;
	
	public DarenList getDarenList(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventCode = parser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("list".equals(parser.getName())) {
						// A second list element would replace the result and drop the experts
						// added before it.
						mDarenList = new DarenList();
						String page = parser.getAttributeValue(null, "page");
						mDarenList.page = UiUtils.str2int(page);
					} else if("expert".equals(parser.getName())) {
						mDaren = new Daren();
					} else if("username".equals(parser.getName())) {
						if(mDaren!=null) {
							String username = parser.nextText();
							mDaren.setUserName(username);
						}
					} else if("nickname".equals(parser.getName())) {
						if(mDaren!=null) {
							String nickname = parser.nextText();
							mDaren.setNickName(nickname);
						}
					} else if("avatarId".equals(parser.getName())) {
						if(mDaren!=null) {
							String avatarId = parser.nextText();
							String url = UiUtils.buildPicLink(avatarId, 1);
							mDaren.setAvatar(url);
						}
					} else if("city".equals(parser.getName())) {
						if(mDaren!=null) {
							String cityName = parser.nextText();
							mDaren.setCity(cityName);
						}
					} else if("reason".equals(parser.getName())) {
						if(mDaren!=null) {
							String reason = parser.nextText();
							mDaren.setRecReason(reason);
						}
					} else if("specialInfo".equals(parser.getName())) {
						if(mSpecialList == null) {
							mSpecialList = new SpecialList();
						}
						mSpecial = new Special();
					} else if("id".equals(parser.getName())) {
						if(mSpecial!=null) {
							String specialId = parser.nextText();
							mSpecial.setId(specialId);
						}
					} else if("title".equals(parser.getName())) {
						if(mSpecial!=null) {
							String title = parser.nextText();
							mSpecial.setTitle(title);
						}
					}  else if("content".equals(parser.getName())) {
						if(mSpecial!=null) {
							String content = parser.nextText();
							mSpecial.setContent(content);
						}
					} else if("imageId".equals(parser.getName())) {
						if(mSpecial!=null) {
							String imageId = parser.nextText();
							// An empty or missing image id leaves all four links unset; otherwise
							// the same id yields four links, one per code passed to buildPicLink.
							if(imageId!=null && imageId.length()>0) {
								mSpecial.setSmallImg(UiUtils.buildPicLink(imageId, 9));
								mSpecial.setMediumImg(UiUtils.buildPicLink(imageId, 10));
								mSpecial.setLargeImg(UiUtils.buildPicLink(imageId, 11));
								mSpecial.setOtherImg(UiUtils.buildPicLink(imageId, 12));
							}
						}
					} else if("width".equals(parser.getName())) {
						if(mSpecial!=null) {
							String width = parser.nextText();
							// Width and height are stored as the size of the small image.
							mSpecial.setSmallImgWidth(UiUtils.str2int(width));
						}
					} else if("height".equals(parser.getName())) {
						if(mSpecial!=null) {
							String height = parser.nextText();
							mSpecial.setSmallImgHeight(UiUtils.str2int(height));
						}
					} else if("tag".equals(parser.getName())) {
						if(mSpecial!=null) {
							String tag = parser.nextText();
							mSpecial.setTag(tag);
						}
					} else if("created".equals(parser.getName())) {
						if(mSpecial!=null) {
							String created = parser.nextText();
							// Times, counts and prices are converted from text by UiUtils helpers,
							// which decide the value for empty or malformed text.
							mSpecial.setCreated(UiUtils.str2long(created));
						}
					} else if("commentCnt".equals(parser.getName())) {
						if(mSpecial!=null) {
							String commentCnt = parser.nextText();
							mSpecial.setCommentCnt(UiUtils.str2int(commentCnt));
						}
					} else if("favorCnt".equals(parser.getName())) {
						if(mSpecial!=null) {
							String favorCnt = parser.nextText();
							mSpecial.setFavorCnt(UiUtils.str2int(favorCnt));
						}
					} else if("price".equals(parser.getName())) {
						if(mSpecial!=null) {
							String price = parser.nextText();
							mSpecial.setPrice(UiUtils.str2float(price));
						}
					} else if("price_discount".equals(parser.getName())) {
						if(mSpecial!=null) {
							String priceDiscount = parser.nextText();
							mSpecial.setPrice_discount(UiUtils.str2float(priceDiscount));
						}
					} else if("sale_volume".equals(parser.getName())) {
						if(mSpecial!=null) {
							String saleVolume = parser.nextText();
							mSpecial.setSale_volume(UiUtils.str2int(saleVolume));
						}
					} else if("detail_url".equals(parser.getName())) {
						if(mSpecial!=null) {
							String detailUrl = parser.nextText();
							mSpecial.setDetail_url(detailUrl);
						}
					} else if("actionType".equals(parser.getName())) {
						if(mSpecial!=null) {
							String actionType = parser.nextText();
							mSpecial.setActionType(actionType);
						}
					} else if("actionTime".equals(parser.getName())) {
						if(mSpecial!=null) {
							String actionTime = parser.nextText();
							mSpecial.setActionTime(UiUtils.str2long(actionTime));
						}
					} else if("actionStr".equals(parser.getName())) {
						if(mSpecial!=null) {
							String actionStr = parser.nextText();
							mSpecial.setActionStr(actionStr);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if("specialInfo".equals(parser.getName())) {
						if(mDaren != null) {
							// The special is kept only inside an expert; mSpecialList is non-null
							// here because the specialInfo start tag created it.
							if(mSpecial!=null)
								mSpecialList.specialList.add(mSpecial);
							mSpecial = null;
						}
					} else if("expert".equals(parser.getName())) {
						// An expert without any specialInfo hands a null list to its Daren;
						// clearing the field makes the next expert start a fresh list.
						mDaren.setSpecialList(mSpecialList);
						mSpecialList = null;
						// mDarenList and mDaren are used without null checks, so this end tag
						// expects an enclosing list and a matching expert start; a
						// NullPointerException is not among the caught types and would propagate
						// once the finally block has closed the stream.
						mDarenList.darenList.add(mDaren);
						mDaren = null;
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
		return mDarenList;
	}
}
