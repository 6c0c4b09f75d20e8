/*
 * Parses a comment feed XML stream into Comment objects, one per commentItem inside a list
 * element. Child text sets the comment's id, names, times, content and avatar link, while a nested
 * geoInfo element is built as a separate GeoInfo and attached to the comment when it closes. The
 * isTarget flag, raised by an adminReply start tag and cleared by its end tag, sends created and
 * content to the reply fields instead of the comment's own. Errors while parsing or reading make
 * it return null, and the stream is closed in the finally block.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Comment;
import txke.entity.GeoInfo;
import txke.tools.UiUtils;

public class CommentXMLParser {
	private ArrayList<Comment> mCommentList;
	private Comment mComment;
	/**
	 * Location being built; non-null only from a geoInfo start tag inside a comment until its end
	 * tag, which also decides where a city value goes.
	 */
	private GeoInfo mGeoInfo;
	private boolean isTarget = false; // 分不同用户标签，使用回复过的评论中有前后两个 <created> <content>标签
		
	public ArrayList<Comment> getCommentList(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			
			int eventCode = parser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("list".equals(parser.getName())) {
						mCommentList = new ArrayList<Comment>();
					} else if("commentItem".equals(parser.getName())) {
						mComment = new Comment();
					} else if("id".equals(parser.getName())) {
						if(mComment!=null) {
							String id = parser.nextText();
							mComment.setId(id);
						}
					} else if("username".equals(parser.getName())) {
						if(mComment!=null) {
							String username = parser.nextText();
							mComment.setUserName(username);
						}
					} else if("nickname".equals(parser.getName())) {
						if(mComment!=null) {
							String nickname = parser.nextText();
							mComment.setNickName(nickname);
						}
					} else if("created".equals(parser.getName())) {
						if(mComment!=null) {
							// Example: for
							// <commentItem><created>100</created><adminReply><created>200</created></adminReply></commentItem>
							// the first value goes to created from the text 100, then, with
							// isTarget true, the second goes to replyCreated from the text 200.
							long created = UiUtils.str2long(parser.nextText());
							if(isTarget) {
								mComment.setReplyCreated(created);
							} else {
								mComment.setCreated(created);
							}
						}
					} else if("content".equals(parser.getName())) {
						if(mComment!=null) {
							String content = parser.nextText();
							if(isTarget) {
								mComment.setReplyContent(content);
							} else {
								mComment.setContent(content);
							}
						}
					} else if("adminReply".equals(parser.getName())) {
						// Only raised inside a comment, so an adminReply outside any commentItem
						// does not redirect later created or content values.
						if(mComment!=null) {
							isTarget = true;
						}
					} else if("avatarId".equals(parser.getName())) {
						if(mComment!=null) {
							String avatarId = parser.nextText();
							String url = UiUtils.buildPicLink(avatarId, 1);
							mComment.setAvatar(url);
						}
					} else if("city".equals(parser.getName())) {
						if(mComment!=null) {
							// A city inside geoInfo belongs to the location; a city directly under
							// the comment is stored on the comment itself.
							String city = parser.nextText();
							if(mGeoInfo!=null) {
								mGeoInfo.setCity(city);
							} else {
								mComment.setCity(city);
							}
						}
					} else if("geoInfo".equals(parser.getName())) {
						if(mComment!=null) {
							mGeoInfo = new GeoInfo();
						}
					} else if("lat".equals(parser.getName())) {
						// The location fields check only mGeoInfo, which is created only while a
						// comment is open.
						if(mGeoInfo!=null) {
							double lat = UiUtils.str2double(parser.nextText());
							mGeoInfo.setLatitude(lat);
						}
					} else if("lon".equals(parser.getName())) {
						if(mGeoInfo!=null) {
							double lon = UiUtils.str2double(parser.nextText());
							mGeoInfo.setLongitude(lon);
						}
					} else if("specific".equals(parser.getName())) {
						if(mGeoInfo!=null) {
							String specific = parser.nextText();
							mGeoInfo.setLocation(specific);
						}
					} else if("version".equals(parser.getName())) {
						if(mGeoInfo!=null) {
							String version = parser.nextText();
							mGeoInfo.setVersion(version);
						}
					} else if("platform".equals(parser.getName())) {
						if(mGeoInfo!=null) {
							String platform = parser.nextText();
							mGeoInfo.setPlatform(platform);
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					if("geoInfo".equals(parser.getName())) {
						if(mComment!=null) {
							// Attaching and then clearing the location means a city tag after this
							// point goes to the comment again.
							mComment.setGeoInfo(mGeoInfo);
							mGeoInfo = null;
						}
					} else if("adminReply".equals(parser.getName())) {
						if(mComment!=null) {
							isTarget = false;
						}
					} else if("commentItem".equals(parser.getName())) {
						// Comments outside a list are not collected.
						if(mCommentList != null) {
							if(mComment!=null)
								mCommentList.add(mComment);
							mComment=null;
						}
					}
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
		}  finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mCommentList;
	}
}
