/*
 * Builds an EvaluationList from an XML evaluation feed by walking pull-parser events over the
 * stream. The three fields hold state between events: the list, the evaluation being filled, and
 * its optional geo block. Each leaf tag's text is sent to whichever of these objects is open, and
 * closing tags attach a finished object to its parent. A parse or read error gives null, and the
 * stream is closed in either case.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Evaluation;
import txke.entity.EvaluationList;
import txke.entity.GeoInfo;
import txke.tools.UiUtils;

public class EvaluationXMLParser {
	private EvaluationList mEvaluationList;
	private Evaluation mEvaluation;
	private GeoInfo mGeoInfo;
	
	/**
	 * Returns the filled list, or null after an XML or I/O error; the finally block closes the
	 * caller's stream on both paths, so it cannot be read again afterwards.
	 */
	public EvaluationList getEvaluationList(InputStream in){
		int eventCode;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(in, "UTF-8");
			// Right after setInput the event is START_DOCUMENT, so the first pass of the loop
			// creates the list that later tags fill.
			eventCode = pullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){	//don't reach the end
				switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						mEvaluationList = new EvaluationList();
						break;
					case XmlPullParser.START_TAG:
						if("list".equals(pullParser.getName())){
							// The total comes from the list's total attribute, not from counting
							// evaluations, so it can differ from the number of evaluations
							// actually added.
							int total = UiUtils.str2int(pullParser.getAttributeValue(null, "total"));
							mEvaluationList.totalNum = total;
						}else if("evaluation".equals(pullParser.getName())){
							mEvaluation = new Evaluation();
						}else if("id".equals(pullParser.getName()) && mEvaluation != null){
							String id = pullParser.nextText();
							mEvaluation.setId(id);
						}else if("score".equals(pullParser.getName()) && mEvaluation != null){
							int score = UiUtils.str2int(pullParser.nextText());
							mEvaluation.setScore(score);
						}else if("commentCnt".equals(pullParser.getName()) && mEvaluation != null){
							int comment = UiUtils.str2int(pullParser.nextText());
							mEvaluation.setCommentCnt(comment);
						}else if("content".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setContent(pullParser.nextText());
						}else if("imageId".equals(pullParser.getName()) && mEvaluation != null){
							String imageId = pullParser.nextText();
							String imgUrl = UiUtils.buildPicLink(imageId, 13);
							mEvaluation.setImgUrl(imgUrl);
						}else if("created".equals(pullParser.getName()) && mEvaluation != null){
							long create = UiUtils.str2long(pullParser.nextText());
							mEvaluation.setCreated(create);
						}else if("specialId".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setSpecialId(pullParser.nextText());
						}else if("specialTitle".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setSpeicalName(pullParser.nextText());
						}else if("username".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setUserName(pullParser.nextText());
						}else if("nickname".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setNickName(pullParser.nextText());
						}else if("avatarId".equals(pullParser.getName()) && mEvaluation != null){
							String imageId = pullParser.nextText();
							String imgUrl = UiUtils.buildPicLink(imageId, 1);
							mEvaluation.setAvatar(imgUrl);
						}else if("city".equals(pullParser.getName()) && mEvaluation != null){
							String city = pullParser.nextText();
							// The same city tag is routed by position: with
							// <evaluation><city>A</city><geoInfo><city>B</city></geoInfo></evaluation>,
							// A becomes the hometown and B the geo city.
							if(mGeoInfo != null){
								mGeoInfo.setCity(city);
							}else{
								//outside geoInfo the city is the user's hometown
								mEvaluation.setHometown(city);
							}
						}else if("geoInfo".equals(pullParser.getName()) && mEvaluation !=null){
							// A geo block is only opened inside an evaluation, so lat, lon,
							// version, platform and specific only take effect there.
							mGeoInfo = new GeoInfo();
						}else if("lat".equals(pullParser.getName()) && mGeoInfo != null){
							double lat = UiUtils.str2double(pullParser.nextText());
							mGeoInfo.setLatitude(lat);
						}else if("lon".equals(pullParser.getName()) && mGeoInfo != null){
							double lon = UiUtils.str2double(pullParser.nextText());
							mGeoInfo.setLongitude(lon);
						}else if("version".equals(pullParser.getName()) && mGeoInfo != null){
							mGeoInfo.setVersion(pullParser.nextText());
						}else if("platform".equals(pullParser.getName()) && mGeoInfo != null){
							mGeoInfo.setPlatform(pullParser.nextText());
						}else if("specific".equals(pullParser.getName()) && mGeoInfo != null){
							mGeoInfo.setLocation(pullParser.nextText());
						}
						break;
					// nextText leaves the parser on the leaf's end tag and the next() call below
					// steps past it, so this branch only ever sees container tags such as geoInfo
					// and evaluation.
					case XmlPullParser.END_TAG:
						if("geoInfo".equals(pullParser.getName()) && mEvaluation != null){
							mEvaluation.setGeoInfo(mGeoInfo);
							// Clearing the geo block here makes any later city tag in the same
							// evaluation count as the hometown again.
							mGeoInfo = null;
						}else if("evaluation".equals(pullParser.getName()) && mEvaluationList != null){
							if(mEvaluation != null){
								mEvaluationList.evaluationList.add(mEvaluation);
							}
							// Resetting to null means field tags between two evaluation elements
							// are ignored until the next evaluation opens.
							mEvaluation = null;
						}
						break;
				}
				eventCode = pullParser.next();
			}
			return mEvaluationList;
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
