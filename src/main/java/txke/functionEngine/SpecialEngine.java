/*
 * Fetches special, topic, tuan, evaluation, comment, brand and user data over HTTP, keeps the
 * results in public fields, and tells registered screen handlers when they change. Public request
 * methods build a URL or body and pass it to HttpEngine together with a MSG_ command and mHandler.
 * The reply reaches mHandler with that command as msg.what, and difGetData parses the XML, merges
 * it into the matching field, sometimes caches the raw bytes under the files directory, then pings
 * observers by id. The init methods read those caches first and post INIT_ codes, which mHandler
 * turns into the same MSG_ pings. Screens must call setObserver before a reply lands, or they miss
 * its ping.
 */
package txke.functionEngine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.entity.BrandSort;
import txke.entity.Comment;
import txke.entity.DarenList;
import txke.entity.Evaluation;
import txke.entity.EvaluationList;
import txke.entity.NameValuePair;
import txke.entity.Product;
import txke.entity.ShopList;
import txke.entity.SpecialDiscount;
import txke.entity.SpecialGroup;
import txke.entity.SpecialList;
import txke.entity.Survey;
import txke.entity.TopicList;
import txke.entity.TraderList;
import txke.entity.TuanList;
import txke.entity.TxkeAdList;
import txke.entity.User;
import txke.entity.UserList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.xmlParsing.AreaXMLParser;
import txke.xmlParsing.BrandXMLParser;
import txke.xmlParsing.CommentXMLParser;
import txke.xmlParsing.DarenXMLParser;
import txke.xmlParsing.EvaluationXMLParser;
import txke.xmlParsing.ProductXMLParser;
import txke.xmlParsing.ShopXMLParser;
import txke.xmlParsing.SpecialDiscountXMLParser;
import txke.xmlParsing.SpecialGroupXMLParser;
import txke.xmlParsing.SpecialXMLParser;
import txke.xmlParsing.SurveyXMLParser;
import txke.xmlParsing.TopicXMLParser;
import txke.xmlParsing.TraderXMLParser;
import txke.xmlParsing.TuanXMLParser;
import txke.xmlParsing.UserInfoXmlParser;

public class SpecialEngine {
	
	/**
	 * Keys under which screens register a Handler in mObserverList. difGetData looks each key up
	 * and sends that handler the MSG_ code of the reply. One key can receive several codes:
	 * SPECIALDETAILHANDLER gets MSG_GUESSLIKE, MSG_USERLIKE, MSG_ADDFAVOR and MSG_RECTRADER, and
	 * HOMEPAGEHANDLER gets topic, tuan, survey and product pings.
	 */
	public static final String HOMEPAGEHANDLER="homepageact";
	public static final String SPECIALRECHANDLER="speicalrecact";
	public static final String AREALISTHANDLER="arealistact";
	public static final String SPECIALDETAILHANDLER="specialdetailact";
	public static final String USERLIKEHANDLER="userlikeact";
	public static final String EVADETAILHANDLER="evadetailact";
	public static final String EVALISTHANDLER="evalisthandler";
	public static final String COMMENTLISTHANDLER="commentlistact";
	public static final String SPECIALLISTHANDLER="speciallist";
	public static final String COMMENTPULISHHANDLER="commentpulish";
	public static final String EVAPUBLISHHANDLER="evaluationpublishact";
	public static final String GUESSLIKESPECIALHANDLER="guesslikespecial";
	public static final String USERCENTERHANDLER="usercenter";
	public static final String USERINFOHANDLER="userinfo";
	public static final String TOPICLISTHANDLER="topiclistact";
	public static final String TUANLISTHANDLER="tuanlistact";
	public static final String SPECIALSORTLISTHANDLER="specialsortlist";
	public static final String SPECIALRANKHANDLER="specialrank";
	public static final String SEASONRECHANDLER="seasonrec";
	public static final String FAVORLISTHANDLER="favorlist";
	public static final String DARENRECHANDLER="darenrec";
		
	public static final String BRANDLISTHANDLER="brandlist";
	public static final String TOPICDETAILHANDLER="topicdetail";
	public static final String SPECIALGROUP="specialgroup";
	public static final String SPECIALDISCOUNT="specialdiscount";
	public static final String USERINFOEDITHANDLER="userinfoedit";
	public static final String SHOPRECHANDLER="shoprec";
	public static final String TRADERLISTHANDLER="traderlistact";
	public static final String USEREVALUATIONLISTHANDLER="userevaluationlist";
	public static final String PERSONALCENTERHANDLER="personalcenter";
	
	public static final String SPECIALSEARCHHANDLER="specialsearch";
	
	/**
	 * Each MSG_ code has two roles. It is the command handed to HttpEngine, which comes back as
	 * msg.what on mHandler, and it is also the what sent to observers once the reply is merged. A
	 * what that matches no case in difGetData is silently dropped.
	 */
	public static final int MSG_HOMESPECIAL=2000;
	public static final int MSG_REGION=2001;
	public static final int MSG_SEARCHSPECIAL=2002;
	public static final int MSG_GUESSLIKE=2003;
	public static final int MSG_USERLIKE=2004;
	public static final int MSG_ADDFAVOR=2006;
	/**
	 * Each NEW code is exactly one less than its NEXT code (2007/2008, 2009/2010, 2011/2012).
	 * downEvaluation adds one to turn a refresh command into a next-page command, so these pairs
	 * must keep their spacing if they are ever renumbered.
	 */
	public static final int MSG_GETGOODEVANEW=2007;
	public static final int MSG_GETGOODEVANEXT=2008;
	public static final int MSG_GETBADEVANEW=2009;
	public static final int MSG_GETBADEVANEXT=2010;
	public static final int MSG_GETMIDDLENEW=2011;
	public static final int MSG_GETMIDDLENEXT=2012;
	public static final int MSG_SUBMITEVALUATION=2013;
	public static final int MSG_GETOTEREVASPECIAL=2014;
	public static final int MSG_SUBMITCOMMENT=2015;
	/**
	 * getCommentList increments MSG_GETCOMMENTNEW for the next-page case, so MSG_GETCOMMENTNEXT
	 * must remain MSG_GETCOMMENTNEW + 1.
	 */
	public static final int MSG_GETCOMMENTNEW=2016;
	public static final int MSG_GETCOMMENTNEXT=2017;
	public static final int MSG_RECTRADER=2018;
	public static final int MSG_GETSPECIALGROUP=2019;
	/**
	 * getUserEvaluationList and getUserFavSpecialList choose these codes by name, not by adding
	 * one, so the gap before 2030 does not matter to them.
	 */
	public static final int MSG_GETUSEREVALISTNEW=2022;
	public static final int MSG_GETUSEREVALISTNEXT=2023;
	public static final int MSG_GETUSERFAVSPECIALNEW=2024;
	public static final int MSG_GETUSERRFAVSPECIALNEXT=2025;
	
	
	public static final int MSG_GETUSERINFO=2030;
	public static final int MSG_EDITUSERINFO=2031;
	public static final int MSG_UPLOADAVATAR=2032;
	public static final int MSG_GETTOPIC=2033;
	public static final int MSG_GETTUAN=2034;
	public static final int MSG_GETTOPICSPECIAL=2035;
	public static final int MSG_GETSURVEY=2036;
	public static final int MSG_SUBMITSURVEY=2037;
	/**
	 * In downEvaluation the all-types branch relies on MSG_GETEVANEXT being MSG_GETEVANEW + 1,
	 * just like the good, bad and middle pairs above.
	 */
	public static final int MSG_GETEVANEW=2039;
	public static final int MSG_GETEVANEXT=2040;
	public static final int MSG_GETPRODUCT=2041;
	
	public static final int MSG_GETSPECIALDAYRANK=2042;//获取日排行
	public static final int MSG_GETSPECIALWEEKRANK=2043;//获取周排行
	public static final int MSG_GETSPECIALMONTHRANK=2044;//获取月排行
	public static final int MSG_GETSPECIALRANK=2045;//获取综合排行
	public static final int MSG_GETTOPICFROMURL=2046;//根据活动URL请求活动数据列表
	
	public static final int MSG_GETEXPERTCURREC=2047;//达人当前推荐
	public static final int MSG_GETEXPERTPREVIOUS=2048;//达人往期推荐
	public static final int MSG_GETSHOPREC=2049;//获取宝贝掌柜推荐
	public static final int MSG_GETSHOPSORT=2050;//获取宝贝捉归分类
	public static final int MSG_GETSEASONREC=2051;//获取当季推荐
	public static final int MSG_GETBRANDLIST=2052;//获取品牌列表
	public static final int MSG_SEARCHBRAND=2053;//搜索品牌
	public static final int MSG_SPECIALDISCOUNT=2054;//特价
	
		
	/**
	 * Default page size sent as onePage.
	 */
	public static final int ONEPAGE=10;
	/**
	 * The INIT_ codes never go to HttpEngine. The init methods post them to mHandler after a cache
	 * file is read, and mHandler only forwards the matching MSG_ code to the screen, so cached
	 * data is drawn before any download finishes.
	 */
	public static final int INIT_HOMESPECIAL=1000;
	public static final int INIT_REGION=1001;
	public static final int INIT_SPECIALGROUP=1002;
	public static final int INIT_HOMETOPIC=1004;
	public static final int INIT_HOMETUAN=1005;
	public static final int INIT_SURVEY=1006;
	public static final int INIT_PRODUCT=1007;
	/**
	 * The unit is seconds, matching ts and System.currentTimeMillis()/1000 in initHomeSpecial. A
	 * home list whose ts is 601 or more seconds in the past is downloaded again.
	 */
	public static final int TSOUTTIME=10*60;//十分钟时间
	
