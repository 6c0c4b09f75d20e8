/*
 * Builds a TuanList from an XML stream, one Tuan per "group" element. Each group can hold a list
 * of TuanShop built from its "shops" element. Three nested levels are tracked in fields: the
 * current group, the shop list under construction, and the current shop. End tags close them in
 * the order shop, shops, group, and each finished object is handed up one level. Child tags fill
 * whichever object is open, and "city" is shared by shops and groups. Malformed XML or a read
 * error gives null, and the stream is closed in every case.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Tuan;
import txke.entity.TuanList;
import txke.entity.TuanShop;
import txke.tools.UiUtils;

/**
 * Function:团购Item的列表信息解析相关类型
 * 通过获取服务器给定的规范接口利用PullParser解析该xml文件。
 */

public class TuanXMLParser {

	private Tuan mTuan;
	private TuanList mTuanList;
	private TuanShop mShop;
	/**
	 * Holds the shops gathered for the current group until the "shops" end tag attaches them.
	 */
	private ArrayList<TuanShop> mShopList;

	public TuanXMLParser() {
		super();
	}

	public TuanList getTuanList(InputStream inputStream) {
		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the list is ready before the "list"
					// tag sets its page.
					mTuanList = new TuanList();
					break;
				case XmlPullParser.START_TAG:

					if ("list".equals(parser.getName())) {
						// 记录请求成功后返回的page数据
						int page = UiUtils.str2int(parser.getAttributeValue(
								null, "page"));
						mTuanList.page = page;
					} else if ("group".equals(parser.getName())) {
						mTuan = new Tuan();
					} else if ("site".equals(parser.getName())) {
						if (mTuan != null) {
							mTuan.setSite(parser.nextText());
						}
					} else if ("site_url".equals(parser.getName())) {
						if (mTuan != null) {
							mTuan.setSiteUrl(parser.nextText());
						}
					}  else if ("city".equals(parser.getName())) {
						// The text is read before checking which object is open, so the parser
						// moves past the city element even when neither is open.
						String city = parser.nextText();
						// An open shop takes precedence. A city inside "shop" belongs to the shop,
						// and one directly under the group belongs to the group.
						if (mShop != null) {
							mShop.setCity(city);
						} else if (mTuan != null) {
							mTuan.setCity(city);
						}
					} else if ("title".equals(parser.getName())) {
						if (mTuan != null) {
							mTuan.setTitle(parser.nextText());
						}
					} else if ("tip".equals(parser.getName())) {
						if (mTuan != null) {
							mTuan.setTip(parser.nextText());
						}
					} else if ("imageId".equals(parser.getName())) {
						if (mTuan != null) {
							String id = 	parser.nextText();
							// The same id yields two links: size code 14 is stored as the image
							// url and size code 15 as the detail image url.
							String imgUrl = UiUtils.buildPicLink(id,
									14);
							mTuan.setImgUrl(imgUrl);
							String imgLargUrl = UiUtils.buildPicLink(id,
									15);
							mTuan.setImgDetailUrl(imgLargUrl);
						}
					} else if ("url".equals(parser.getName())) {
						if (mTuan != null) {
							mTuan.setDetailUrl(parser.nextText());
						}
					} else if ("startTime".equals(parser.getName())) {
						if (mTuan != null) {
							long startTime = UiUtils.str2long(parser
									.nextText());
						    mTuan.setStartTime(startTime);
						}

					} else if ("endTime".equals(parser.getName())) {
						if (mTuan != null) {
							long endTime = UiUtils.str2long(parser.nextText());
							mTuan.setEndTime(endTime);
						}
					} else if ("value".equals(parser.getName())) {
						if (mTuan != null) {
							float value = UiUtils
									.str2float(parser.nextText());
							mTuan.setValue(value);
						}
					}  else if ("price".equals(parser.getName())) {
						if (mTuan != null) {
							float price = UiUtils
									.str2float(parser.nextText());
							mTuan.setPrice(price);
						}
					} else if ("rebate".equals(parser.getName())) {
						if (mTuan != null) {
							float discount = UiUtils
									.str2float(parser.nextText());
							mTuan.setRebate(discount);
						}
					} else if ("bought".equals(parser.getName())) {
						if (mTuan != null) {
							int bought = UiUtils
									.str2int(parser.nextText());
							mTuan.setBought(bought);	
						}
					} else if ("shops".equals(parser.getName())) {
							// A new list is made per "shops" element, so each group gets its own
							// shops.
							mShopList = new ArrayList<TuanShop>();
					} else if ("shop".equals(parser.getName())) {
							mShop = new TuanShop();
					} else if ("shop_name".equals(parser.getName())) {
						if (mShop != null) {
							mShop.setName(parser.nextText());
						}
					} else if ("shop_address".equals(parser.getName())) {
						if (mShop != null) {
							mShop.setAddress(parser.nextText());
						}
				     } else if ("shop_phone".equals(parser.getName())) {
						if (mShop != null) {
							mShop.setPhone(parser.nextText());
						}
					} else if ("remarks".equals(parser.getName())) {
						if (mShop != null) {
							mShop.setRemark(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("shop".equals(parser.getName())&& mShopList != null) {
						mShopList.add(mShop);
						// Clearing the shop makes any later "city" tag in the same group go to the
						// group again.
						mShop = null;
					} else if ("shops".equals(parser.getName()) && mTuan != null) {
						// The list object is handed to the group and the field cleared, so the
						// next group's shops start in a fresh list.
						mTuan.setShopList(mShopList);
						mShopList = null;  
					} 
					
					 else if ("group".equals(parser.getName()) && mTuanList != null) {
						mTuanList.tuanList.add(mTuan);
						// The group is cleared after being added, so child tags between groups are
						// ignored.
						mTuan = null;
					}

					break;
				default:
					break;
				}
				event = parser.next();
			}
			return mTuanList;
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
