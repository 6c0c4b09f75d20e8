/*
 * Turns user XML into User objects, either a single user or a paged UserList. Both methods walk
 * the document with an Android pull parser, start a fresh User on each userInfo or user start tag
 * and copy the text of known child tags into it. Credit and complete become ints and avatarId
 * becomes a picture link. getUserInfo keeps only the last user seen, while getUserInfolist appends
 * each user when its element closes and records the list tag's page attribute. The objects under
 * construction sit in fields shared by both methods; errors return null, and the stream is closed
 * on every path.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.User;
import txke.entity.UserList;
import txke.tools.UiUtils;

/**
 * 解析用户数据:单个用户或用户列表。
 *
 */
public class UserInfoXmlParser {
    /**
     * Current user being filled; child tags apply only while it is non-null, and getUserInfolist
     * resets it to null after each closed user element.
     */
    private User mUser;
    /**
     * Result of getUserInfolist, recreated at the start of each document that method parses.
     */
    private UserList mUserList;

    /**
     * Only start tags are handled, so a document with several user elements returns the last one:
     * for two user elements the second new User replaces the first, and no fields carry over from
     * it.
     */
    public User getUserInfo(InputStream inputStream) {
        Log.e("User", "read xml....");
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Both element names start a user and are treated alike.
                        if ("userInfo".equals(xmlPullParser.getName())
                                || "user".equals(xmlPullParser.getName())) {
                            mUser = new User();
                        } else if ("username".equals(xmlPullParser.getName())
                                && mUser != null) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call at the loop's bottom moves on to the
                            // following element.
                            mUser.setUsername(xmlPullParser.nextText());
                        } else if ("nickname".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setNickname(xmlPullParser.nextText());
                        } else if ("mobile".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setMobile(xmlPullParser.nextText());
                        } else if ("gender".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setGender(xmlPullParser.nextText());
                        } else if ("birthday".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setBirthday(xmlPullParser.nextText());
                        } else if ("city".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setCity(xmlPullParser.nextText());
                        } else if ("credit".equals(xmlPullParser.getName())
                                && mUser != null) {
                            // Credit and complete go through UiUtils.str2int; every other field
                            // except the avatar is stored as the raw text.
                            mUser.setCredit(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("email".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setEmail(xmlPullParser.nextText());
                        } else if ("note".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setNote(xmlPullParser.nextText());
                        } else if ("password".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setPassword(xmlPullParser.nextText());
                        } else if ("id".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setId(xmlPullParser.nextText());
                        } else if ("score".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setScore(xmlPullParser.nextText());
                        } else if ("level".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setLevel(xmlPullParser.nextText());
                        } else if ("faith".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setFaith(xmlPullParser.nextText());
                        } else if ("complete".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setComplete(
                                    UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("lianghao".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setLianghao(xmlPullParser.nextText());
                        } else if ("city".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setCity(xmlPullParser.nextText());
                        } else if ("avatarId".equals(xmlPullParser.getName())
                                && mUser != null) {
                            // The avatar id text is turned into a link by UiUtils.buildPicLink
                            // with 1 as its second argument, and only that link is stored.
                            String picUrl = xmlPullParser.nextText();
                            String avatar = UiUtils.buildPicLink(picUrl, 1);
                            mUser.setAvatar(avatar);
                        } else if ("regdate".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setRegdate(xmlPullParser.nextText());
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document or read failure returns null rather than the partly filled
            // user.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on both error paths, so the caller's stream is closed here in
            // each case.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null only when no userInfo or user tag was seen and the field was already null before
        // the call.
        return mUser;
    }

    /**
     * Builds a UserList from a list element holding user elements; for example a list with
     * page="2" and two user children gives page 2 and two users in document order.
     */
    public UserList getUserInfolist(InputStream inputStream) {
        Log.e("User", "read xml....");
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // A pull parser reports START_DOCUMENT first after setInput, so a new list
                    // exists before any list or user tag is handled.
                    case XmlPullParser.START_DOCUMENT:
                        mUserList = new UserList();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("list".equals(xmlPullParser.getName())) {
                            // The page attribute is looked up by name with no namespace and parsed
                            // with UiUtils.str2int.
                            int page = UiUtils.str2int(xmlPullParser.getAttributeValue(null, "page"));
                            mUserList.page =  page;
                        } else if ("userInfo".equals(xmlPullParser.getName())
                                || "user".equals(xmlPullParser.getName())) {
                            // A new start tag replaces any user whose end tag was not reached, so
                            // that user never enters the list.
                            mUser = new User();
                        } else if ("username".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setUsername(xmlPullParser.nextText());
                        } else if ("nickname".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setNickname(xmlPullParser.nextText());
                        } else if ("mobile".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setMobile(xmlPullParser.nextText());
                        } else if ("gender".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setGender(xmlPullParser.nextText());
                        } else if ("birthday".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setBirthday(xmlPullParser.nextText());
                        } else if ("city".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setCity(xmlPullParser.nextText());
                        } else if ("credit".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setCredit(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("email".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setEmail(xmlPullParser.nextText());
                        } else if ("note".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setNote(xmlPullParser.nextText());
                        } else if ("password".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setPassword(xmlPullParser.nextText());
                        } else if ("id".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setId(xmlPullParser.nextText());
                        } else if ("score".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setScore(xmlPullParser.nextText());
                        } else if ("level".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setLevel(xmlPullParser.nextText());
                        } else if ("faith".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setFaith(xmlPullParser.nextText());
                        } else if ("complete".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setComplete(
                                    UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("lianghao".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setLianghao(xmlPullParser.nextText());
                        } else if ("city".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setCity(xmlPullParser.nextText());
                        } else if ("avatarId".equals(xmlPullParser.getName())
                                && mUser != null) {
                            String picUrl = xmlPullParser.nextText();
                            String avatar = UiUtils.buildPicLink(picUrl, 1);
                            mUser.setAvatar(avatar);
                        } else if ("regdate".equals(xmlPullParser.getName())
                                && mUser != null) {
                            mUser.setRegdate(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the closing userInfo or user tag commits the user; the end tags of
                        // known child tags are consumed by nextText and never arrive here.
                        if (("userInfo".equals(xmlPullParser.getName())
                                || "user".equals(xmlPullParser.getName()))
                                && mUser != null) {
                            mUserList.userList.add(mUser);
                            // Clearing the field makes child tags outside any user element ignored
                            // until the next user starts.
                            mUser = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // As in getUserInfo, a parse or read failure returns null rather than the partly built
            // list.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Holds every user whose element closed before the document ended, in document order.
        return mUserList;
    }
}