	/**
	 * Holds one Handler per id, and a second setObserver for the same id replaces the first. It is
	 * read only inside mHandler's callbacks, which run on mHandler's thread.
	 */
	private HashMap<String,Handler> mObserverList;
	/**
	 * Used for the files directory, for the config shared preferences, and as the request context
	 * in methods that take no Context argument.
	 */
	private Context mContext;
	public ArrayList<TxkeAdList> mADList;
	/**
	 * Every list field from here on is created once in the constructor. This class changes them in
	 * place only, through clear, reset, addAll and addAll(0, …), and never reassigns them, so a
	 * screen may keep a reference across refreshes.
	 */
	public TopicList mHomeTopicList;
	public TopicList mTopicList;
	/**
	 * Unlike the list fields, this one is replaced by every survey parse. It stays null until
	 * initSurvey or a MSG_GETSURVEY reply parses a survey.
	 */
	public Survey mSurvey;
	public ArrayList<Product> mProductList;
	public TuanList mHomeTuanList;
	public SpecialList mHomeSpecialList;
	public ArrayList<NameValuePair> mRegionList;
	public SpecialList mSearchList;
	public SpecialList mGuessLikeList;
	public UserList mUserLikeList;
	/**
	 * Holds all evaluations, matching type "all" in downEvaluation. The three lists below match
	 * type 1 (good), type 3 (middle) and type 2 (bad).
	 */
	public EvaluationList mEvaList;
	public EvaluationList mEvaGoodList;//好评
	public EvaluationList mEvaordinaryList;//中评
	public EvaluationList mEvaBadList;//差评
	public SpecialList mEvaOtherSpecial;
	/**
	 * Comments for whichever evaId getCommentList asked about last. This class empties it only
	 * when a refresh returns 10 or more comments.
	 */
	public ArrayList<Comment> mCommentList;
	public TraderList mTraderList;
	public ArrayList<SpecialGroup> mSpecialGroupList;
	public EvaluationList mUserEvaList;
	public SpecialList mUserFavSpecialList;
	/**
	 * Filled by MSG_GETTOPICSPECIAL replies. The topic detail and season rec screens both read it.
	 */
	public SpecialList mTopicSpeicalList;
	/**
	 * This class only appends to the day, week and month rank lists. Nothing here clears them,
	 * whatever page a reply reports.
	 */
	public SpecialList mDayRankSpecialList;
	public SpecialList mWeekRankSpecialList;
	public SpecialList mMonthRankSpecialList;
	public SpecialList mRankList;
	public DarenList mCurDarenList;
	public DarenList mPreviousDarenList;
	public ShopList mRecShopList;
	/**
	 * Filled by a MSG_GETSHOPSORT reply, which is parsed with AreaXMLParser into name/value pairs.
	 */
	public ArrayList<NameValuePair> mShopSortList;
	public TopicList mSeasonRecList;
	/**
	 * The flag is static and is set when a discount request is sent, so it reflects the most
	 * recent downSpecialDiscount call; the discount screen reads it to pick the list it shows.
	 */
	public static boolean isSpecialSearch=false;//是否属于特价搜索
	public ArrayList<BrandSort> mBrandList;
	public ArrayList<BrandSort> mSearchBrandList;
	/**
	 * downSpecialDiscount clears one of these two lists. The MSG_SPECIALDISCOUNT case then appends
	 * to one of them, chosen by whether the request URL carried a search key.
	 */
	public List<SpecialDiscount> mSpecialDiscountList;
	public List<SpecialDiscount> mDiscountSearchList;//搜索得到的  区分得到的种类
		
	
	
	/***
	 * 添加当前Activity的观察
	 * @param id Id
	 * @param handler handler
	 */
	public void setObserver(String id,Handler handler){
		// A null or empty id, or a null handler, is ignored, and any earlier registration under
		// that id stays in place.
		if(id!=null&&id.length()>=1&&handler!=null){
			mObserverList.put(id, handler);
		}
	}
	
	/***
	 * 取消Activity的观察
	 * @param id Id
	 */
	public void removeObserver(String id){
		// Drops whatever handler is registered under id. An id that is not registered is a no-op.
		if(mObserverList!=null&&id!=null){
			mObserverList.remove(id);
		}
	}
	
