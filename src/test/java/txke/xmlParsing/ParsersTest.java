package txke.xmlParsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import txke.entity.BrandSort;
import txke.entity.Comment;
import txke.entity.Daren;
import txke.entity.DarenList;
import txke.entity.Evaluation;
import txke.entity.EvaluationList;
import txke.entity.HttpResult;
import txke.entity.NameValuePair;
import txke.entity.Product;
import txke.entity.Shop;
import txke.entity.ShopList;
import txke.entity.Special;
import txke.entity.SpecialDiscount;
import txke.entity.SpecialGroup;
import txke.entity.SpecialList;
import txke.entity.Survey;
import txke.entity.Topic;
import txke.entity.TopicList;
import txke.entity.Trader;
import txke.entity.TraderList;
import txke.entity.Tuan;
import txke.entity.TuanList;
import txke.entity.TuanShop;
import txke.entity.TxkeAd;
import txke.entity.TxkeAdList;
import txke.entity.User;
import txke.entity.UserList;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static InputStream xml(String body) throws Exception {
		return new ByteArrayInputStream((HEAD + body).getBytes("UTF-8"));
	}

	private static String pic(String id, int code) {
		return "http://txkserver/pic/" + id + "_" + code + ".jpg";
	}

	@Test
	public void specialList() throws Exception {
		SpecialList list = new SpecialXMLParser().getSpecialList(xml("<list ts=\"1336200000\" page=\"2\">"
				+ "<specialInfo><id>1001</id><title>阳澄湖大闸蟹</title><content>肉质鲜美</content><imageId>s1001</imageId>"
				+ "<width>200</width><height>150</height><tag>江苏</tag><created>1336100000</created>"
				+ "<commentCnt>3</commentCnt><favorCnt>12</favorCnt></specialInfo>"
				+ "<special><actionType>favor</actionType><actionTime>1336150000</actionTime>"
				+ "<specialInfo><id>1002</id><title>金华火腿</title><imageId></imageId></specialInfo>"
				+ "<actionStr>收藏了</actionStr></special></list>"));
		assertEquals(1336200000L, list.getTs());
		assertEquals(2, list.page);
		assertEquals(2, list.specialList.size());
		Special s = list.specialList.get(0);
		assertEquals("1001", s.getId());
		assertEquals("阳澄湖大闸蟹", s.getTitle());
		assertEquals("肉质鲜美", s.getContent());
		assertEquals(pic("s1001", 9), s.getSmallImg());
		assertEquals(pic("s1001", 10), s.getMediumImg());
		assertEquals(pic("s1001", 11), s.getLargeImg());
		assertEquals(pic("s1001", 12), s.getOtherImg());
		assertEquals(200, s.getSmallImgWidth());
		assertEquals(150, s.getSmallImgHeight());
		assertEquals("江苏", s.getTag());
		assertEquals(1336100000L, s.getCreated());
		assertEquals(3, s.getCommentCnt());
		assertEquals(12, s.getFavorCnt());
		Special wrapped = list.specialList.get(1);
		assertEquals("1002", wrapped.getId());
		assertEquals("金华火腿", wrapped.getTitle());
		assertEquals("favor", wrapped.getActionType());
		assertEquals(1336150000L, wrapped.getActionTime());
		assertEquals("收藏了", wrapped.getActionStr());
		assertNull(wrapped.getSmallImg());

		SpecialList empty = new SpecialXMLParser().getSpecialList(xml("<list/>"));
		assertEquals(0L, empty.getTs());
		assertEquals(0, empty.page);
		assertEquals(0, empty.specialList.size());
	}

	@Test
	public void topicList() throws Exception {
		TopicList list = new TopicXMLParser().getTopicList(xml("<list page=\"1\" title=\"精彩推荐\"><item><id>7</id>"
				+ "<title>中秋月饼专题</title><content>介绍</content><imageId>t7</imageId><recTitle>推荐食品</recTitle>"
				+ "<startTime>1336000000</startTime><endTime>1338000000</endTime><isReced>1</isReced></item>"
				+ "<item><id>8</id><title>端午</title></item></list>"));
		assertEquals(1, list.page);
		assertEquals("精彩推荐", list.getTitle());
		assertEquals(2, list.topicList.size());
		Topic t = list.topicList.get(0);
		assertEquals("7", t.getId());
		assertEquals("中秋月饼专题", t.getTitle());
		assertEquals("介绍", t.getContent());
		assertEquals(pic("t7", 0), t.getImgUrl());
		assertEquals("推荐食品", t.getRecTitle());
		assertEquals(1336000000L, t.getStartTime());
		assertEquals(1338000000L, t.getEndTime());
		assertEquals(1, t.getIsReced());
		assertEquals(0, list.topicList.get(1).getIsReced());
	}

	@Test
	public void tuanList() throws Exception {
		TuanList list = new TuanXMLParser().getTuanList(xml("<list page=\"3\"><group><site>美团</site>"
				+ "<site_url>http://www.meituan.com</site_url><city>北京</city><title>烤鸭套餐</title><tip>仅售88元</tip>"
				+ "<imageId>g1</imageId><url>http://www.meituan.com/deal/1.html</url><startTime>1336000000</startTime>"
				+ "<endTime>1999999999</endTime><value>198</value><price>88</price><rebate>4.4</rebate><bought>1024</bought>"
				+ "<shops><shop><shop_name>全聚德</shop_name><shop_address>前门大街30号</shop_address>"
				+ "<shop_phone>010-1234</shop_phone><remarks>需预约</remarks><city>天津</city></shop></shops></group></list>"));
		assertEquals(3, list.page);
		assertEquals(1, list.tuanList.size());
		Tuan t = list.tuanList.get(0);
		assertEquals("美团", t.getSite());
		assertEquals("http://www.meituan.com", t.getSiteUrl());
		assertEquals("北京", t.getCity());
		assertEquals("烤鸭套餐", t.getTitle());
		assertEquals("仅售88元", t.getTip());
		assertEquals(pic("g1", 14), t.getImgUrl());
		assertEquals(pic("g1", 15), t.getImgDetailUrl());
		assertEquals("http://www.meituan.com/deal/1.html", t.getDetailUrl());
		assertEquals(1336000000L, t.getStartTime());
		assertEquals(1999999999L, t.getEndTime());
		assertEquals(198f, t.getValue(), 0.001f);
		assertEquals(88f, t.getPrice(), 0.001f);
		assertEquals(4.4f, t.getRebate(), 0.001f);
		assertEquals(1024, t.getBought());
		assertEquals(1, t.getShopList().size());
		TuanShop shop = t.getShopList().get(0);
		assertEquals("全聚德", shop.getName());
		assertEquals("前门大街30号", shop.getAddress());
		assertEquals("010-1234", shop.getPhone());
		assertEquals("需预约", shop.getRemark());
		assertEquals("天津", shop.getCity());
	}

	@Test
	public void traderList() throws Exception {
		TraderXMLParser parser = new TraderXMLParser();
		TraderList list = parser.getTraderList(xml("<list page=\"1\"><element><specialId>1001</specialId>"
				+ "<title>蟹老大旗舰店</title><url>http://item.taobao.com/item.htm?id=1</url><pic_url></pic_url>"
				+ "<pic_url>http://img.example.com/t1.jpg</pic_url><pic_url>http://img.example.com/t2.jpg</pic_url>"
				+ "<resource>包邮￥39</resource></element></list>"));
		assertEquals(1, list.page);
		assertEquals(1, list.traderList.size());
		Trader t = list.traderList.get(0);
		assertEquals("1001", t.getId());
		assertEquals("蟹老大旗舰店", t.getTitle());
		assertEquals("http://item.taobao.com/item.htm?id=1", t.getResourceUrl());
		assertEquals("http://img.example.com/t1.jpg", t.getSmallImg());
		assertEquals("http://img.example.com/t1.jpg", t.getMediumImg());
		assertEquals("http://img.example.com/t1.jpg", t.getLargeImg());
		assertEquals("http://img.example.com/t1.jpg", t.getOtherImg());
		assertEquals("包邮￥39", t.getResource());
		assertNull(parser.getTraderList(xml("<result><element><title>x</title></element></result>")));
	}

	@Test
	public void areaList() throws Exception {
		ArrayList<NameValuePair> areas = new AreaXMLParser().getAreaList(xml("<list><area><areaId>11</areaId>"
				+ "<areaName>北京</areaName></area><area><areaId>31</areaId><areaName>上海</areaName></area></list>"));
		assertEquals(2, areas.size());
		assertEquals("11", areas.get(0).getKey());
		assertEquals("北京", areas.get(0).getValue());
		assertEquals("31", areas.get(1).getKey());
		assertEquals("上海", areas.get(1).getValue());
		ArrayList<NameValuePair> items = new AreaXMLParser().getAreaList(xml(
				"<list><item><itemId>3</itemId><itemName>零食</itemName></item></list>"));
		assertEquals(1, items.size());
		assertEquals("3", items.get(0).getKey());
		assertEquals("零食", items.get(0).getValue());
	}

	@Test
	public void specialGroupList() throws Exception {
		ArrayList<SpecialGroup> groups = new SpecialGroupXMLParser().getSpecialGroupList(xml("<list>"
				+ "<group name=\"按口味\"><tagItem><tagId>21</tagId><tagName>麻辣</tagName></tagItem>"
				+ "<tagItem><tagId>22</tagId><tagName>香甜</tagName></tagItem></group>"
				+ "<group name=\"按场合\"><tagItem><tagId>31</tagId><tagName>送礼</tagName></tagItem></group></list>"));
		assertEquals(2, groups.size());
		assertEquals("按口味", groups.get(0).getName());
		assertEquals(2, groups.get(0).mTagList.size());
		assertEquals("21", groups.get(0).mTagList.get(0).getKey());
		assertEquals("麻辣", groups.get(0).mTagList.get(0).getValue());
		assertEquals("香甜", groups.get(0).mTagList.get(1).getValue());
		assertEquals("按场合", groups.get(1).getName());
		assertEquals(1, groups.get(1).mTagList.size());
		assertEquals("31", groups.get(1).mTagList.get(0).getKey());
	}

	@Test
	public void productList() throws Exception {
		ArrayList<Product> products = new ProductXMLParser().getProductList(xml("<boutiqueList>"
				+ "<boutiqueInfo><id>1</id><title>品牌汇</title><image>p1</image></boutiqueInfo>"
				+ "<boutiqueInfo><id>2</id><title>e游</title><image>p2</image></boutiqueInfo></boutiqueList>"));
		assertEquals(2, products.size());
		assertEquals("1", products.get(0).getId());
		assertEquals("品牌汇", products.get(0).getName());
		assertEquals(pic("p1", 0), products.get(0).getImage());
		assertEquals("2", products.get(1).getId());
		assertEquals(pic("p2", 0), products.get(1).getImage());
	}

	@Test
	public void brandList() throws Exception {
		ArrayList<BrandSort> sorts = new BrandXMLParser().getBrandList(xml("<list><brandInfo><name>散户</name>"
				+ "<id>500</id></brandInfo><brandList title=\"A\"><brandInfo><name>奥利奥</name><id>501</id>"
				+ "<image>b501</image></brandInfo></brandList><brandList title=\"B\"><brandInfo><name>百草味</name>"
				+ "<id>502</id><image>b502</image></brandInfo><brandInfo><name>白象</name><id>503</id></brandInfo>"
				+ "</brandList></list>"));
		assertEquals(2, sorts.size());
		assertEquals("A", sorts.get(0).name);
		assertEquals(1, sorts.get(0).brandList.size());
		assertEquals("奥利奥", sorts.get(0).brandList.get(0).getName());
		assertEquals("501", sorts.get(0).brandList.get(0).getId());
		assertEquals(pic("b501", 0), sorts.get(0).brandList.get(0).getImgUrl());
		assertEquals("B", sorts.get(1).name);
		assertEquals(2, sorts.get(1).brandList.size());
		assertEquals("503", sorts.get(1).brandList.get(1).getId());
	}

	@Test
	public void darenList() throws Exception {
		DarenList list = new DarenXMLParser().getDarenList(xml("<list page=\"2\"><expert><username>u9</username>"
				+ "<nickname>吃货达人</nickname><avatarId>a9</avatarId><city>成都</city><reason>十年老饕</reason>"
				+ "<specialInfo><id>1001</id><title>阳澄湖大闸蟹</title><content>c</content><imageId>s1001</imageId>"
				+ "<width>200</width><height>150</height><tag>江苏</tag><created>1336100000</created>"
				+ "<commentCnt>3</commentCnt><favorCnt>12</favorCnt></specialInfo>"
				+ "<specialInfo><id>1002</id></specialInfo></expert>"
				+ "<expert><username>u10</username></expert></list>"));
		assertEquals(2, list.page);
		assertEquals(2, list.darenList.size());
		Daren d = list.darenList.get(0);
		assertEquals("u9", d.getUserName());
		assertEquals("吃货达人", d.getNickName());
		assertEquals(pic("a9", 1), d.getAvatar());
		assertEquals("成都", d.getCity());
		assertEquals("十年老饕", d.getRecReason());
		assertEquals(2, d.getSpecialList().specialList.size());
		Special s = d.getSpecialList().specialList.get(0);
		assertEquals("1001", s.getId());
		assertEquals("阳澄湖大闸蟹", s.getTitle());
		assertEquals(pic("s1001", 9), s.getSmallImg());
		assertEquals(pic("s1001", 12), s.getOtherImg());
		assertEquals(150, s.getSmallImgHeight());
		assertEquals(1336100000L, s.getCreated());
		assertEquals(12, s.getFavorCnt());
		assertEquals("1002", d.getSpecialList().specialList.get(1).getId());
		assertEquals(0, list.darenList.get(1).getSpecialList().specialList.size());
	}

	@Test
	public void shopList() throws Exception {
		ShopList list = new ShopXMLParser().getShopList(xml("<list page=\"4\"><shop><name>良品铺子</name>"
				+ "<itemId>3</itemId><itemName>零食</itemName><content>简介</content><image>sh1a</image>"
				+ "<image>sh1b</image><resource>http://shop.taobao.com/1</resource></shop></list>"));
		assertEquals(4, list.page);
		assertEquals(1, list.shopList.size());
		Shop s = list.shopList.get(0);
		assertEquals("良品铺子", s.getTitle());
		assertEquals("3", s.getId());
		assertEquals("零食", s.getSort());
		assertEquals("简介", s.getIntro());
		assertEquals(2, s.getImgList().size());
		assertEquals(pic("sh1a", 12), s.getImgList().get(0));
		assertEquals(pic("sh1b", 12), s.getImgList().get(1));
		assertEquals("http://shop.taobao.com/1", s.getResourceUrl());
	}

	@Test
	public void evaluationList() throws Exception {
		EvaluationList list = new EvaluationXMLParser().getEvaluationList(xml("<list total=\"5\"><evaluation>"
				+ "<id>300</id><score>5</score><commentCnt>1</commentCnt><content>好吃</content><imageId>e300</imageId>"
				+ "<created>1336200000</created><specialId>1001</specialId><specialTitle>阳澄湖大闸蟹</specialTitle>"
				+ "<username>u1</username><nickname>老张</nickname><avatarId>a1</avatarId><city>苏州</city>"
				+ "<geoInfo><city>上海</city><lat>31.2</lat><lon>121.4</lon><version>1.0</version>"
				+ "<platform>Android</platform><specific>徐汇区</specific></geoInfo></evaluation></list>"));
		assertEquals(5, list.totalNum);
		assertEquals(1, list.evaluationList.size());
		Evaluation e = list.evaluationList.get(0);
		assertEquals("300", e.getId());
		assertEquals(5, e.getScore());
		assertEquals(1, e.getCommentCnt());
		assertEquals("好吃", e.getContent());
		assertEquals(pic("e300", 13), e.getImgUrl());
		assertEquals(1336200000L, e.getCreated());
		assertEquals("1001", e.getSpecialId());
		assertEquals("阳澄湖大闸蟹", e.getSpecialName());
		assertEquals("u1", e.getUserName());
		assertEquals("老张", e.getNickName());
		assertEquals(pic("a1", 1), e.getAvatar());
		assertEquals("苏州", e.getHometown());
		assertEquals("上海", e.getGeoInfo().getCity());
		assertEquals(31.2, e.getGeoInfo().getLatitude(), 1e-9);
		assertEquals(121.4, e.getGeoInfo().getLongitude(), 1e-9);
		assertEquals("1.0", e.getGeoInfo().getVersion());
		assertEquals("Android", e.getGeoInfo().getPlatform());
		assertEquals("徐汇区", e.getGeoInfo().getLocation());

		EvaluationList noTotal = new EvaluationXMLParser().getEvaluationList(xml("<list></list>"));
		assertEquals(0, noTotal.totalNum);
		assertEquals(0, noTotal.evaluationList.size());
	}

	@Test
	public void commentList() throws Exception {
		ArrayList<Comment> comments = new CommentXMLParser().getCommentList(xml("<list><commentItem><id>90</id>"
				+ "<username>u2</username><nickname>小王</nickname><avatarId>a2</avatarId><city>杭州</city>"
				+ "<created>1336200000</created><content>同意</content><geoInfo><city>宁波</city><lat>30.27</lat>"
				+ "<lon>120.15</lon><specific>西湖区</specific><version>1.0</version><platform>Android</platform></geoInfo>"
				+ "<adminReply><created>1336300000</created><content>谢谢支持</content></adminReply></commentItem>"
				+ "<commentItem><id>91</id><content>不错</content></commentItem></list>"));
		assertEquals(2, comments.size());
		Comment c = comments.get(0);
		assertEquals("90", c.getId());
		assertEquals("u2", c.getUserName());
		assertEquals("小王", c.getNickName());
		assertEquals(pic("a2", 1), c.getAvatar());
		assertEquals("杭州", c.getCity());
		assertEquals(1336200000L, c.getCreated());
		assertEquals("同意", c.getContent());
		assertEquals(1336300000L, c.getReplyCreated());
		assertEquals("谢谢支持", c.getReplyContent());
		assertEquals("宁波", c.getGeoInfo().getCity());
		assertEquals(30.27, c.getGeoInfo().getLatitude(), 1e-9);
		assertEquals(120.15, c.getGeoInfo().getLongitude(), 1e-9);
		assertEquals("西湖区", c.getGeoInfo().getLocation());
		assertEquals("Android", c.getGeoInfo().getPlatform());
		assertEquals("不错", comments.get(1).getContent());
		assertEquals(0L, comments.get(1).getReplyCreated());
	}

	@Test
	public void userInfo() throws Exception {
		User u = new UserInfoXmlParser().getUserInfo(xml("<result><user><id>17</id><username>u1</username>"
				+ "<nickname>老张</nickname><password></password><mobile>13800000000</mobile><gender>男</gender>"
				+ "<birthday>1980-01-02</birthday><city>苏州</city><email>a@b.c</email><note>爱吃</note>"
				+ "<credit>10</credit><score>5</score><level>1</level><faith>0</faith><complete>80</complete>"
				+ "<lianghao></lianghao><avatarId>a1</avatarId><regdate>2012-05-01</regdate></user></result>"));
		assertEquals("17", u.getId());
		assertEquals("u1", u.getUsername());
		assertEquals("老张", u.getNickname());
		assertEquals("", u.getPassword());
		assertEquals("13800000000", u.getMobile());
		assertEquals("男", u.getGender());
		assertEquals("1980-01-02", u.getBirthday());
		assertEquals("苏州", u.getCity());
		assertEquals("a@b.c", u.getEmail());
		assertEquals("爱吃", u.getNote());
		assertEquals(10, u.getCredit());
		assertEquals("5", u.getScore());
		assertEquals("1", u.getLevel());
		assertEquals("0", u.getFaith());
		assertEquals(80, u.getComplete());
		assertEquals(pic("a1", 1), u.getAvatar());
		assertEquals("2012-05-01", u.getRegdate());

		UserList list = new UserInfoXmlParser().getUserInfolist(xml("<list page=\"1\"><userInfo><username>u2</username>"
				+ "<nickname>小王</nickname><avatarId>a2</avatarId><city>杭州</city><gender>女</gender></userInfo>"
				+ "<user><username>u3</username></user><userInfo><username>u4</username></userInfo></list>"));
		assertEquals(1, list.page);
		assertEquals(3, list.userList.size());
		assertEquals("u2", list.userList.get(0).getUsername());
		assertEquals("小王", list.userList.get(0).getNickname());
		assertEquals(pic("a2", 1), list.userList.get(0).getAvatar());
		assertEquals("杭州", list.userList.get(0).getCity());
		assertEquals("女", list.userList.get(0).getGender());
		assertEquals("u3", list.userList.get(1).getUsername());
		assertEquals("u4", list.userList.get(2).getUsername());
	}

	@Test
	public void survey() throws Exception {
		Survey s = new SurveyXMLParser().getSurvey(xml("<list><title>您最常买哪类食品？</title><type>1</type>"
				+ "<select><id>1</id><title>零食</title></select><select><id>2</id><title>生鲜</title></select></list>"));
		assertEquals("您最常买哪类食品？", s.getTitle());
		assertEquals(1, s.getType());
		assertEquals(2, s.selectList.size());
		assertEquals("1", s.selectList.get(0).getKey());
		assertEquals("零食", s.selectList.get(0).getValue());
		assertEquals("2", s.selectList.get(1).getKey());
		assertEquals("生鲜", s.selectList.get(1).getValue());
		assertEquals(0, new SurveyXMLParser().getSurvey(xml("<list></list>")).selectList.size());
	}

	@Test
	public void specialDiscount() throws Exception {
		List<SpecialDiscount> list = new SpecialDiscountXMLParser().getSpecialDiscount(xml("<root><element>"
				+ "<click_url>http://s.click.taobao.com/x</click_url><coupon_price>19.9</coupon_price><price>39.0</price>"
				+ "<title>坚果礼盒</title><volume>320</volume><img_id>d1</img_id></element>"
				+ "<element><title>蜜饯</title><img_id></img_id></element></root>"));
		assertEquals(2, list.size());
		SpecialDiscount d = list.get(0);
		assertEquals("http://s.click.taobao.com/x", d.click_url);
		assertEquals("19.9", d.coupon_price);
		assertEquals("39.0", d.price);
		assertEquals("坚果礼盒", d.title);
		assertEquals("320", d.volume);
		assertEquals(pic("d1", 5), d.pic_url);
		assertEquals("蜜饯", list.get(1).title);
		assertNull(list.get(1).pic_url);
	}

	@Test
	public void adList() throws Exception {
		ArrayList<TxkeAdList> lists = new TxkeAdXmlParser().getTAd(xml("<adlist><item pos=\"2\"><id>9</id>"
				+ "<ad><id>5</id><img>i5</img><url>http://txkserver/a</url><content>新品</content></ad></item></adlist>"));
		assertEquals(1, lists.size());
		assertEquals(2, lists.get(0).getAdPos());
		TxkeAd ad = lists.get(0).getAds().get(0);
		assertEquals(5, ad.getId());
		assertEquals(pic("i5", 0), ad.getADPic());
		assertEquals("http://txkserver/a", ad.getLink());
		assertEquals("新品", ad.getContent());
	}

	@Test
	public void httpResult() throws Exception {
		HttpResult r = new HttpResultXMLParser().getHttpResult(xml("<result code=\"3\"><msg>您已经收藏过了</msg></result>"));
		assertEquals(3, r.getResultCode());
		assertEquals("您已经收藏过了", r.getResultInfo());
	}
}
