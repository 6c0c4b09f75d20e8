/*
 * Reads an ad XML stream with a pull parser and groups the ads into lists, one per position. Each
 * item element opens a TxkeAdList whose position comes from its first attribute. Each ad element
 * inside it becomes a TxkeAd filled from its id, img, url and content children, and closing tags
 * attach finished objects upward. The objects under construction live in instance fields that
 * calls on one instance share. Parse or read errors yield null, and the stream is closed on every
 * path.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.TxkeAd;
import txke.entity.TxkeAdList;
import txke.tools.UiUtils;

public class TxkeAdXmlParser {
    private ArrayList<TxkeAd> tadList;
    private TxkeAd tad;
    private ArrayList<TxkeAdList> tadlists;
    private TxkeAdList tads;

    public ArrayList<TxkeAdList> getTAd(InputStream inputStream) {
        Log.e("TAd", "read xml....");
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equals(xmlPullParser.getName())) {
                            tads = new TxkeAdList();
                            tadList = new ArrayList<>();
                            // Attribute index 0 is read, so the position must be the item's first
                            // attribute; the fresh ad list replaces any unfinished one.
                            tads.setAdPos(UiUtils.str2int(xmlPullParser.getAttributeValue(0)));
                        } else if ("ad".equals(xmlPullParser.getName())) {
                            tad = new TxkeAd();
                        } else if ("id".equals(xmlPullParser.getName()) && tad != null) {
                            tad.setId(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("img".equals(xmlPullParser.getName()) && tad != null) {
                            tad.setADPic(UiUtils.buildPicLink(xmlPullParser.nextText(), 0));
                        } else if ("url".equals(xmlPullParser.getName()) && tad != null) {
                            tad.setLink(xmlPullParser.nextText());
                        } else if ("content".equals(xmlPullParser.getName()) && tad != null) {
                            tad.setContent(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        tadlists = new ArrayList<>();// 给tadlists实例化
                        break;
                    case XmlPullParser.END_TAG:
                        // An ad closed outside any item has no tadList, so it is not kept and tad
                        // stays set until the next ad start replaces it.
                        if ("ad".equals(xmlPullParser.getName()) && tad != null && tadList != null) {
                            tadList.add(tad);
                            tad = null;
                        } else if ("item".equals(xmlPullParser.getName()) && tads != null) {
                            tads.setAds(tadList);
                            tadlists.add(tads);
                            tadList = null;
                            tads = null;
                        } else if ("adlist".equals(xmlPullParser.getName()) && tads != null) {
                            tadlists.add(tads);
                            tads = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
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
        return tadlists;
    }

}
