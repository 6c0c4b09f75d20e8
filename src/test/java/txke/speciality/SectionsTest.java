/*
 * Walks through each homepage section: brands, topics, eyoo topics, seasonal picks, the sales
 * rank, experts, shops, coupons and group buys. Each is opened from its homepage card, and the
 * tests check what it loads from the local test server, how it pages, refreshes, filters and
 * searches, and where its items lead. home waits until the application's special engine holds
 * eight products before any card is tapped, and open taps a card and launches the intent it
 * started. Paging goes through twoStops, while settle and waitFor cover the asynchronous loading
 * between steps.
 */
package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import txke.engine.FileEngine;
import txke.entity.Special;
import txke.entity.Tuan;

/** The homepage's sections, each reached from its card or tile. */
public class SectionsTest extends AppTestCase {

	private static HomepageAct home() {
		HomepageAct home = startApp();
		// Waits until the application's special engine holds exactly eight products, so the
		// homepage has its data before a card is tapped.
		waitFor(() -> ((TxkeApplication) home.getApplication()).getSpecialEngine().mProductList.size() == 8);
		return home;
	}

	/** Taps the homepage's card or tile and starts the screen it opens. */
	private static <T extends Activity> T open(HomepageAct home, int viewId) {
		home.findViewById(viewId).performClick();
		return launch(nextStarted(home));
	}

	/**
	 * For tests that need no homepage afterwards: starts a fresh one each time.
	 */
	private static <T extends Activity> T open(int viewId) {
		return open(home(), viewId);
	}

	private static String title(Activity act) {
		return text(act.findViewById(R.id.inc_title), R.id.txt_title);
	}

	/**
	 * The right title button is the refresh, filter, mode or past-rounds action, depending on the
	 * screen.
	 */
	private static View titleButton(Activity act, int id) {
		return act.findViewById(R.id.inc_title).findViewById(id);
	}

	/** Texts of every view with this id under root, in layout order. */
	private static List<String> texts(View root, int id) {
		List<String> l = new ArrayList<>();
		// Depth-first: a matching TextView is added before its children are searched, so the order
		// follows the view tree.
		if (root.getId() == id && root instanceof TextView)
			l.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		return l;
	}

	/** Rows of a list, without its footer. */
	private static int rows(ListView list) {
		// For example, ten items plus one footer make the adapter report 11, giving 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static int footer(ListView list) {
		// Builds the last adapter position, the footer, afresh with no convertView and returns its
		// visibility. The tests below expect VISIBLE while a next page loads and INVISIBLE once
		// paging is done.
		return list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility();
	}

	private static Intent tap(Activity act, AdapterView<?> view, int pos) {
		// Clicks by position with no view, using the position as the row id too, then returns the
		// intent the activity started.
		view.performItemClick(null, pos, pos);
		return nextStarted(act);
	}