	/***
	 * 取消Activity的观察，仅当该id下仍是这个handler时
	 * @param id Id
	 * @param handler handler
	 */
	public void removeObserver(String id,Handler handler){
		if(mObserverList!=null&&id!=null){
			// Map.remove(key, value) removes the entry only while id still maps to this exact
			// handler. A handler registered later under the same id, such as one from a newer
			// instance of the same screen, therefore stays registered.
			mObserverList.remove(id, handler);
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates the engine. That thread must have a Looper. HTTP replies, INIT_ posts and difGetData
	 * are all handled on it.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			// INIT_ codes only forward the matching MSG_ code, because the data is already in the
			// public fields. Every other what is treated as an HTTP reply and goes to difGetData.
			switch(msg.what){
			case INIT_HOMESPECIAL://初始化特卖首页数据
				Handler tHandler=mObserverList.get(SPECIALRECHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_HOMESPECIAL);
				}
				break;
			case INIT_REGION://初始化地区
				// A cached region list pings both the area list screen and the special group
				// screen, just as a live MSG_REGION reply does.
				Handler tHandler1=mObserverList.get(AREALISTHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_REGION);
				}
				Handler tHandler17=mObserverList.get(SPECIALGROUP);
				if(tHandler17!=null){
					tHandler17.sendEmptyMessage(MSG_REGION);
				}
				
				break;
			case INIT_SPECIALGROUP://初始化特卖分组
				Handler tHandler18=mObserverList.get(SPECIALGROUP);
				if(tHandler18!=null){
					tHandler18.sendEmptyMessage(MSG_GETSPECIALGROUP);
				}
				break;
			// The next four INIT_ codes all go to HOMEPAGEHANDLER. The what each one forwards
			// tells the home screen which of its sections to redraw.
			case INIT_HOMETOPIC://首页模板活动
				Handler tHandler3=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler3!=null){
					tHandler3.sendEmptyMessage(MSG_GETTOPIC);
				}
				break;
			case INIT_HOMETUAN://首页团购
				Handler tHandler4=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler4!=null){
					tHandler4.sendEmptyMessage(MSG_GETTUAN);
				}
				break;
			// Posted by initSurvey only when the cached survey has at least one entry in
			// selectList.
			case INIT_SURVEY:
				Handler tHandler5=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler5!=null){
					tHandler5.sendEmptyMessage(MSG_GETSURVEY);
				}
				break;
			case INIT_PRODUCT:
				Handler tHandler6=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler6!=null){
					tHandler6.sendEmptyMessage(MSG_GETPRODUCT);
				}
				break;	
			
			default:
				difGetData(msg);
				break;
			}
		}
	};
	
	
	/**
	 * mSurvey and mADList are not created here and start as null. Every other field that a
	 * difGetData case merges into exists before the first reply arrives, so those cases never meet
	 * a null list.
	 */
	public SpecialEngine(Context context) {
		mContext = context;
		mObserverList = new HashMap<String, Handler>();
		mHomeTopicList = new TopicList();
		mTopicList = new TopicList();
		mProductList = new ArrayList<Product>();
		mHomeTuanList = new TuanList();
		mHomeSpecialList = new SpecialList();
		mRegionList = new ArrayList<NameValuePair>();
		mSearchList = new SpecialList();
		mGuessLikeList = new SpecialList();
		mUserLikeList = new UserList();
		mEvaList = new EvaluationList();
		mEvaGoodList = new EvaluationList();
		mEvaordinaryList = new EvaluationList();
		mEvaBadList = new EvaluationList();
		mEvaOtherSpecial = new SpecialList();
		mCommentList = new ArrayList<Comment>();
		mTraderList = new TraderList();
		mSpecialGroupList = new ArrayList<SpecialGroup>();
		mUserEvaList = new EvaluationList();
		mUserFavSpecialList = new SpecialList();
		mTopicSpeicalList = new SpecialList();
		mDayRankSpecialList = new SpecialList();
		mWeekRankSpecialList = new SpecialList();
		mMonthRankSpecialList = new SpecialList();
		mRankList = new SpecialList();
		mCurDarenList = new DarenList();
		mPreviousDarenList = new DarenList();
		mRecShopList = new ShopList();
		mShopSortList = new ArrayList<NameValuePair>();
		mSeasonRecList = new TopicList();
		mBrandList = new ArrayList<BrandSort>();
		mSearchBrandList = new ArrayList<BrandSort>();
		mSpecialDiscountList = new ArrayList<SpecialDiscount>();
		mDiscountSearchList = new ArrayList<SpecialDiscount>();
	}
	
	
	/***
	 * 处理请求返回的数据，msg.what为请求的命令
	 * @param msg msg
	 */
	private void difGetData(Message msg){
		switch(msg.what){
		case MSG_HOMESPECIAL:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[])((Object[])msg.obj)[1];
				SpecialList temList=null;
				// A body must be longer than one byte to be parsed. Otherwise temList stays null
				// and the screen is told there is no data.
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// An empty or unparsable reply leaves mHomeSpecialList as it was, so a failed
				// refresh keeps showing the old items.
				if(temList!=null&&temList.specialList.size()>0){
					// Only a non-empty first page overwrites homespecial.dat, which
					// initHomeSpecial reads on the next start, and clears the list. Later pages
					// are appended in memory only.
					if(temList.page==1){
						String filepath=mContext.getFilesDir()+"/data/homespecial.dat";
						FileEngine.writebytes(filepath, response);
						mHomeSpecialList.specialList.clear();
					}
					// The reply's ts is stored even for later pages. initHomeSpecial compares it
					// with the current time in seconds to decide whether the list is stale.
					mHomeSpecialList.setTs(temList.getTs());
					mHomeSpecialList.page=temList.page;
					mHomeSpecialList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(SPECIALRECHANDLER);
				if(tHandler!=null){
					Message actMsg=Message.obtain();
					actMsg.what=MSG_HOMESPECIAL;
					// arg1 = 1 means no items arrived. Message.obtain starts arg1 at 0, so a page
					// that had items leaves it 0.
					if(temList==null||temList.specialList.size()<1){
						actMsg.arg1=1;//没有数据
					}
					tHandler.sendMessage(actMsg);
				}
				
			}
			// The error path uses the same arg1 = 1 signal, so the screen cannot tell an empty
			// page from a failed request.
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALRECHANDLER);
				if(tHandler!=null){
					Message actMsg=Message.obtain();
					actMsg.what=MSG_HOMESPECIAL;
					actMsg.arg1=1;
					tHandler.sendMessage(actMsg);
				}
			}
			break;
		case MSG_REGION:
			if(msg.getData().getBoolean("done")){
				byte[] recResponse=(byte[])((Object[])msg.obj)[1];
				ArrayList<NameValuePair> temList=null;
				if(recResponse!=null&&recResponse.length>0){
					InputStream inStream=new ByteArrayInputStream(recResponse);
					temList=new AreaXMLParser().getAreaList(inStream);
				}
				// Only a reply that parses to at least one area replaces mRegionList and rewrites
				// region.dat. That rewrite is what makes the file fresh again for
				// FileEngine.isOutDate in initRegion.
				if(temList!=null&&temList.size()>0){
					FileEngine.writebytes(mContext.getFilesDir()+"/data/region.dat", recResponse);
					mRegionList.clear();
					mRegionList.addAll(temList);
				}
				Handler tHandler=mObserverList.get(AREALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_REGION);
				}
				// The special group screen is pinged as well, because it also reads mRegionList.
				Handler tHandler1=mObserverList.get(SPECIALGROUP);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_REGION);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(AREALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_REGION);
				}
				Handler tHandler1=mObserverList.get(SPECIALGROUP);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_REGION);
				}
			}
			break;
		case MSG_SEARCHSPECIAL://搜索数据
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[])((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// Unlike the other paged cases, page 1 resets mSearchList even when the reply has
				// no items. A search with no hits therefore clears the earlier results.
				if(temList!=null&&temList.page==1){
					mSearchList.reset();
				}
				if(temList!=null&&temList.specialList.size()>0){
					mSearchList.setTs(temList.getTs());
					mSearchList.page=temList.page;
					mSearchList.specialList.addAll(temList.specialList);
				}
				// Both search screens are pinged. Each one reads mSearchList, which searchSpecial
				// and downSpecialFromUrl fill through this same case.
				Handler tHandler=mObserverList.get(SPECIALSEARCHHANDLER);//搜索
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SEARCHSPECIAL);
				}
				Handler tHandler1=mObserverList.get(SPECIALLISTHANDLER);//更多数据显示
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_SEARCHSPECIAL);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SEARCHSPECIAL);
				}
				Handler tHandler1=mObserverList.get(SPECIALSEARCHHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_SEARCHSPECIAL);
				}
			}
			break;
		case MSG_GUESSLIKE://猜你喜欢
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[])((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// A non-empty page 1 clears mGuessLikeList before appending, and any other page is
				// appended after the current items. An empty page leaves the list and its page
				// number unchanged.
				if(temList!=null&&temList.specialList.size()>0){
					if(temList.page==1){
						mGuessLikeList.specialList.clear();
					}
					mGuessLikeList.page=temList.page;
					mGuessLikeList.specialList.addAll(temList.specialList);
				}
				// The guess-like list feeds both the detail screen and the full guess-like screen,
				// so both are pinged on success and on error.
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GUESSLIKE);
				}
				Handler tHandler1=mObserverList.get(GUESSLIKESPECIALHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GUESSLIKE);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GUESSLIKE);
				}
				Handler tHandler1=mObserverList.get(GUESSLIKESPECIALHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GUESSLIKE);
				}
			}
			break;
		case MSG_USERLIKE:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[])((Object[])msg.obj)[1];
				UserList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new UserInfoXmlParser().getUserInfolist(is);
				}
				// Uses the same page-1 clearing rule as the guess-like list, but on userList,
				// which UserInfoXmlParser builds from the reply.
				if(temList!=null&&temList.userList.size()>0){
					if(temList.page==1){
						mUserLikeList.userList.clear();
					}
					mUserLikeList.page=temList.page;
					mUserLikeList.userList.addAll(temList.userList);
				}
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_USERLIKE);
				}
				Handler tHandler1=mObserverList.get(USERLIKEHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_USERLIKE);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_USERLIKE);
				}
				Handler tHandler1=mObserverList.get(USERLIKEHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_USERLIKE);
				}
			}
			break;
		case MSG_ADDFAVOR://添加收藏
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[])((Object[])msg.obj)[1];
				// Only a non-empty body pings the detail screen. The case has no "wrongurl"
				// branch, so on an empty body or an error the screen gets no ping at all.
				if(response!=null&&response.length>0){
					Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
					if(tHandler!=null){
						tHandler.sendEmptyMessage(MSG_ADDFAVOR);
					}
				}
			}
			break;
		case MSG_GETGOODEVANEW://获取好评
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				// A refresh is sent with maxId set to the newest id. A reply of fewer than 10
				// items is put in front of the list, and 10 or more replace it. Example: with ids
				// 30..21 held, a reply of 33, 32, 31 gives 33..21, which is 13 items. A reply of
				// 10 items drops the old ten.
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaGoodList.totalNum=temList.totalNum;
					if(temList.evaluationList.size()<10){
						mEvaGoodList.evaluationList.addAll(0, temList.evaluationList);
					}else{
						mEvaGoodList.evaluationList.clear();
						mEvaGoodList.evaluationList.addAll(temList.evaluationList);
					}
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETGOODEVANEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETGOODEVANEW);
				}
			}
			break;
		case MSG_GETGOODEVANEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				// A next page, requested with minId set to the oldest id, is appended after the
				// last item, and totalNum is refreshed from the reply.
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaGoodList.totalNum=temList.totalNum;
					mEvaGoodList.evaluationList.addAll(temList.evaluationList);
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETGOODEVANEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETGOODEVANEXT);
				}
			}
			break;
		case MSG_GETBADEVANEW://获取差评
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				// Bad evaluations follow the same rule as good ones: fewer than 10 new items are
				// prepended, and 10 or more replace mEvaBadList.
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaBadList.totalNum=temList.totalNum;
					if(temList.evaluationList.size()<10){
						mEvaBadList.evaluationList.addAll(0, temList.evaluationList);
					}else{
						mEvaBadList.evaluationList.clear();
						mEvaBadList.evaluationList.addAll(temList.evaluationList);
					}
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBADEVANEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBADEVANEW);
				}
			}
			break;
		case MSG_GETBADEVANEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				// Appends the next page of bad evaluations. Like the good list, an empty page
				// leaves the list and totalNum unchanged.
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaBadList.totalNum=temList.totalNum;
					mEvaBadList.evaluationList.addAll(temList.evaluationList);
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBADEVANEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBADEVANEXT);
				}
			}
			break;
		case MSG_GETMIDDLENEW://获取中评
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				// Middle evaluations use the same prepend-or-replace rule with the same threshold
				// of 10.
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaordinaryList.totalNum=temList.totalNum;
					if(temList.evaluationList.size()<10){
						mEvaordinaryList.evaluationList.addAll(0, temList.evaluationList);
					}else{
						mEvaordinaryList.evaluationList.clear();
						mEvaordinaryList.evaluationList.addAll(temList.evaluationList);
					}
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETMIDDLENEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETMIDDLENEW);
				}
			}
			break;
		case MSG_GETMIDDLENEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				if(temList!=null&&temList.evaluationList.size()>0){
					mEvaordinaryList.totalNum=temList.totalNum;
					mEvaordinaryList.evaluationList.addAll(temList.evaluationList);
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETMIDDLENEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETMIDDLENEXT);
				}
			}
			break;
			
		case MSG_SUBMITEVALUATION:
			// Only a "done" reply pings the publish screen, and the body is not read. The case has
			// no error branch.
			if(msg.getData().getBoolean("done")){
				Handler tHandler=mObserverList.get(EVAPUBLISHHANDLER);//评论
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SUBMITEVALUATION);
				}
			}
			break;
		
		case MSG_GETOTEREVASPECIAL://其它人评论的特卖
			// Other specials evaluated by the same user. A non-empty page 1 clears the list, later
			// pages append. There is no "wrongurl" branch, so an error sends no ping.
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				if(temList!=null&&temList.specialList.size()>0){
					if(temList.page==1){
						mEvaOtherSpecial.specialList.clear();
					}
					mEvaOtherSpecial.page=temList.page;
					mEvaOtherSpecial.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(EVADETAILHANDLER);//评论详情
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETOTEREVASPECIAL);
				}
				Handler tHandler1=mObserverList.get(GUESSLIKESPECIALHANDLER);//用户评论其他特卖
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETOTEREVASPECIAL);
				}
			}
			break;
			
		case MSG_SUBMITCOMMENT:
			if(msg.getData().getBoolean("done")){
				Handler tHandler=mObserverList.get(COMMENTPULISHHANDLER);//评论
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SUBMITCOMMENT);
				}
			}
			break;
		case MSG_GETCOMMENTNEW:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<Comment> temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new CommentXMLParser().getCommentList(is);
				}
				if(temList!=null&&temList.size()>0){
					// Comments use the same threshold as evaluations. Fewer than 10 newer comments
					// are prepended, and 10 or more replace mCommentList.
					if(temList.size()<10){
						mCommentList.addAll(0, temList);
					}else{
						mCommentList.clear();
						mCommentList.addAll(temList);
					}
				}
				Handler tHandler=mObserverList.get(COMMENTLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETCOMMENTNEW);
				}
				// The evaluation detail screen is pinged for refreshes only. Next-page replies
				// below reach only the comment list screen.
				Handler tHandler1=mObserverList.get(EVADETAILHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETCOMMENTNEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(COMMENTLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETCOMMENTNEW);
				}
				Handler tHandler1=mObserverList.get(EVADETAILHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETCOMMENTNEW);
				}
			}
			break;
		case MSG_GETCOMMENTNEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<Comment> temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new CommentXMLParser().getCommentList(is);
				}
				if(temList!=null&&temList.size()>0){
					mCommentList.addAll(temList);
				}
				Handler tHandler=mObserverList.get(COMMENTLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETCOMMENTNEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(COMMENTLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETCOMMENTNEXT);
				}
			}
			break;
			
		case MSG_RECTRADER:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				TraderList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new TraderXMLParser().getTraderList(is);
				}
				// Trader pages follow the usual rule: a non-empty page 1 clears traderList, and
				// later pages append.
				if(temList!=null&&temList.traderList.size()>0){
					if(temList.page==1){
						mTraderList.traderList.clear();
					}
					mTraderList.page=temList.page;
					mTraderList.traderList.addAll(temList.traderList);
				}
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_RECTRADER);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_RECTRADER);
				}
			}
			break;
		case MSG_GETSPECIALGROUP:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					ArrayList<SpecialGroup> temList=new SpecialGroupXMLParser().getSpecialGroupList(is);
					// Only a non-empty group list rewrites specialgroup.dat and replaces
					// mSpecialGroupList, so a bad reply keeps the cached groups.
					if(temList!=null&&temList.size()>0){
						String filepath=mContext.getFilesDir()+"/data/specialgroup.dat";
						FileEngine.writebytes(filepath,response);
						mSpecialGroupList.clear();
						mSpecialGroupList.addAll(temList);
					}
				}
				Handler tHandler=mObserverList.get(SPECIALGROUP);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALGROUP);
				}
				Handler tHandler1=mObserverList.get(SPECIALSORTLISTHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETSPECIALGROUP);
				}
			}
			// On error only the special group screen is pinged. The sort list screen, which is
			// pinged on success, gets no ping here.
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALGROUP);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALGROUP);
				}
			}
			break;
		case MSG_GETUSEREVALISTNEW:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				if(temList!=null&&temList.evaluationList.size()>0){
					mUserEvaList.totalNum = temList.totalNum;
					// User evaluations use the same rule: fewer than 10 newer items are prepended,
					// 10 or more replace the list, and totalNum is taken from the reply.
					if(temList.evaluationList.size()<10){
						mUserEvaList.evaluationList.addAll(0, temList.evaluationList);
					}else{
						mUserEvaList.evaluationList.clear();
						mUserEvaList.evaluationList.addAll(temList.evaluationList);
					}
				}
				Handler tHandler=mObserverList.get(USEREVALUATIONLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSEREVALISTNEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(USEREVALUATIONLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSEREVALISTNEW);
				}
			}
			break;
		case MSG_GETUSEREVALISTNEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				EvaluationList temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new EvaluationXMLParser().getEvaluationList(is);
				}
				if(temList!=null&&temList.evaluationList.size()>0){
					// A next page is appended, but totalNum is not touched here, unlike in the
					// refresh case.
					mUserEvaList.evaluationList.addAll(temList.evaluationList);
				}
				Handler tHandler=mObserverList.get(USEREVALUATIONLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSEREVALISTNEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(USEREVALUATIONLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSEREVALISTNEXT);
				}
			}
			break;
		case MSG_GETUSERFAVSPECIALNEW:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				if(temList!=null&&temList.specialList.size()>0){
					
					// Favourites use the same threshold of 10, but no totalNum or page is copied
					// from the reply.
					if(temList.specialList.size()<10){
						mUserFavSpecialList.specialList.addAll(0, temList.specialList);
					}else{
						mUserFavSpecialList.specialList.clear();
						mUserFavSpecialList.specialList.addAll(temList.specialList);
					}
				}
				Handler tHandler=mObserverList.get(FAVORLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSERFAVSPECIALNEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(FAVORLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSERFAVSPECIALNEW);
				}
			}
			break;
		case MSG_GETUSERRFAVSPECIALNEXT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				if(temList!=null&&temList.specialList.size()>0){
					mUserFavSpecialList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(FAVORLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSERRFAVSPECIALNEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(FAVORLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSERRFAVSPECIALNEXT);
				}
			}
			break;
			
		
		case MSG_GETUSERINFO:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				// userinfo stays null when the body is empty or unparsable, and it is still sent
				// as msg.obj, so both screens must handle a null User.
				User userinfo=null;
				if(response!=null&&response.length>0){
					InputStream inStream=new ByteArrayInputStream(response);
					userinfo=new UserInfoXmlParser().getUserInfo(inStream);	
				}
				Handler tHandler=mObserverList.get(USERCENTERHANDLER);
				if(tHandler!=null){
					Message sendMsg=Message.obtain();
					sendMsg.what=MSG_GETUSERINFO;
					sendMsg.obj=userinfo;
					tHandler.sendMessage(sendMsg);
				}
				tHandler=mObserverList.get(USERINFOHANDLER);
				if(tHandler!=null){
					tHandler.obtainMessage(MSG_GETUSERINFO, userinfo).sendToTarget();
				}
			}
			// On error only the user center screen is pinged, with no obj. The user info screen
			// gets nothing.
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(USERCENTERHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETUSERINFO);
				}
			}
			break;
		case MSG_EDITUSERINFO:
			if(msg.getData().getBoolean("done")){
				User userinfo=null;
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				if(response!=null){
					InputStream istream=new ByteArrayInputStream(response);
					userinfo=new UserInfoXmlParser().getUserInfo(istream);
					// For a parsed reply, the text from the first "<user>" up to the first
					// "</user>" is cut out, the closing tag is added back, and the result is
					// written to userinfo.dat. Example:
					// "<r><user><nickname>a</nickname></user></r>" stores
					// "<user><nickname>a</nickname></user>". new String(response) decodes with the
					// platform default charset.
					if(userinfo!=null){
						String strinfo=new String(response);
						int startpos=strinfo.indexOf("<user>");
						int endpos=strinfo.indexOf("</user>");
						// If either tag is missing or out of order, nothing is written, but the
						// parsed User still goes to the edit screen.
						if(startpos>=0&&endpos>startpos){
							strinfo=strinfo.substring(startpos, endpos);
							strinfo+="</user>";
							String filepath=mContext.getFilesDir()+"/userinfo.dat";
							FileEngine.write(filepath, strinfo, false);
						}
					}
				}
				// The edit screen gets the User, or null when parsing failed, under
				// MSG_EDITUSERINFO. An avatar upload reaches the same screen with
				// MSG_UPLOADAVATAR.
				Handler tHandler=mObserverList.get(USERINFOEDITHANDLER);//用户信息修改
				if(tHandler!=null){
					Message sendMsg=Message.obtain();
					sendMsg.what=MSG_EDITUSERINFO;
					sendMsg.obj=userinfo;
					tHandler.sendMessage(sendMsg);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(USERINFOEDITHANDLER);//用户信息修改
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_EDITUSERINFO);
				}
			}
			break;
		case MSG_UPLOADAVATAR:
			// An avatar reply is handled exactly like an edit reply. The user XML is cut out and
			// saved to userinfo.dat, and the User is sent on, differing only in the what.
			if(msg.getData().getBoolean("done")){
				User userinfo=null;
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				if(response!=null){
					InputStream istream=new ByteArrayInputStream(response);
					userinfo=new UserInfoXmlParser().getUserInfo(istream);
					if(userinfo!=null){
						String strinfo=new String(response);
						int startpos=strinfo.indexOf("<user>");
						int endpos=strinfo.indexOf("</user>");
						if(startpos>=0&&endpos>startpos){
							strinfo=strinfo.substring(startpos, endpos);
							strinfo+="</user>";
							String filepath=mContext.getFilesDir()+"/userinfo.dat";
							FileEngine.write(filepath, strinfo, false);
						}
					}
				}
				Handler tHandler=mObserverList.get(USERINFOEDITHANDLER);//用户信息修改
				if(tHandler!=null){
					Message sendMsg=Message.obtain();
					sendMsg.what=MSG_UPLOADAVATAR;
					sendMsg.obj=userinfo;
					tHandler.sendMessage(sendMsg);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(USERINFOEDITHANDLER);//用户信息修改
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_UPLOADAVATAR);
				}
			}
			break;
		case MSG_GETTOPIC:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				TopicList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new TopicXMLParser().getTopicList(is);
				}
				// A non-empty page 1 rewrites hometopic.dat for initHomeTopic and clears the home
				// list. The title is copied from every non-empty page.
				if(temList!=null&&temList.topicList.size()>0){
					if(temList.page==1){
						String filepath=mContext.getFilesDir()+"/data/hometopic.dat";
						FileEngine.writebytes(filepath, response);
						mHomeTopicList.topicList.clear();
					}
					mHomeTopicList.page=temList.page;
					mHomeTopicList.setTitle(temList.getTitle());
					mHomeTopicList.topicList.addAll(temList.topicList);
				}
				// The home screen and the topic list screen share mHomeTopicList, so both are
				// pinged on success and on error.
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTOPIC);
				}
				Handler tHandler1=mObserverList.get(TOPICLISTHANDLER);//列表活动
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPIC);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTOPIC);
				}
				Handler tHandler1=mObserverList.get(TOPICLISTHANDLER);//列表活动
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPIC);
				}
			}
			break;
		case MSG_GETTUAN:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				TuanList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new TuanXMLParser().getTuanList(is);
				}
				// A non-empty page 1 rewrites hometuan.dat, which initHomeTuan reads and checks
				// for age, and clears the list before appending.
				if(temList!=null&&temList.tuanList.size()>0){
					if(temList.page==1){
						String filepath=mContext.getFilesDir()+"/data/hometuan.dat";
						FileEngine.writebytes(filepath, response);
						mHomeTuanList.tuanList.clear();
					}
					mHomeTuanList.page=temList.page;
					mHomeTuanList.tuanList.addAll(temList.tuanList);
				}
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);//首页
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTUAN);
				}
				Handler tHandler1=mObserverList.get(TUANLISTHANDLER);//列表
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTUAN);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTUAN);
				}
				Handler tHandler1=mObserverList.get(TUANLISTHANDLER);//列表
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTUAN);
				}
			}
			break;
		case MSG_GETTOPICSPECIAL:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// Topic specials use the usual page-1 clear. Both the topic detail and the season
				// rec screens read mTopicSpeicalList.
				if(temList!=null&&temList.specialList.size()>0){
					if(temList.page==1){
						mTopicSpeicalList.specialList.clear();
					}
					mTopicSpeicalList.page=temList.page;
					mTopicSpeicalList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(TOPICDETAILHANDLER);//活动详情
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTOPICSPECIAL);
				}
				Handler tHandler1=mObserverList.get(SEASONRECHANDLER);//当季推荐详情
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPICSPECIAL);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(TOPICDETAILHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETTOPICSPECIAL);
				}
				Handler tHandler1=mObserverList.get(SEASONRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPICSPECIAL);
				}
			}
			break;
		case MSG_GETSURVEY:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[]) msg.obj)[1];
				// An empty body leaves the earlier mSurvey in place. Otherwise the parse result
				// replaces it, even when that result is null.
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					mSurvey=new SurveyXMLParser().getSurvey(is);
				}
				// Only a survey with at least one choice is cached and pinged. There is no error
				// branch, so failures send the home screen nothing.
				if(mSurvey!=null&&mSurvey.selectList.size()>0){
					FileEngine.writebytes(mContext.getFilesDir()+"/data/survey.dat", response);
					Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);//首页
					if(tHandler!=null){
						tHandler.sendEmptyMessage(MSG_GETSURVEY);
					}
				}
			}
			break;
		case MSG_SUBMITSURVEY:
			if(msg.getData().getBoolean("done")){
				// Setting config "survey" to true makes initSurvey skip both the cache and the
				// download from now on. commit writes the preference synchronously on this thread,
				// before the cache file is deleted and the home screen is pinged.
				SharedPreferences mConfig=mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=mConfig.edit();
				editor.putBoolean("survey", true);
				editor.commit();
				String filepath=mContext.getFilesDir()+"/data/survey.dat";
				FileEngine.delete(filepath);//清除调查问卷的文件
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);//首页
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SUBMITSURVEY);
				}
			}
			break;
		case MSG_GETPRODUCT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<Product> temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new ProductXMLParser().getProductList(is);
				}
				// Products are not paged. A non-empty reply replaces mProductList whole and
				// rewrites product.dat.
				if(temList!=null&&temList.size()>0){
					mProductList.clear();
					mProductList.addAll(temList);
					String filepath=mContext.getFilesDir()+"/data/product.dat";
					FileEngine.writebytes(filepath, response);
				}
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETPRODUCT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(HOMEPAGEHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETPRODUCT);
				}
			}
			break;
		case MSG_GETEVANEW:
			if(msg.getData().getBoolean("done")){
				byte[] recResponse=(byte[])((Object[])msg.obj)[1];
				EvaluationList recEva=null;
				if(recResponse!=null&&recResponse.length>0){
					InputStream recIs=new ByteArrayInputStream(recResponse);
					recEva=new EvaluationXMLParser().getEvaluationList(recIs);
				}
				// Evaluations of all types follow the same rule as the typed lists: fewer than 10
				// new items are prepended, and 10 or more replace mEvaList.
				if(recEva!=null&&recEva.evaluationList.size()>0){
					mEvaList.totalNum=recEva.totalNum;
					if(recEva.evaluationList.size()<10){
						mEvaList.evaluationList.addAll(0, recEva.evaluationList);
					}else{
						mEvaList.evaluationList.clear();
						mEvaList.evaluationList.addAll(recEva.evaluationList);
					}
					
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETEVANEW);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETEVANEW);
				}
			}
			
			break;
		case MSG_GETEVANEXT:
			if(msg.getData().getBoolean("done")){
				byte[] recResponse=(byte[])((Object[])msg.obj)[1];
				EvaluationList recEva=null;
				if(recResponse!=null&&recResponse.length>0){
					InputStream recIs=new ByteArrayInputStream(recResponse);
					recEva=new EvaluationXMLParser().getEvaluationList(recIs);
				}
				if(recEva!=null&&recEva.evaluationList.size()>0){
						mEvaList.totalNum=recEva.totalNum;
						mEvaList.evaluationList.addAll(recEva.evaluationList);
				}
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETEVANEXT);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(EVALISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETEVANEXT);
				}
			}
			break;
			
		
			
		case MSG_GETTOPICFROMURL://根据URL请求活动
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				TopicList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new TopicXMLParser().getTopicList(is);
				}
				// A topic list loaded from a URL goes into mTopicList, not mHomeTopicList, and is
				// never cached. Page 1 clears it and later pages append.
				if(temList!=null&&temList.topicList.size()>0){
					if(temList.page==1){
						mTopicList.topicList.clear();
					}
					mTopicList.page=temList.page;
					mTopicList.setTitle(temList.getTitle());
					mTopicList.topicList.addAll(temList.topicList);
				}
				Handler tHandler1=mObserverList.get(TOPICLISTHANDLER);//更多活动
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPICFROMURL);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler1=mObserverList.get(TOPICLISTHANDLER);//更多活动
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETTOPICFROMURL);
				}
			}
			break;
			
		case MSG_GETEXPERTCURREC://当前推荐
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				DarenList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new DarenXMLParser().getDarenList(is);
				}
				// reset empties mCurDarenList before a non-empty page 1 is added. Any other page
				// is appended to what is already there.
				if(temList!=null&&temList.darenList.size()>0){
					if(temList.page==1){
						mCurDarenList.reset();
					}
					mCurDarenList.page=temList.page;
					mCurDarenList.darenList.addAll(temList.darenList);
				}
				Handler tHandler1=mObserverList.get(DARENRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETEXPERTCURREC);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler1=mObserverList.get(DARENRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETEXPERTCURREC);
				}
			}
			break;
		case MSG_GETEXPERTPREVIOUS://往期推荐
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				DarenList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new DarenXMLParser().getDarenList(is);
				}
				// Previous entries are kept apart from current ones in mPreviousDarenList. Both
				// kinds are reported to DARENRECHANDLER, and the what tells them apart.
				if(temList!=null&&temList.darenList.size()>0){
					if(temList.page==1){
						mPreviousDarenList.reset();
					}
					mPreviousDarenList.page=temList.page;
					mPreviousDarenList.darenList.addAll(temList.darenList);
				}
				Handler tHandler1=mObserverList.get(DARENRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETEXPERTPREVIOUS);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler1=mObserverList.get(DARENRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETEXPERTPREVIOUS);
				}
			}
			break;
		case MSG_GETSHOPREC://宝贝掌柜推荐
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ShopList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new ShopXMLParser().getShopList(is);
				}
				// Shop recommendations: a non-empty page 1 resets mRecShopList, and later pages
				// append.
				if(temList!=null&&temList.shopList.size()>0){
					if(temList.page==1){
						mRecShopList.reset();
					}
					mRecShopList.page=temList.page;
					mRecShopList.shopList.addAll(temList.shopList);
				}
				Handler tHandler1=mObserverList.get(SHOPRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETSHOPREC);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler1=mObserverList.get(SHOPRECHANDLER);
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETSHOPREC);
				}
			}
			break;
		case MSG_GETSHOPSORT:
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<NameValuePair> temList=null;
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					temList=new AreaXMLParser().getAreaList(is);
				}
				// Only a non-empty sort list replaces mShopSortList and pings SHOPRECHANDLER.
				// There is no ping on an empty reply, and the case has no error branch.
				if(temList!=null&&temList.size()>0){
					mShopSortList.clear();
					mShopSortList.addAll(temList);
					
					Handler tHandler1=mObserverList.get(SHOPRECHANDLER);
					if(tHandler1!=null){
						tHandler1.sendEmptyMessage(MSG_GETSHOPSORT);
					}
				}
			}
			break;
		case MSG_GETSEASONREC://当季推荐
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				TopicList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new TopicXMLParser().getTopicList(is);
				}
				// The season rec request asks for page 1 with one item per page. Each non-empty
				// reply therefore clears mSeasonRecList and holds one topic with its title.
				if(temList!=null&&temList.topicList.size()>0){
					if(temList.page==1){
						mSeasonRecList.topicList.clear();
					}
					mSeasonRecList.page=temList.page;
					mSeasonRecList.setTitle(temList.getTitle());
					mSeasonRecList.topicList.addAll(temList.topicList);
				}
				Handler tHandler1=mObserverList.get(SEASONRECHANDLER);//当季推荐列表
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETSEASONREC);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler1=mObserverList.get(SEASONRECHANDLER);//当季推荐列表
				if(tHandler1!=null){
					tHandler1.sendEmptyMessage(MSG_GETSEASONREC);
				}
			}
			break;
			
		case MSG_GETSPECIALDAYRANK://日排行
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// The day rank reply is appended whatever its page. The week and month cases below
				// behave the same way, and each copies ts and page from the reply.
				if(temList!=null&&temList.specialList.size()>0){
					mDayRankSpecialList.setTs(temList.getTs());
					mDayRankSpecialList.page=temList.page;
					mDayRankSpecialList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALDAYRANK);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALDAYRANK);
				}
			}
			break;
		case MSG_GETSPECIALWEEKRANK://周排行
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				if(temList!=null&&temList.specialList.size()>0){
					mWeekRankSpecialList.setTs(temList.getTs());
					mWeekRankSpecialList.page=temList.page;
					mWeekRankSpecialList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALWEEKRANK);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALWEEKRANK);
				}
			}
			break;
		case MSG_GETSPECIALMONTHRANK://月排行
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				if(temList!=null&&temList.specialList.size()>0){
					mMonthRankSpecialList.setTs(temList.getTs());
					mMonthRankSpecialList.page=temList.page;
					mMonthRankSpecialList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALMONTHRANK);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALMONTHRANK);
				}
			}
			break;
		case MSG_GETSPECIALRANK://综合排行
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				SpecialList temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new SpecialXMLParser().getSpecialList(is);
				}
				// The combined rank is the one list in this group that a non-empty page 1 clears
				// before appending.
				if(temList!=null&&temList.specialList.size()>0){
					if(temList.page==1){
						mRankList.specialList.clear();
					}
					mRankList.setTs(temList.getTs());
					mRankList.page=temList.page;
					mRankList.specialList.addAll(temList.specialList);
				}
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALRANK);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(SPECIALRANKHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETSPECIALRANK);
				}
			}
			break;
		case MSG_GETBRANDLIST://品牌列表
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<BrandSort> temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new BrandXMLParser().getBrandList(is);
				}
				// The brand list is replaced whole only by a non-empty reply.
				if(temList!=null&&temList.size()>0){
					mBrandList.clear();
					mBrandList.addAll(temList);
				}
				Handler tHandler=mObserverList.get(BRANDLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBRANDLIST);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(BRANDLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_GETBRANDLIST);//品牌汇
				}
			}
			break;
		case MSG_SEARCHBRAND://搜索品牌
			if(msg.getData().getBoolean("done")){
				byte[] response=(byte[]) ((Object[])msg.obj)[1];
				ArrayList<BrandSort> temList=null;
				if(response!=null&&response.length>1){
					InputStream is=new ByteArrayInputStream(response);
					temList=new BrandXMLParser().getBrandList(is);
				}
				// The search result list is cleared before the check, so a search with no hits
				// leaves it empty, unlike mBrandList above.
				mSearchBrandList.clear();
				if(temList!=null&&temList.size()>0){
					mSearchBrandList.addAll(temList);
				}
				Handler tHandler=mObserverList.get(BRANDLISTHANDLER);
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SEARCHBRAND);
				}
			}
			if(msg.getData().getBoolean("wrongurl")){
				Handler tHandler=mObserverList.get(BRANDLISTHANDLER);//品牌汇
				if(tHandler!=null){
					tHandler.sendEmptyMessage(MSG_SEARCHBRAND);
				}
			}
			break;
		case MSG_SPECIALDISCOUNT:
			if(msg.getData().getBoolean("done")){
				byte[]response=(byte[]) ((Object[])msg.obj)[1];
				// The discount screen is pinged only when the body is non-empty. There is no
				// "wrongurl" branch.
				if(response!=null&&response.length>0){
					InputStream is=new ByteArrayInputStream(response);
					List<SpecialDiscount> temList=new SpecialDiscountXMLParser().getSpecialDiscount(is);
					if(temList!=null&&temList.size()>0){
						// Routes the reply by its own request, a search carrying k=. Neither list is
						// cleared here, so every page is appended.
						if(msg.getData().getString("URL").indexOf("?k=")>-1){
							mDiscountSearchList.addAll(temList);
						}else{
							mSpecialDiscountList.addAll(temList);
						}
					}
					Handler tHandler=mObserverList.get(SPECIALDISCOUNT);
					if(tHandler!=null){
						tHandler.sendEmptyMessage(MSG_SPECIALDISCOUNT);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 编辑用户信息
	 * @param userinfo 用户信息
	 * @param context context
	 */
	public void editUserInfo(User userinfo,Context context){
		// The user XML is built by plain string concatenation of the getters, so a null field is
		// sent as the text "null". The body is posted as UTF-8 with a progress indicator, and the
		// reply is handled under MSG_EDITUSERINFO.
		String uploadStr="<user>"+
						 "<username>"+userinfo.getUsername()+"</username>"+
						 "<nickname>"+userinfo.getNickname()+"</nickname>"+
						 "<gender>"+userinfo.getGender()+"</gender>"+
						 "<city>"+userinfo.getCity()+"</city>"+
						 "<email>"+userinfo.getEmail()+"</email>"+
						 "<mobile>"+userinfo.getMobile()+"</mobile>"+
						 "<birthday>"+userinfo.getBirthday()+"</birthday>"+
						 "<note>"+userinfo.getNote()+"</note>"+
						 "</user>";
		byte[] uploadData;
		try {
			// Every Java platform must support UTF-8, so this catch is not reached in practice.
			uploadData = uploadStr.getBytes("UTF-8");
			String url=SResources.HOST_NAME+"/special/user/set_userinfo.html";
			HttpEngine.getHttpEngine().beginePost(url, uploadData, MSG_EDITUSERINFO, mHandler, context, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传用户图片
	 * @param header
	 * @param context
	 */
	public void uploadAvatar(byte[] header,Context context){
		// A null or empty image returns at once, and no request is sent.
		if(header==null||header.length<1){
			return;
		}
		String url=SResources.HOST_NAME+"/special/user/up_photo_avatar.html";
		// %8d right-aligns the length in eight characters padded with spaces. An image of 12345
		// bytes gets the header "JPG   12345", which is 11 bytes, written before the raw image
		// bytes.
		String dataimg="JPG"+String.format("%8d", header.length);
		ByteArrayOutputStream dataos=new ByteArrayOutputStream();
		try {
			dataos.write(dataimg.getBytes("UTF-8"));
			dataos.write(header);
			byte[] databyte=dataos.toByteArray();
			HttpEngine.getHttpEngine().beginePost(url, databyte, MSG_UPLOADAVATAR, mHandler, context, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取用户信息
	 * @param username username
	 */
	public void getUserInfo(String username){
		// Sent without a progress indicator, on mContext. The parsed User reaches the user center
		// and user info screens as msg.obj.
		String url=SResources.HOST_NAME+"/special/user/get_userinfo.html"+"?user="+username;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETUSERINFO, mHandler, mContext, false);
	}
	
	/**
	 * 获取问卷内容
	 */
	public void initSurvey(){
		// Once a survey has been submitted, this flag is true and the method does nothing.
		boolean isDown=mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("survey", false);
		if(!isDown){
			String filepath=mContext.getFilesDir()+"/data/survey.dat";
			byte[] temdata=FileEngine.readtobytes(filepath);
			if(temdata!=null&&temdata.length>0){
				InputStream is=new ByteArrayInputStream(temdata);
				mSurvey=new SurveyXMLParser().getSurvey(is);
			}
			// A cached survey that has choices is shown through INIT_SURVEY, and no download is
			// made. If there is no file, a parse fails, or the list is empty, the survey is
			// downloaded instead.
			if(mSurvey!=null&&mSurvey.selectList.size()>0){
				Message msg=Message.obtain();
				msg.what=INIT_SURVEY;
				mHandler.sendMessage(msg);
			}else{
				downSurvey();
			}
		}
	}
	
	/***
	 * 请求问卷
	 */
	private void downSurvey(){
		// The reply arrives as MSG_GETSURVEY, which caches the survey and pings the home screen
		// only if it has choices.
		String url=SResources.HOST_NAME+SResources.LINK_GETSURVEY;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSURVEY, mHandler, mContext, false);
	
	}
	
	/***
	 * 提交问卷
	 * @param id
	 * @param context
	 */
	public void submitSurvey(String id,Context context){
		String url=SResources.HOST_NAME+SResources.LINK_SUBMITSURVEY;
		// The current user name and the chosen ids go in the query. A "done" reply marks the
		// survey submitted and deletes its cache.
		url+="?username="+UiUtils.getCurUserName(mContext)+"&ids="+id;
		HttpEngine.getHttpEngine().begineGet(url, MSG_SUBMITSURVEY, mHandler, context, false);
	
	}
	/***
	 * 初始化首页模板活动
	 */
	
	public void initHomeTopic(){
		// Cached topics are appended to mHomeTopicList without clearing it, so this expects an
		// empty list. A page-1 download is then always requested, and a non-empty reply clears the
		// list and refills it.
		String filepath=mContext.getFilesDir()+"/data/hometopic.dat";
		byte[] temdata=FileEngine.readtobytes(filepath);
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			TopicList temList=new TopicXMLParser().getTopicList(is);
			if(temList!=null){
				mHomeTopicList.page=temList.page;
				mHomeTopicList.setTitle(temList.getTitle());
				mHomeTopicList.topicList.addAll(temList.topicList);
			}
			// INIT_HOMETOPIC is posted whenever the file had bytes, even if parsing gave null, so
			// the home screen may redraw with no change.
			Message msg=Message.obtain();
			msg.what=INIT_HOMETOPIC;
			mHandler.sendMessage(msg);
		}
		downHomeTopic(mContext, 1, false);
	}
	
	/***
	 * 请求首页模板活动
	 * @param context
	 * @param page
	 */
	public void downHomeTopic(Context context,int page,boolean progress){
		// Pages below 1, such as 0 or -3, are sent as page 1, which is the page whose reply
		// rewrites the cache.
		if(page<1){
			page=1;
		}
		String url=SResources.HOST_NAME+"/special/special/getActiveList.html";
		url+="?page="+page+"&onePage="+ONEPAGE;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETTOPIC, mHandler, context, progress);
	}
	/**
	 * 搜索特价
	 * 
	 */

	public void downSpecialDiscount(Context context,int page,String key,boolean progress){
		String url=SResources.HOST_NAME+"/special/special/getCoupon.html";
		// A non-empty key makes this a search and sets isSpecialSearch. With progress true, the
		// target list is cleared first, so a new query or a reload starts empty. With progress
		// false, the reply is appended as a further page. Example: key "abc", page 2 gives
		// "?k=abc&page=2&onePage=10".
		if(key!=null&&key.length()>0){//搜索 
			url+="?k="+key+"&page="+page+"&onePage="+ONEPAGE;
			isSpecialSearch=true;
			if(progress){
				mDiscountSearchList.clear();
			}
		}else{
			url+="?page="+page+"&onePage="+ONEPAGE;//全部 
			isSpecialSearch=false;
			if(progress){
				mSpecialDiscountList.clear();
			}
		}
		// Whether the reply goes to the search list or the full list is decided again from this
		// URL in difGetData, not from isSpecialSearch.
		HttpEngine.getHttpEngine().begineGet(url, MSG_SPECIALDISCOUNT, mHandler, context, progress);
	}
	/**
	 * 设置搜索历史
	 * @param str 搜索内容
	 */
	public void setSearchHisttory(String str){
		boolean isExist=false;
		String m_filepath=mContext.getFilesDir()+FileResources.FILE_HISTRORY;
		String info=FileEngine.read(m_filepath);
		if(info!=null&&info.length()>0){
			// A colon is put in front of both the stored text and the new term, so a term counts
			// as present when it matches the start of any stored entry. Example: with "shoes:bag"
			// stored, "bag" and "sh" are both found and not added again, while "hoes" is added.
			if((":"+info).indexOf(":"+str)>-1){
				isExist=true;
			}
		}
		if(!isExist){
			// A term not yet present is handed to FileEngine.write with true, on top of what the
			// file already holds.
			FileEngine.write(m_filepath, str, true);
		}
	}
	
	/**
	 * 获取搜索历史
	 * @return 历史list
	 */
	public ArrayList<String> getSearchHistory(){
		String m_filepath=mContext.getFilesDir()+FileResources.FILE_HISTRORY;
		String info=FileEngine.read(m_filepath);
		ArrayList<String> strList=new ArrayList<String>();
		if(info!=null&&info.length()>=1){
			// String.split drops trailing empty strings, so "a:b:" gives [a, b], while a leading
			// colon gives an empty first entry. A missing or empty file gives an empty list.
			String[] str=info.split(":");
			for(int i=0;i<str.length;i++){
				strList.add(str[i]);
			}
		}
		return strList;
	}
	
	/***
	 * 获取当季推荐
	 * @param context
	 */
	public void downSeasonTopic(Context context){
		String url=SResources.HOST_NAME+"/special/special/getActiveList.html";
		// Asks for page 1 with one item per page, with a progress indicator. The reply lands in
		// mSeasonRecList and pings SEASONRECHANDLER.
		url+="?type=season"+"&page=1&onePage=1";
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSEASONREC, mHandler, context, true);
	}
	
	/***
	 * 根据活动URL获得活动数据
	 * @param url 活动的host和address和参数key
	 * @param context
	 * @param page 页码数
	 * @param isShow 是否显示进度条
	 */
	public void downTopicFromUrl(String url,Context context,int page,boolean isShow){
		if(url==null||url.length()<0){//链接为空
			return;
		}
		String url1=url;
		int pos=url.indexOf("?");
		// A "?" at index 0 does not count as "has parameters" here, whereas downSpecialFromUrl
		// checks pos >= 0.
		if(pos>0){//带有参数
			url1+="&";
		}else{//不带有参数
			url1+="?";
		}
		url1+="page="+page;
		HttpEngine.getHttpEngine().begineGet(url1, MSG_GETTOPICFROMURL, mHandler, context, isShow);
	}
	
	/***
	 * 初始化首页团购
	 */
	public void initHomeTuan(){
		String filepath=mContext.getFilesDir()+"/data/hometuan.dat";
		// Cached tuan items are appended without clearing, and INIT_HOMETUAN is posted whenever
		// the file had bytes.
		byte[] temdata=FileEngine.readtobytes(filepath);
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			TuanList temList=new TuanXMLParser().getTuanList(is);
			if(temList!=null){
				mHomeTuanList.page=temList.page;
				mHomeTuanList.tuanList.addAll(temList.tuanList);
			}
			Message msg=Message.obtain();
			msg.what=INIT_HOMETUAN;
			mHandler.sendMessage(msg);
		}
		boolean isDown=false;
		// FileEngine.isOutDate is called with 1 here, with 1 for region and product, and with 2
		// for special groups.
		if(FileEngine.isOutDate(filepath, 1)){
			isDown=true;
		}
		// A download happens when the list is empty, when SResources.isLocationChanged is set, or
		// when the cache file is out of date. If none of these holds, the cached tuan list is all
		// the screen gets.
		if(mHomeTuanList.tuanList.size()<1||SResources.isLocationChanged||isDown){
			downHomeTuan(mContext, 1, false);
		}
	}
	
	/***
	 * 请求首页团购列表
	 * @param context
	 * @param page
	 */
	public void downHomeTuan(Context context, int page,boolean progress) {
		if(page<1){
			page=1;
		}
		String url=SResources.HOST_NAME+"/special/special/getGroups.html";
		url+="?page="+page+"&onePage="+ONEPAGE;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETTUAN, mHandler, context, progress);
	}
	
	/***
	 * 初始化首页特卖
	 */
	public void initHomeSpecial(){
		String filepath=mContext.getFilesDir()+"/data/homespecial.dat";
		byte[] temdata=FileEngine.readtobytes(filepath);
		// Cached specials are appended, and the cached ts is restored too, so the age check below
		// measures the age of the file's data.
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			SpecialList temList=new SpecialXMLParser().getSpecialList(is);
			if(temList!=null){
				mHomeSpecialList.setTs(temList.getTs());
				mHomeSpecialList.page=temList.page;
				mHomeSpecialList.specialList.addAll(temList.specialList);
			}
			Message msg=Message.obtain();
			msg.what=INIT_HOMESPECIAL;
			mHandler.sendMessage(msg);
		}
		boolean isOut=false;
		// Example: a cached ts of 1000 with the time now at 1700 gives 700 seconds, which is more
		// than TSOUTTIME (600), so page 1 is downloaded again. At 1500, only 500 seconds have
		// passed, so no download is made unless the list is empty or the location changed.
		long nowtime = System.currentTimeMillis()/1000;
		if( nowtime-mHomeSpecialList.getTs()>TSOUTTIME){
			isOut=true;
		}
		if(mHomeSpecialList.specialList.size()<1||SResources.isLocationChanged||isOut){
			// A ts of 0 leaves the ts parameter out of the request URL.
			downHomeSpecial(1, 0l);
		}
	}
	
	/**
	 * 首页特卖数据请求
	 * @param page
	 */
	public void downHomeSpecial(int page,long ts){
		String url=SResources.HOST_NAME+"/special/special/getFellowSpecials.html";
		url+="?page="+page+"&onePage="+ONEPAGE;
		// ts is added only when positive. The request always shows progress and uses mContext,
		// whatever screen asked.
		if(ts>0){
			url+="&ts="+ts;
		}
		HttpEngine.getHttpEngine().begineGet(url, MSG_HOMESPECIAL, mHandler, mContext, true);
	}
	
	/***
	 * 初始化区域
	 */
	public void initRegion(){
		String filepath=mContext.getFilesDir()+"/data/region.dat";
		byte[] temdata=FileEngine.readtobytes(filepath);
		// A cached region list replaces mRegionList only if it parsed to at least one entry.
		// INIT_REGION is posted whenever the file had bytes.
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			ArrayList<NameValuePair> temList=new AreaXMLParser().getAreaList(is);
			if(temList!=null&&temList.size()>0){
				mRegionList.clear();
				mRegionList.addAll(temList);
			}
			Message msg=Message.obtain();
			msg.what=INIT_REGION;
			mHandler.sendMessage(msg);
		}
		boolean isDown=false;
		if(FileEngine.isOutDate(filepath, 1)){//如果文件过期
			isDown=true;
		}
		// The region list is downloaded when the file is out of date, the list is empty, or the
		// location changed. The reply rewrites region.dat only if it is non-empty.
		if(isDown||mRegionList.size()<1||SResources.isLocationChanged ){//如果文件过期 或者界面为空
			downRegion();
		}
	}
	
	
	/***
	 * 请求区域数据
	 */
	private void downRegion(){
		String url=SResources.HOST_NAME+"/special/special/getSpecialArea.html";
		// Shows progress and uses mContext. The reply arrives as MSG_REGION and pings both the
		// area and the group screens.
		HttpEngine.getHttpEngine().begineGet(url, MSG_REGION, mHandler, mContext, true);
	}
	
	/***
	 * 初始化特卖分组
	 */
	public void initSpecialGroup(){
		String filepath=mContext.getFilesDir()+"/data/specialgroup.dat";
		byte[] temdata=FileEngine.readtobytes(filepath);
		// Reads specialgroup.dat the same way initRegion reads its file: the list is replaced only
		// by a non-empty parse, and INIT_SPECIALGROUP is posted once the file has bytes.
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			ArrayList<SpecialGroup> temList=new SpecialGroupXMLParser().getSpecialGroupList(is);
			if(temList!=null&&temList.size()>0){
				mSpecialGroupList.clear();
				mSpecialGroupList.addAll(temList);
			}
			Message msg=Message.obtain();
			msg.what=INIT_SPECIALGROUP;
			mHandler.sendMessage(msg);
		}
		boolean isDown=false;
		if(FileEngine.isOutDate(filepath, 2)){
			isDown=true;
		}
		if(isDown||mSpecialGroupList.size()<1||SResources.isLocationChanged){
			downSpecialGroup();
		}
	}
	
	/***
	 * 请求特卖分组数据
	 */
	private void downSpecialGroup(){
		String url=SResources.HOST_NAME+"/special/special/getSpecialGroups.html";
		// No progress indicator. The reply is MSG_GETSPECIALGROUP, which pings SPECIALGROUP and
		// SPECIALSORTLISTHANDLER.
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSPECIALGROUP, mHandler, mContext, false);
	}
	
	/**
	 * Unlike the topic, tuan and special init methods, the cached products replace mProductList
	 * (clear, then add), so calling this twice does not double the items.
	 */
	public void initProduct(){
		String filepath=mContext.getFilesDir()+"/data/product.dat";
		byte[] temdata=FileEngine.readtobytes(filepath);
		if(temdata!=null&&temdata.length>0){
			InputStream is=new ByteArrayInputStream(temdata);
			ArrayList<Product> temList=new ProductXMLParser().getProductList(is);
			if(temList!=null){
				mProductList.clear();
				mProductList.addAll(temList);
			}
			Message msg=Message.obtain();
			msg.what=INIT_PRODUCT;
			mHandler.sendMessage(msg);
		}
		// Downloads when there are no products, the location changed, or product.dat is out of
		// date. The reply replaces the list only if it is non-empty.
		if(mProductList.size()<1||SResources.isLocationChanged||FileEngine.isOutDate(filepath, 1)){
			downProduct();//产品
		}
	}
	
	public void downProduct(){
		String url=SResources.HOST_NAME+"/special/special/getBoutiqueSpecial.html";
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETPRODUCT, mHandler, mContext, false);
	}
	
	
	/***
	 * 请求模板活动中的特卖
	 * @param page
	 * @param id
	 */
	public void downTopicSpecial(Context context,int page,String id,boolean progress){
		// A null or empty topic id returns without a request. Each page asks for 30 items, not
		// ONEPAGE.
		if(id==null||id.length()<1){
			return;
		}
		String url=SResources.HOST_NAME+"/special/special/getActiveSpecial.html";
		url+="?activeId="+id+"&page="+page+"&onePage="+30;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETTOPICSPECIAL, mHandler, context, progress);
	}
	
	
	/***
	 * 根据字符创搜索
	 * @param keyword
	 * @param page
	 */
	public void searchSpecial(String keyword,int page,Context context,boolean progress){
		// No onePage or ts is sent. The reply shares MSG_SEARCHSPECIAL and mSearchList with
		// downSpecialFromUrl, and a page-1 reply resets that list.
		String url=SResources.HOST_NAME+"/special/special/searchSpecial.html";
		url+="?keyword="+keyword+"&page="+page;
		HttpEngine.getHttpEngine().begineGet(url, MSG_SEARCHSPECIAL, mHandler, context, progress);
	}
	
	/***
	 * 特卖排行，type未使用，总是请求综合排行
	 * @param type
	 * @param context
	 */
	public void downSpecialRank(int type,Context context){
		String url=SResources.HOST_NAME+"/special/special/getTopSpecial.html";
		
		// The reply is handled as MSG_GETSPECIALRANK, which clears mRankList only when the reply
		// reports page 1.
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSPECIALRANK, mHandler, context, true);
	}
	
	/***
	 * 根据url获得url中包含的特卖信息
	 * @param file link和参数的key
	 * @param page
	 * @param context
	 * @param progress
	 */
	public void downSpecialFromUrl(String file,int page,Context context,boolean progress){
		if(file==null||file.length()<1){//链接为空
			return;
		}
		String url=file;
		int pos=file.indexOf("?");
		if(pos>=0){//带有参数
			url+="&page="+page;
		}else{
			url+="?"+"page="+page;
		}
		// The ts sent is whatever the last merged search reply stored, including for a page-1
		// request made after an earlier search.
		if(mSearchList!=null){
			long ts=mSearchList.getTs();
			if(ts>0){
				url+="&ts="+ts;
			}
		}
		url+="&onePage=15";
		HttpEngine.getHttpEngine().begineGet(url, MSG_SEARCHSPECIAL, mHandler, context, progress);
	}
	
	/***
	 * 请求品牌汇
	 * @param context
	 */
	public void downBrandList(Context context){
		// Shows progress. A non-empty reply replaces mBrandList, and BRANDLISTHANDLER is pinged
		// either way.
		String url=SResources.HOST_NAME+"/special/special/getBrandList.html";
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETBRANDLIST, mHandler, context, true);
	}
	
	/***
	 * 请求品牌汇搜索数据
	 * @param context
	 * @param key
	 */
	public void searchBrand(Context context,String key){
		String url=SResources.HOST_NAME+"/special/special/getBrandList.html";
		// The key goes in the namekey parameter. The reply replaces mSearchBrandList even when it
		// is empty, so no hits gives an empty list.
		url+="?namekey="+key;
		HttpEngine.getHttpEngine().begineGet(url, MSG_SEARCHBRAND, mHandler, context, true);
	}
	
	/***
	 * 请求达人推荐
	 * @param page
	 * @param type
	 */
	public void downDarenRec(Context context,int type,int page,boolean progress){
		String url=SResources.HOST_NAME+"/special/special/getExpertSpecial.html";
		// Type 2 asks for previous entries and is answered as MSG_GETEXPERTPREVIOUS. Any other
		// type is answered as MSG_GETEXPERTCURREC. Each page asks for 5 items.
		url+="?type="+type+"&page="+page+"&onePage="+5;
		int command=MSG_GETEXPERTCURREC;
		if(type==2){
			command=MSG_GETEXPERTPREVIOUS;
		}
		HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, progress);
	}
	
	/***
	 * 请求宝贝掌柜推荐
	 * @param context
	 * @param page
	 * @param progress
	 */
	public void downShopRec(Context context,int page,String itemId,boolean progress){
		String url=SResources.HOST_NAME+"/special/special/getshopSpecial.html";
		url+="?page="+page;
		// itemId is added only when non-empty. No onePage is sent, and a page-1 reply resets
		// mRecShopList.
		if(itemId!=null&&itemId.length()>0){
			url+="&itemId="+itemId;
		}
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSHOPREC, mHandler, context, progress);
	}
	
	/***
	 * 请求宝贝捉归分类
	 * @param context
	 */
	public void downShopSort(Context context){
		String url=SResources.HOST_NAME+"/special/special/getshopGroup.html";
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETSHOPSORT, mHandler, context, true);
	}
	
	/***
	 * 请求猜你喜欢特卖
	 * @param id
	 * @param page
	 */
	public void downGuessLikeSpecial(String id,int page,boolean isInit){
		String url=SResources.HOST_NAME+"/special/special/specialUserRec.html";
		url+="?specialId="+id+"&onePage="+15;
		// page is sent only when positive. With 0 or less, the reply's own page decides whether
		// mGuessLikeList is cleared.
		if(page>0){
			url+="&page="+page;
		}
		// The first request uses the five-argument begineGet. Later ones pass the extra long 60L
		// to the other overload, while downUserLike and downRecTrader pass 180L.
		if(isInit){
			HttpEngine.getHttpEngine().begineGet(url, MSG_GUESSLIKE, mHandler, mContext, false);
		}else{
			HttpEngine.getHttpEngine().begineGet(url, MSG_GUESSLIKE, mHandler, mContext, false,60L);
		}
	}
	
	/***
	 * 相似用户，获取特卖的第一次数据不进行进度显示
	 * @param id
	 * @param page
	 */
	public void downUserLike(String id,int page,boolean isInit){
		String url=SResources.HOST_NAME+"/special/special/getSamiliarUsers.html";
		// Sends ONEPAGE items per page. A page of 0 or less is left out, as in
		// downGuessLikeSpecial.
		url+="?specialId="+id+"&onePage="+ONEPAGE;
		if(page>0){
			url+="&page="+page;
		}
		if(isInit){//首次
			HttpEngine.getHttpEngine().begineGet(url, MSG_USERLIKE, mHandler, mContext, false);
		}else{//非首次
			HttpEngine.getHttpEngine().begineGet(url, MSG_USERLIKE, mHandler, mContext, false,180L);
		}
	}
	
	/***
	 * 获取特卖的商家，不显示进度条
	 * @param id
	 * @param page
	 */
	public void downRecTrader(String id,int page,boolean isInit){
		String url=SResources.HOST_NAME+"/special/special/getSpecialSeller1.html";
		// page is always sent here, even 0, and no onePage is given.
		url+="?specialId="+id+"&page="+page;
		if(isInit){//首次
			HttpEngine.getHttpEngine().begineGet(url, MSG_RECTRADER, mHandler, mContext, false);
		}else{
			HttpEngine.getHttpEngine().begineGet(url, MSG_RECTRADER, mHandler, mContext, false,180L);
		}
		
	}
	
	/***
	 * 添加收藏
	 * @param id 特卖的ID
	 * @param context 上下文
	 */
	public void addFavor(String id,Context context){
		String url=SResources.HOST_NAME+"/special/special/addSpecialFavor.html";
		// The user name comes from mContext, while the request runs with the given context. Only a
		// non-empty reply pings the detail screen.
		url+="?specialId="+id+"&username="+UiUtils.getCurUserName(mContext);
		HttpEngine.getHttpEngine().begineGet(url, MSG_ADDFAVOR, mHandler, context, true);
	}
	
	/***
	 * 获取用户评论的其他特卖（空实现）
	 * @param specialId 特卖ID
	 * @param username 用户名
	 */
	public void getUserEvaOtherSpecial(String specialId,String username){
	}
	
	/**
	 * 获取特卖评论 type 1好评 2差评 3中评 其它全部    momentType 0 获取最新数据  1获取下一页数据
	 * @param specialId 特卖Id
	 * @param type 评论类型
	 * @param momentType 更多或者更新
	 */
	public void downEvaluation(String specialId,int type,int momentType,Context context){
		String url=SResources.HOST_NAME+"/special/special/getSpecialComment.html";
		url+="?specialId="+specialId;
		EvaluationList temList;
		int command;
		// Type 1 maps to good, 2 to bad, 3 to middle, and any other value to all. Each choice
		// fixes both the list used for ids and the refresh command.
		if(type==1){
			temList=mEvaGoodList;
			url+="&type="+"good";
			command=MSG_GETGOODEVANEW;
		}else if(type==2){
			temList=mEvaBadList;
			url+="&type="+"bad";
			command=MSG_GETBADEVANEW;
		}else if(type==3){
			temList=mEvaordinaryList;
			url+="&type="+"middle";
			command=MSG_GETMIDDLENEW;
		}else{
			temList=mEvaList;
			url+="&type="+"all";
			command=MSG_GETEVANEW;
		}
		if(temList!=null){
			if(temList.evaluationList.size()>0){
				// Example: mEvaGoodList holds ids 40..31. momentType 1 adds "&minId=31" and turns
				// command 2007 into 2008, so the reply is appended. momentType 0 adds "&maxId=40"
				// and keeps 2007, so the reply is prepended or replaces the list. With an empty
				// list no id is sent, and the command stays NEW even for momentType 1.
				if(momentType==1){
					String lastid=temList.evaluationList.get(temList.evaluationList.size()-1).getId();
					url+="&minId="+lastid;
					command++;//更新变为获取更多
				}else{
					String maxId=temList.evaluationList.get(0).getId();
					url+="&maxId="+maxId;
				}
			}
			// Only a refresh (momentType 0) shows a progress indicator. Next-page loads run
			// quietly.
			if(momentType==0){
				HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, true);
			}else{
				HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, false);
			}
		}
	}
	
	
	
	/***
	 * 提交评论
	 * @param eva 评论
	 * @param specialId 特卖的ID
	 */
	public void submitEva(String specialId,Evaluation eva,Context context){
		if(specialId==null||eva==null){
			return;
		}
		// The body starts with "XML", the eight-character length of the UTF-8 evaluation XML, and
		// the XML itself. If an image is attached, "JPG", its eight-character length and the raw
		// image bytes follow.
		String evaStr="<evaluation>"+
					   "<score>"+eva.getScore()+"</score>"+
					   "<content>"+eva.getContent()+"</content>"+
					  "</evaluation>";
		String data="XML";
		byte contentByte[]=null;
		try {
			contentByte=evaStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// Example: XML of 60 UTF-8 bytes gives "XML      60" followed by the XML. %8d pads 60 with
		// six spaces.
		data+=String.format("%8d", contentByte.length)+evaStr;
		ByteArrayOutputStream dataos=new ByteArrayOutputStream();
		byte[] imgByte=null;
		// getImgUrl is read as a local file path. A missing or empty file adds no image section at
		// all.
		if(eva.getImgUrl()!=null&&eva.getImgUrl().length()>0){
			imgByte=FileEngine.readtobytes(eva.getImgUrl());
		}
		if(imgByte!=null&&imgByte.length>0){
			data+="JPG"+String.format("%8d", imgByte.length);
		}
		try {
			dataos.write(data.getBytes());
			if(imgByte!=null&&imgByte.length>0){
				dataos.write(imgByte);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] databyte=dataos.toByteArray();
		try {
			dataos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url=SResources.HOST_NAME+"/special/special/submitSpecialCmt.html";
		String url1=url+"?specialId="+specialId+
						   "&username="+UiUtils.getCurUserName(context);
		// Posted with progress. A "done" reply pings EVAPUBLISHHANDLER, and the body is not read.
		HttpEngine.getHttpEngine().beginePost(url1, databyte, MSG_SUBMITEVALUATION, mHandler, context, true);
		
	}
	
	/***
	 * 获取用户评论的其他特卖
	 * @param username 用户名
	 * @param specialId 特卖ID
	 * @param page 页码
	 */
	public void getOtherEvaSpecial(String username,String specialId,int page){
		String url=SResources.HOST_NAME+"/special/special/userCommentOtherSpecial.html";
		// No progress indicator, and mContext is used. The extra 180L argument is the same one the
		// detail-screen loaders pass after their first load.
		url+="?username="+username+"&specialId="+specialId+"&page="+page+"&onePage="+ONEPAGE;
		HttpEngine.getHttpEngine().begineGet(url, MSG_GETOTEREVASPECIAL, mHandler, mContext, false,180l);
	}
	
	/***
	 * 发表评论
	 * @param id 增加评论指定的Id
	 * @param content 内容
	 * @param targetUser 目标用户
	 * @param targetId 目标ID
	 */
	public void submitComment(String id,String content,String targetUser,String targetId,Context context){
		String url=SResources.HOST_NAME+"/special/special/publishSpecialComment.html";
		url+="?id="+id+"&username="+UiUtils.getCurUserName(context);
		try {
			// Only the content is URL-encoded, as UTF-8. targetUser and targetId are added only
			// when non-empty.
			url+="&content="+URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(targetUser!=null&&targetUser.length()>0){
			url+="&targetUser="+targetUser;
		}
		if(targetId!=null&&targetId.length()>0){
			url+="&targetId="+targetId;
		}
		// The request is a GET with a progress indicator. A "done" reply pings
		// COMMENTPULISHHANDLER.
		HttpEngine.getHttpEngine().begineGet(url, MSG_SUBMITCOMMENT, mHandler, context, true);
	}
	
	
	
	/***
	 * 获取评论列表
	 * @param evaId 评论的Id
	 * @param momentType 获取的数据更新状态  1更多 其它更新
	 */
	public void getCommentList(String evaId,int momentType,Context context,boolean isProgress){
		String url=SResources.HOST_NAME+"/special/special/getSpecialCmtCmt.html";
		url+="?commentId="+evaId;
		int command=MSG_GETCOMMENTNEW;
		// Example: with comments 90..81 held, momentType 1 sends "&minId=81" with
		// MSG_GETCOMMENTNEXT (2017), and the reply is appended. Any other value sends "&maxId=90"
		// with 2016. With no comments held, 2016 is sent without an id.
		if(mCommentList.size()>0){
			if(momentType==1){
				command++;
				String minId=mCommentList.get(mCommentList.size()-1).getId();
				url+="&minId="+minId;
			}else{
				command=MSG_GETCOMMENTNEW;
				String maxId=mCommentList.get(0).getId();
				url+="&maxId="+maxId;
			}
		}
		HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, isProgress);
	}
	
	/***
	 * 获取用户已评论的数据列表
	 */
	public void getUserEvaluationList(String user,int momentType,Context context,boolean isDialog){
		String url=SResources.HOST_NAME+"/special/special/getUserComment.html";
		url+="?username="+user;
		// This starts as the NEXT code. With no evaluations held, even momentType 0 is sent as
		// NEXT without an id, so the reply is appended to the empty list.
		int command=MSG_GETUSEREVALISTNEXT;
		if(mUserEvaList.evaluationList.size()>0){
			// With evaluations held, momentType 0 asks for newer items through maxId (the first
			// id), and any other value asks for older items through minId (the last id).
			if(momentType==0){
				command=MSG_GETUSEREVALISTNEW;
				String maxId=mUserEvaList.evaluationList.get(0).getId();
				url+="&maxId="+maxId;
			}else{
				
				String minId=mUserEvaList.evaluationList.get(mUserEvaList.evaluationList.size()-1).getId();
				url+="&minId="+minId;
			}
		}
		HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, isDialog);
	}
	
	/***
	 * 获取用户收藏的特卖数据
	 */
	public void getUserFavSpecialList(String user,int momentType,Context context,boolean isDialog){
		String url=SResources.HOST_NAME+"/special/special/getUserFavorList.html";
		url+="?username="+user;
		// Mirrors getUserEvaluationList. An empty favourites list always goes out as NEXT without
		// an id, and otherwise momentType 0 chooses a maxId refresh.
		int command=MSG_GETUSERRFAVSPECIALNEXT;
		if(mUserFavSpecialList.specialList.size()>0){
			if(momentType==0){
				command=MSG_GETUSERFAVSPECIALNEW;
				String maxId=mUserFavSpecialList.specialList.get(0).getId();
				url+="&maxId="+maxId;
			}else{
				String minId=mUserFavSpecialList.specialList.get(mUserFavSpecialList.specialList.size()-1).getId();
				url+="&minId="+minId;
			}
		}
		HttpEngine.getHttpEngine().begineGet(url, command, mHandler, context, isDialog);
	}
	
}