	/** Waits until the "正在连接" dialog of the last request has closed. */
	private static void settle() {
		// Passes once no ProgressDialog among the dialogs shown so far is still showing; if no
		// request has shown one, it passes at once.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Scrolls to the footer and stops there twice, which asks for the next page. */
	private static void twoStops(ListView list) throws Exception {
		// Idles so pending posts have run, then scrolls thirty list heights, which is enough to
		// reach the footer for the page sizes in these tests.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 30; i++)
			list.scrollListBy(list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		// AbsListView keeps its scroll listener in a private field, so it is read by reflection
		// and called directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View popup(int id) {
		// Reads from the latest popup window Robolectric tracked for the application, which is the
		// search popup opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void popupSearch(Activity act, String key) {
		// Clicking the search field opens the popup; the key is typed into the popup's own field
		// and its search button pressed.
		act.findViewById(R.id.edt_search).performClick();
		((TextView) popup(R.id.edt_pop_search)).setText(key);
		popup(R.id.imgbtn_pop_search).performClick();
	}

	private static void assertWeb(Intent it, String page) {
		assertEquals(WebViewAct.class.getName(), it.getComponent().getClassName());
		// Web pages are expected on the local test server, with the client's ttid query parameter
		// appended.
		assertEquals("http://127.0.0.1:" + PORT + "/page/" + page + ".html?ttid=txke_android_1.0", it.getStringExtra("url"));
	}

	private static void assertDetail(Intent it, int index, String title) {
		assertEquals(SpecialDetailAct.class.getName(), it.getComponent().getClassName());
		// The detail screen gets the whole list plus an index; the -1 default makes a missing
		// extra fail the index check.
		assertEquals(index, it.getIntExtra("special_index", -1));
		ArrayList<Special> l = it.getParcelableArrayListExtra("list");
		assertEquals(title, l.get(index).getTitle());
	}

	@Test
	public void brandTileOpensTheBrandsSpecials() {
		BrandListAct act = open(R.id.lin_brand);
		assertEquals("品牌汇", title(act));
		ViewGroup content = act.findViewById(R.id.lin_content);
		// Five letter sections are expected, each built as a child of lin_content.
		waitFor(() -> content.getChildCount() == 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("A", "B", "H", "M", "X"), texts(content, R.id.txt_sort));
		assertEquals(List.of("阿福记", "安心坊"), texts(content.getChildAt(0), R.id.txt_brand));
		// Position 1 in the first section's grid is its second brand, so the intent carries that
		// brand's name as title.
		Intent it = tap(act, content.getChildAt(0).findViewById(R.id.grid_brand), 1);
		assertEquals("安心坊", it.getStringExtra("title"));
		SpecialListAct list = launch(it);
		assertEquals("安心坊", title(list));
		View gallery = list.findViewById(R.id.gallery_special);
		// The gallery fills asynchronously, so names are compared only once three have appeared;
		// containsAll ignores their order.
		waitFor(() -> texts(gallery, R.id.txt_name).size() == 3);
		assertTrue(texts(gallery, R.id.txt_name).containsAll(List.of("青团", "京味烤鸭", "怪味胡豆")));
	}

	@Test
	public void brandListNamesTheSectionsAtItsEdgesAndSwitchesMode() {
		BrandListAct act = open(R.id.lin_brand);
		ViewGroup content = act.findViewById(R.id.lin_content);
		waitFor(() -> content.getChildCount() == 5);
		View scroll = act.findViewById(R.id.scrollview);
		View top = act.findViewById(R.id.inc_top), bottom = act.findViewById(R.id.inc_bottom);
		// At the top no section header is pinned. At the second section its letter B is pinned on
		// top and the last letter X at the bottom. At the end H is pinned, not X, and the bottom
		// bar is hidden.
		assertEquals(View.INVISIBLE, top.getVisibility());
		scroll.scrollTo(0, content.getChildAt(1).getTop());
		assertEquals("B", text(top, R.id.txt_name));
		assertEquals("X", text(bottom, R.id.txt_name));
		scroll.scrollTo(0, content.getHeight());
		assertEquals("H", text(top, R.id.txt_name));
		assertEquals(View.INVISIBLE, bottom.getVisibility());

		// Brand logos show in the default mode; the right title button switches mode, and after
		// idling a logo in the last section is INVISIBLE.
		View img = ((ViewGroup) content.getChildAt(0).findViewById(R.id.grid_brand)).getChildAt(0).findViewById(R.id.img_brand);
		assertEquals(View.VISIBLE, img.getVisibility());
		titleButton(act, R.id.btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup grid = content.getChildAt(4).findViewById(R.id.grid_brand);
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.img_brand).getVisibility());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void brandListOnASmallScreenNamesItsLastSection() {
		BrandListAct act = open(R.id.lin_brand);
		ViewGroup content = act.findViewById(R.id.lin_content);
		waitFor(() -> content.getChildCount() == 5);
		shadowOf(Looper.getMainLooper()).idle();
		View scroll = act.findViewById(R.id.scrollview);
		scroll.scrollTo(0, content.getHeight());
		// On a 320x240 dp screen the same scroll to the end pins the last letter X, unlike the
		// default screen where it pins H.
		assertEquals("X", text(act.findViewById(R.id.inc_top), R.id.txt_name));
	}

	@Test
	public void brandSearchRefusesEmptyFindsAndReportsNothing() {
		BrandListAct act = open(R.id.lin_brand);
		waitFor(() -> ((ViewGroup) act.findViewById(R.id.lin_content)).getChildCount() == 5);
		popupSearch(act, "");
		// An empty keyword is refused with a toast before any request.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) popup(R.id.edt_pop_search)).setText("茶");
		popup(R.id.imgbtn_pop_search).performClick();
		ListView result = (ListView) popup(R.id.list_result);
		// Hits appear in a list inside the popup; tapping the single hit opens a brand page whose
		// url ends in that brand's id.
		waitFor(() -> result.getAdapter().getCount() == 1);
		Intent it = tap(act, result, 0);
		assertEquals("北山茶社", it.getStringExtra("title"));
		assertTrue(it.getStringExtra("url").endsWith("/special/special/getBrandSpecial.html?id=504"));
		((TextView) popup(R.id.edt_pop_search)).setText("咖啡");
		// A keyword with no hits shows the not-found toast and empties the result list instead of
		// keeping the earlier hit.
		popup(R.id.imgbtn_pop_search).performClick();
		waitFor(() -> "没有找到您要的结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, result.getAdapter().getCount());
	}

	@Test
	public void homeTopicsRefreshAndAskForTheNextPage() throws Exception {
		TopicListAct act = open(R.id.lin_topic);
		assertEquals("精彩推荐", title(act));
		ListView list = act.findViewById(R.id.list_topic);
		waitFor(() -> rows(list) == 5);
		// Refreshing must not duplicate rows, so the count stays five. Asking for the next page
		// shows the footer while loading, then hides it, still with five rows.
		titleButton(act, R.id.btn_right).performClick();
		settle();
		assertEquals(5, rows(list));
		twoStops(list);
		assertEquals(View.VISIBLE, footer(list));
		waitFor(() -> footer(list) == View.INVISIBLE);
		assertEquals(5, rows(list));
	}

	@Test
	public void eyooTopicOpensItsSpecials() {
		TopicListAct act = open(R.id.lin_eyoo);
		assertEquals("e游", title(act));
		ListView list = act.findViewById(R.id.list_topic);
		waitFor(() -> rows(list) == 3);
		TopicDetailAct detail = launch(tap(act, list, 2));
		assertEquals("详情", title(detail));
		View root = detail.getWindow().getDecorView();
		assertEquals("杭州一日游吃什么", text(root, R.id.txt_topic_title));
		// Only the shape of the time is checked: two year-month-day dates joined by a dash.
		assertTrue(text(root, R.id.txt_topic_time).matches("活动时间：\\d{4}-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d"));
		assertEquals("跟着西湖走，一路吃下去。", text(root, R.id.txt_topic_intro));
		assertEquals("游湖顺路吃", text(root, R.id.txt_rectitle));
		AdapterView<?> grid = detail.findViewById(R.id.grid_special);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// Refreshing the detail keeps five specials rather than adding the reloaded ones again.
		titleButton(detail, R.id.btn_right).performClick();
		settle();
		assertEquals(5, grid.getAdapter().getCount());
		assertDetail(tap(detail, grid, 2), 2, "西湖莼菜");
	}

	@Test
	public void seasonShowsTheCurrentTopicAndPastOnes() {
		SeasonRecAct act = open(R.id.inc_model5);
		assertEquals("时令推荐", title(act));
		View root = act.getWindow().getDecorView();
		// Waits on the topic title, which appears only after the current topic has loaded.
		waitFor(() -> "春茶上市".equals(text(root, R.id.txt_topic_title)));
		assertEquals("当季新茶", text(root, R.id.txt_rectitle));
		AdapterView<?> grid = act.findViewById(R.id.grid_special);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertDetail(tap(act, grid, 0), 0, "西湖龙井新茶");
		// The right button opens past rounds as a TopicListAct listing two earlier topics in
		// order.
		titleButton(act, R.id.btn_right).performClick();
		TopicListAct past = launch(nextStarted(act));
		assertEquals("往期推荐", title(past));
		ListView list = past.findViewById(R.id.list_topic);
		waitFor(() -> rows(list) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("冬季进补", "秋蟹时节"), texts(list, R.id.txt_topic_title));
	}

	@Test
	public void rankShowsTheGridRefreshesAndOpensAnItem() {
		SpecialRankAct act = open(R.id.inc_model1);
		assertEquals("热销榜", title(act));
		AdapterView<?> grid = act.findViewById(R.id.grid_rank);
		waitFor(() -> grid.getAdapter().getCount() == 20);
		// A refresh keeps twenty cells; the first cell shows rank 1 and opens as detail index 0.
		titleButton(act, R.id.btn_right).performClick();
		settle();
		assertEquals(20, grid.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(grid.getChildAt(0), R.id.txt_num));
		assertEquals("西湖龙井新茶", text(grid.getChildAt(0), R.id.txt_name));
		assertDetail(tap(act, grid, 0), 0, "西湖龙井新茶");
	}

	@Test
	public void oldRankShowsItsThreePages() {
		// Built directly instead of from the homepage, so no homepage data wait is needed.
		SpecialRankOldAct act = Robolectric.buildActivity(SpecialRankOldAct.class).setup().get();
		assertEquals("热销榜", title(act));
		ViewPager pager = act.findViewById(R.id.vp_rank);
		assertEquals(3, pager.getAdapter().getCount());
		// The selected tab's text is red and the others black; tapping week moves the pager to
		// page 1 and month to page 2.
		int red = act.getResources().getColor(R.color.red), black = act.getResources().getColor(R.color.black);
		TextView day = act.findViewById(R.id.btn_dayrank), week = act.findViewById(R.id.btn_weekrank);
		assertEquals(red, day.getCurrentTextColor());
		week.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(red, week.getCurrentTextColor());
		assertEquals(black, day.getCurrentTextColor());
		act.findViewById(R.id.btn_monthrank).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Waiting here means the progress dialog checked next can only come from the refresh
		// click.
		settle();
		titleButton(act, R.id.btn_right).performClick();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void expertsShowTheirSpecialsNextPageAndPreviousRound() {
		HomepageAct home = home();
		home.findViewById(R.id.inc_model2).performClick();
		// Built through an ActivityController rather than launch, so the test can pause and resume
		// it around the past-round screen it opens.
		ActivityController<DarenRecAct> c = Robolectric.buildActivity(DarenRecAct.class, nextStarted(home)).setup();
		DarenRecAct act = c.get();
		assertEquals("达人推荐", title(act));
		ViewGroup content = act.findViewById(R.id.lin_content);
		waitFor(() -> content.getChildCount() == 5);
		assertEquals("吃货小杭", text(content.getChildAt(0), R.id.txt_name));
		assertEquals("十年西湖边觅食", text(content.getChildAt(0), R.id.txt_reason));
		titleButton(act, R.id.btn_right).performClick();
		// The lifecycle follows the navigation: this screen is paused while the past round shows,
		// and resumed after that one is paused, stopped and destroyed.
		c.pause();
		ActivityController<DarenRecAct> back = Robolectric.buildActivity(DarenRecAct.class, nextStarted(act)).setup();
		DarenRecAct past = back.get();
		assertEquals("往期推荐", title(past));
		// The past-round screen hides its own right button.
		assertEquals(View.INVISIBLE, titleButton(past, R.id.btn_right).getVisibility());
		ViewGroup rows = past.findViewById(R.id.lin_content);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals(List.of("只吃湖里当天的鱼", "上期老饕推荐", "上期点心推荐"), texts(rows, R.id.txt_reason));
		back.pause();
		c.resume();
		back.stop().destroy();
		// Scrolling to the bottom of the first screen loads the next page, adding a sixth expert.
		act.findViewById(R.id.scrollview).scrollTo(0, content.getHeight());
		waitFor(() -> content.getChildCount() == 6);
		assertEquals("茶仙", text(content.getChildAt(5), R.id.txt_name));
		// Tapping an expert's block opens their user center with username, nickname and hometown
		// extras.
		content.getChildAt(1).findViewById(R.id.lin_daren).performClick();
		Intent u = nextStarted(act);
		assertEquals(UserCenterAct.class.getName(), u.getComponent().getClassName());
		assertEquals("meishi02", u.getStringExtra("username"));
		assertEquals("美食阿琳", u.getStringExtra("nickname"));
		assertEquals("上海", u.getStringExtra("hometown"));
		Intent special = tap(act, content.getChildAt(0).findViewById(R.id.gallery_special), 3);
		assertDetail(special, 3, "葱包桧");
		// The first expert's fourth special carries a discount price of 10, compared with zero
		// tolerance.
		assertEquals(10f, special.<Special>getParcelableArrayListExtra("list").get(3).getPrice_discount(), 0);
	}

	@Test
	public void shopsPageFilterAndOpenTheirPage() throws Exception {
		ShopRecAct act = open(R.id.inc_model3);
		assertEquals("精选店铺", title(act));
		ListView list = act.findViewById(R.id.list_shop);
		waitFor(() -> rows(list) == 10);
		twoStops(list);
		// One more page brings 10 rows to 12.
		waitFor(() -> rows(list) == 12);
		titleButton(act, R.id.btn_right).performClick();
		// Waits until the newest alert dialog is the filter dialog; the title is passed through
		// String.valueOf before comparing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "筛选".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView sorts = d.getListView();
		// Five options, the last being the all-entries choice: item 1 narrows the list to three
		// shops, and item 4 restores the first page of ten.
		assertEquals(5, sorts.getAdapter().getCount());
		assertEquals("全部", text(sorts.getAdapter().getView(4, null, sorts), R.id.txt_name));
		shadowOf(d).clickOnItem(1);
		waitFor(() -> rows(list) == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("山间茶舍", "花茶小院", "老茶客"), texts(list, R.id.txt_name));
		assertWeb(tap(act, list, 0), "shop/704");
		titleButton(act, R.id.btn_right).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(4);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void couponsPageUntilAShortPageAndOpenTheirPage() throws Exception {
		SpecialDiscountAct act = open(R.id.inc_model4);
		assertEquals("促销街", title(act));
		ListView list = act.findViewById(R.id.listview_discount);
		waitFor(() -> rows(list) == 10);
		twoStops(list);
		// The second page adds only three, fewer than ten, and asking again leaves the footer
		// hidden.
		waitFor(() -> rows(list) == 13);
		twoStops(list);
		assertEquals(View.INVISIBLE, footer(list));
		assertWeb(tap(act, list, 1), "coupon/802");
	}

	@Test
	public void couponsOpenedAgainShowEachCouponOnce() {
		HomepageAct home = home();
		SpecialDiscountAct act = open(home, R.id.inc_model4);
		ListView list = act.findViewById(R.id.listview_discount);
		waitFor(() -> rows(list) == 10);
		act.finish();
		SpecialDiscountAct again = open(home, R.id.inc_model4);
		// Reopening from the same homepage must show ten coupons, not the earlier ten plus a
		// reload.
		settle();
		assertEquals(10, rows(again.findViewById(R.id.listview_discount)));
	}

	@Test
	public void couponSearchKeepsEachKeywordOnceInItsHistory() throws Exception {
		SpecialDiscountAct act = open(R.id.inc_model4);
		ListView list = act.findViewById(R.id.listview_discount);
		waitFor(() -> rows(list) == 10);
		popupSearch(act, "");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) popup(R.id.edt_pop_search)).setText("花茶");
		popup(R.id.imgbtn_pop_search).performClick();
		waitFor(() -> rows(list) == 1);
		popupSearch(act, "茶");
		waitFor(() -> rows(list) == 3);
		// The field shows the last keyword searched.
		assertEquals("茶", text(act.getWindow().getDecorView(), R.id.edt_search));
		popupSearch(act, "茶");
		settle();
		String file = act.getFilesDir() + "/searchhistory.dat";
		// Keywords are stored each followed by a colon; searching the same keyword twice stores it
		// once, in first-search order.
		assertEquals("花茶:茶:", FileEngine.read(file));
		// This button opens the stored history; its first entry repeats the first search and gives
		// one row again.
		act.findViewById(R.id.imgbtn_search).performClick();
		ListView history = (ListView) popup(R.id.list_result);
		assertEquals(2, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		waitFor(() -> rows(list) == 1);
		// Clearing restores the unfiltered first page at once and empties the field; paging then
		// works as before, from 10 to 13.
		act.findViewById(R.id.imgbtn_clear).performClick();
		assertEquals(10, rows(list));
		assertEquals("", text(act.getWindow().getDecorView(), R.id.edt_search));
		twoStops(list);
		waitFor(() -> rows(list) == 13);
	}

	@Test
	public void tuanListPagesAndOpensAGroupBuy() throws Exception {
		TuanListAct act = open(R.id.inc_model6);
		assertEquals("团购列表", title(act));
		ListView list = act.findViewById(R.id.list_tuan);
		waitFor(() -> rows(list) == 10);
		// A refresh keeps ten rows; the eleventh appears only after paging.
		titleButton(act, R.id.btn_right).performClick();
		settle();
		assertEquals(10, rows(list));
		twoStops(list);
		waitFor(() -> rows(list) == 11);
		Intent it = tap(act, list, 3);
		// The detail receives the row index and the Tuan itself.
		assertEquals(3, it.getIntExtra("index", -1));
		assertEquals("胡同特产行点心八件", ((Tuan) it.getParcelableExtra("tuan")).getTitle());
	}

	@Test
	public void tuanDetailShowsTheDealCountdownAndNeighbours() throws Exception {
		TuanListAct act = open(R.id.inc_model6);
		ListView list = act.findViewById(R.id.list_tuan);
		waitFor(() -> rows(list) == 10);
		// Driven by a controller so the detail can be paused before another one is built.
		ActivityController<TuanDetailAct> c = Robolectric.buildActivity(TuanDetailAct.class, tap(act, list, 0)).setup();
		TuanDetailAct d = c.get();
		View r = d.getWindow().getDecorView();
		assertEquals("[乐享团]巴蜀风味馆火锅底料", text(r, R.id.txt_tuan_title));
		assertEquals("￥ 19.0", text(r, R.id.txt_price));
		assertEquals("原价：￥39.0", text(r, R.id.txt_original_price));
		// The figures agree: 19.0 out of 39.0 is about 0.487, shown as 4.9, and 39.0 - 19.0 gives
		// the 20.0 saving.
		assertEquals("折扣：4.9", text(r, R.id.txt_discount));
		assertEquals("节省：￥20.0", text(r, R.id.txt_jieyue));
		assertEquals("1540人已购买", text(r, R.id.txt_buynum));
		assertEquals("仅售19元，价值39元", text(r, R.id.txt_tip));
		assertEquals(List.of("商家地址：春熙路9号"), texts(r, R.id.txt_shopaddress));
		assertEquals(List.of("电话：028-60000001"), texts(r, R.id.txt_shopphone));
		// Accepts 19 or 20 remaining days and any hour count.
		assertTrue(text(r, R.id.txt_day).matches("剩余时间(19|20)天"));
		assertTrue(text(r, R.id.txt_hour).matches("\\d+小时"));
		// The previous and next neighbours show their current prices.
		assertEquals("现价：￥68.0", text(r, R.id.txt_lasttuan));
		assertEquals("现价：￥35.0", text(r, R.id.txt_nexttuan));
		d.findViewById(R.id.btn_goto).performClick();
		assertWeb(nextStarted(d), "deal/905");
		// Opening the next neighbour passes index 1 and finishes this detail instead of stacking
		// another on it.
		d.findViewById(R.id.rel_nexttuan).performClick();
		Intent next = nextStarted(d);
		assertEquals(1, next.getIntExtra("index", -1));
		assertTrue(d.isFinishing());

		twoStops(list);
		waitFor(() -> rows(list) == 11);
		c.pause();
		// Row 10, the only deal from the second page, has ended: the day line says so, the hour
		// line is empty, and its next neighbour shows 19.0.
		c = Robolectric.buildActivity(TuanDetailAct.class, tap(act, list, 10)).setup();
		View e = c.get().getWindow().getDecorView();
		assertEquals("已经结束", text(e, R.id.txt_day));
		assertEquals("", text(e, R.id.txt_hour));
		assertEquals("现价：￥19.0", text(e, R.id.txt_nexttuan));
		c.pause();
	}
}
