/*
 * Drives the specials browsing screens under Robolectric. Each test starts the app, taps a bottom
 * tab or a title button, and follows the Intent that tap started into the next screen. It then
 * checks what the lists show once the server's replies have arrived. The tab and title helpers
 * turn taps into started Intents. Screen texts are read either from the three gallery columns
 * (titles) or by having an adapter draw every row (texts). Where items may arrive in any order,
 * expected titles are compared after sorting.
 */
package txke.speciality;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import txke.entity.Special;
import txke.resource.SResources;

public class BrowseTest extends AppTestCase {
	/**
	 * The exact toast the search screen shows when a keyword matches nothing; the search test
	 * keeps tapping search until this is the latest toast.
	 */
	static final String NOT_FOUND = "很抱歉，目前没有找到此食品！我们会尽快完善食品列表";
	/**
	 * City names in the order the city list must show them; they are also the cells expected after
	 * 本地 in the categories tab's region grid.
	 */
	static final List<String> CITIES = asList("杭州", "上海", "北京", "成都", "广州");

	@Test
	public void nearbyTabShowsPagesRefreshesAndOpensADetail() {
		// The first page of the nearby tab fills the three gallery columns with 10 tiles in all.
		SpecialRecAct rec = launch(tab(startApp(), R.id.inc_menu_specialrec));
		waitFor(() -> titles(rec).size() == 10);
		assertTrue(titles(rec).contains("西湖龙井新茶"));

		View header = rec.findViewById(R.id.inc_header);
		TextView prompt = (TextView) header.findViewById(R.id.header_refresh);
		// Tapping the header starts a reload, so the prompt switches to the loading text at once,
		// before any reply.
		header.performClick();
		assertEquals("正在载入...", prompt.getText().toString());
		ViewGroup scroll = (ViewGroup) rec.findViewById(R.id.scrollview);
		// Scrolling to the end while that reload runs must leave the footer hidden, so no next
		// page is asked for during a refresh.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		assertEquals(View.INVISIBLE, rec.findViewById(R.id.inc_rooter).getVisibility());
		scroll.scrollTo(0, 0);
		// When the reload ends the prompt returns to 点击刷新 and a refresh time is stamped; the list
		// still holds 10, so the refresh replaced the page rather than appending it.
		waitFor(() -> "点击刷新".equals(prompt.getText().toString()));
		assertTrue(text(header, R.id.header_updated).startsWith("刷新时间："));
		assertEquals(10, titles(rec).size());

		// Reaching the bottom adds page two: 20 tiles in all, and the set size of 20 shows no
		// title came twice.
		toBottom(rec);
		waitFor(() -> titles(rec).size() == 20);
		assertEquals(20, new HashSet<>(titles(rec)).size());

		// The first tile of list1 opens the detail screen with all 20 items and the tapped one's
		// index, so the title at special_index must equal the tile's name.
		View first = column(rec, R.id.list1).getChildAt(0);
		first.performClick();
		Intent detail = nextStarted(rec);
		assertEquals(SpecialDetailAct.class.getName(), detail.getComponent().getClassName());
		ArrayList<Special> list = detail.getParcelableArrayListExtra("list");
		assertEquals(20, list.size());
		assertEquals(text(first, R.id.txt_name), list.get(detail.getIntExtra("special_index", -1)).getTitle());
	}

	@Test
	public void citiesOfTheNearbyTabOpenACitysSpecialsAndAreKeptForTheNextStart() {
		SpecialRecAct rec = launch(tab(startApp(), R.id.inc_menu_specialrec));
		// On the nearby tab the title's right button opens the city list with isAttention set.
		Intent toCities = title(rec, R.id.btn_right);
		assertTrue(toCities.getBooleanExtra("isAttention", false));
		AreaListAct cities = launch(toCities);
		ListView list = (ListView) cities.findViewById(R.id.list_city);
		waitFor(() -> texts(list, R.id.txt_name).equals(CITIES));

		// Row 1 is 上海 in CITIES order; tapping it opens that city's specials list with 上海 as its
		// title.
		shadowOf(list).performItemClick(1);
		Intent toList = nextStarted(cities);
		assertEquals("上海", toList.getStringExtra("title"));
		SpecialListAct shanghai = launch(toList);
		waitFor(() -> sorted(titles(shanghai)).equals(sorted(asList("南翔小笼", "五香豆", "蟹壳黄烧饼", "青团", "熏鱼"))));

		// Loading the cities leaves a non-empty data/region.dat in the files dir; a second visit
		// after a new start must show the same cities without any new dialog, which the unchanged
		// count of shown dialogs checks.
		assertTrue(new File(cities.getFilesDir(), "data/region.dat").length() > 0);
		SpecialRecAct next = launch(tab(startApp(), R.id.inc_menu_specialrec));
		int dialogs = ShadowDialog.getShownDialogs().size();
		AreaListAct again = launch(title(next, R.id.btn_right));
		waitFor(() -> texts((ListView) again.findViewById(R.id.list_city), R.id.txt_name).equals(CITIES));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void categoriesTabShowsRegionsAndGroupsAndOpensTheirLists() {
		SpecialMainTypeAct sort = launch(tab(startApp(), R.id.inc_menu_specialsort));
		// The region grid lives inside inc_area; it must hold 本地 plus five regions, and the group
		// list three groups.
		GridView regions = (GridView) sort.findViewById(R.id.inc_area).findViewById(R.id.grid_sort);
		ListView groups = (ListView) sort.findViewById(R.id.list_specialmaintype);
		waitFor(() -> texts(regions, R.id.txt_name).size() == 6 && texts(groups, R.id.txt_maintype).size() == 3);
		assertEquals(View.VISIBLE, sort.findViewById(R.id.inc_area).getVisibility());
		assertEquals("本地", texts(regions, R.id.txt_name).get(0));
		assertEquals(asList("按口味", "按种类", "按场合"), texts(groups, R.id.txt_maintype));

		// Cell 2 is 上海; its Intent carries a list URL built from SResources.HOST_NAME with
		// type=area and the region's id.
		shadowOf(regions).performItemClick(2);
		Intent region = nextStarted(sort);
		assertEquals("上海", region.getStringExtra("title"));
		assertEquals(SResources.HOST_NAME + "/special/special/getSpecialsByTag.html?type=area&typeId=31",
				region.getStringExtra("url"));

		// Each group row carries its own tag grid, read from the first group's row once all three
		// rows are laid out.
		waitFor(() -> groups.getChildCount() == 3);
		GridView tags = (GridView) groups.getChildAt(0).findViewById(R.id.grid_sort);
		assertEquals(asList("麻辣", "香甜", "咸鲜", "清淡"), texts(tags, R.id.txt_name));
		// Tag 1 is 香甜; the list it opens must hold exactly these nine specials, compared sorted.
		shadowOf(tags).performItemClick(1);
		Intent tag = nextStarted(sort);
		assertEquals("香甜", tag.getStringExtra("title"));
		SpecialListAct sweet = launch(tag);
		waitFor(() -> sorted(titles(sweet)).equals(sorted(asList("定胜糕", "桂花藕粉", "桂花糖年糕", "青团", "茯苓夹饼",
				"驴打滚", "果脯礼盒", "广式腊肠", "老婆饼"))));

		// On this tab the title's right button opens search instead of a city list.
		assertEquals(SearchAct.class.getName(), title(sort, R.id.btn_right).getComponent().getClassName());
	}

	@Test
	public void localEntryStaysOutOfTheSharedRegions() {
		// Checks that 本地 appears only in the region grid: the city list opened afterwards holds
		// exactly CITIES, and back on the categories tab the grid reads 本地 followed by those
		// cities, in that order.
		HomepageAct home = startApp();
		SpecialMainTypeAct sort = launch(tab(home, R.id.inc_menu_specialsort));
		GridView regions = (GridView) sort.findViewById(R.id.inc_area).findViewById(R.id.grid_sort);
		waitFor(() -> texts(regions, R.id.txt_name).size() == 6);

		SpecialRecAct rec = launch(tab(sort, R.id.inc_menu_specialrec));
		AreaListAct cities = launch(title(rec, R.id.btn_right));
		ListView list = (ListView) cities.findViewById(R.id.list_city);
		waitFor(() -> list.getCount() > 0);
		assertEquals(CITIES, texts(list, R.id.txt_name));

		SpecialMainTypeAct again = launch(tab(rec, R.id.inc_menu_specialsort));
		GridView regions2 = (GridView) again.findViewById(R.id.inc_area).findViewById(R.id.grid_sort);
		waitFor(() -> regions2.getCount() > 0);
		List<String> cells = new ArrayList<>(asList("本地"));
		cells.addAll(CITIES);
		assertEquals(cells, texts(regions2, R.id.txt_name));
	}

	@Test
	public void localListPagesAndIsFilteredThroughThePicker() {
		SpecialMainTypeAct sort = launch(tab(startApp(), R.id.inc_menu_specialsort));
		GridView regions = (GridView) sort.findViewById(R.id.inc_area).findViewById(R.id.grid_sort);
		waitFor(() -> regions.getCount() == 6
				&& ((ListView) sort.findViewById(R.id.list_specialmaintype)).getCount() == 3);
		// Cell 0 is 本地; it opens a list titled 本地食品 whose right title button reads 筛选 and opens
		// the picker.
		shadowOf(regions).performItemClick(0);
		SpecialListAct local = launch(nextStarted(sort));
		assertEquals("本地食品", text(local.findViewById(R.id.inc_title), R.id.txt_title));
		assertEquals("筛选", text(local.findViewById(R.id.inc_title), R.id.btn_right));
		// The local list shows 15 items first; reaching the bottom brings one more, 16 in all.
		waitFor(() -> titles(local).size() == 15);
		toBottom(local);
		waitFor(() -> titles(local).size() == 16);

		// Tag 1 of 按口味 (香甜) narrows the local list to three items and keeps the empty prompt
		// hidden.
		pickTag(local, 1);
		waitFor(() -> sorted(titles(local)).equals(sorted(asList("定胜糕", "桂花藕粉", "桂花糖年糕"))));
		assertEquals(View.GONE, local.findViewById(R.id.inc_prompt).getVisibility());

		// Tag 0 leaves no item, so the list empties and the prompt appears with 暂无信息.
		pickTag(local, 0);
		waitFor(() -> local.findViewById(R.id.inc_prompt).getVisibility() == View.VISIBLE);
		assertEquals("暂无信息", text(local.findViewById(R.id.inc_prompt), R.id.txt_prompt));
		assertEquals(0, titles(local).size());
	}

	@Test
	public void pickerOpenedBeforeTheGroupsArriveShowsThemWhenTheyCome() {
		Intent toSort = tab(startApp(), R.id.inc_menu_specialsort);
		// 分类, 本地 and 筛选 tapped in a row: no reply is handed on before the picker is up.
		SpecialMainTypeAct sort = open(toSort);
		GridView regions = (GridView) sort.findViewById(R.id.inc_area).findViewById(R.id.grid_sort);
		regions.performItemClick(null, 0, 0);
		SpecialListAct local = open(shadowOf(sort).getNextStartedActivity());
		local.findViewById(R.id.inc_title).findViewById(R.id.btn_right).performClick();
		SpecialSortListAct picker = open(shadowOf(local).getNextStartedActivity());
		ListView groups = (ListView) picker.findViewById(R.id.list_specialmaintype);
		// The picker starts with no groups because none of the pending replies has been handled
		// yet; the three groups must still appear once those replies run, without the picker being
		// reopened.
		assertEquals(0, groups.getCount());
		waitFor(() -> groups.getCount() == 3);
		assertEquals(asList("按口味", "按种类", "按场合"), texts(groups, R.id.txt_name));
	}

	@Test
	public void searchRefusesEmptyTextSaysWhenNothingIsFoundAndListsMatches() {
		SearchAct search = openSearch();
		EditText edt = (EditText) search.findViewById(R.id.edt_search);
		ListView result = (ListView) search.findViewById(R.id.list_result);
		View button = search.findViewById(R.id.imgbtn_search);

		// An empty search only shows a hint toast; the unchanged dialog count shows no dialog was
		// opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		button.performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// Results follow the typed text: setText then append builds 西湖莼, which matches only 西湖莼菜.
		edt.setText("西");
		edt.append("湖莼");
		waitFor(() -> texts(result, R.id.txt_name).equals(asList("西湖莼菜")));
		edt.setText("桂花");
		waitFor(() -> texts(result, R.id.txt_name).equals(asList("桂花藕粉", "桂花糖年糕")));
		// Row 1 of the 桂花 results is 桂花糖年糕; the detail screen gets the whole result list and that
		// row's index.
		shadowOf(result).performItemClick(1);
		Intent detail = nextStarted(search);
		assertEquals(SpecialDetailAct.class.getName(), detail.getComponent().getClassName());
		ArrayList<Special> list = detail.getParcelableArrayListExtra("list");
		assertEquals("桂花糖年糕", list.get(detail.getIntExtra("special_index", -1)).getTitle());

		// For a keyword with no match the loop taps search again each time the not-found toast is
		// not yet the latest, then checks the result list was emptied.
		edt.setText("火星");
		waitFor(() -> {
			if (!NOT_FOUND.equals(ShadowToast.getTextOfLatestToast()))
				button.performClick();
			return NOT_FOUND.equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(0, result.getCount());
	}

	@Test
	public void aSearchThatFailsWhileTypingLeavesTheScreenReady() {
		SearchAct search = openSearch();
		EditText edt = (EditText) search.findViewById(R.id.edt_search);
		ListView result = (ListView) search.findViewById(R.id.list_result);

		// Pointing the host setting at port 1 on the loopback makes the 酱 search fail; the test
		// waits for the httperror log line naming that keyword.
		host("127.0.0.1:1");
		edt.setText("酱");
		waitFor(() -> ShadowLog.getLogsForTag("httperror").stream().anyMatch(l -> l.msg.contains("keyword=酱")));
		// With the host restored, typing 酱鸭 until results appear shows the failed request left the
		// screen able to search; only 杭州酱鸭 may match.
		host("127.0.0.1:" + PORT);
		waitFor(() -> {
			if (result.getCount() == 0)
				edt.setText("酱鸭");
			return result.getCount() > 0;
		});
		assertEquals(asList("杭州酱鸭"), texts(result, R.id.txt_name));
	}

	/**
	 * Search is reached through the categories tab's right title button.
	 */
	private static SearchAct openSearch() {
		SpecialMainTypeAct sort = launch(tab(startApp(), R.id.inc_menu_specialsort));
		return launch(title(sort, R.id.btn_right));
	}

	/** Picks 按口味 and its tag at tagIndex in the local list's picker, handing the results back. */
	private static void pickTag(SpecialListAct local, int tagIndex) {
		Intent toPicker = title(local, R.id.btn_right);
		SpecialSortListAct picker = launch(toPicker);
		shadowOf((ListView) picker.findViewById(R.id.list_specialmaintype)).performItemClick(0);
		Intent toTags = nextStarted(picker);
		SpecialSubTypeAct tags = launch(toTags);
		assertEquals("按口味", text(tags.findViewById(R.id.inc_title), R.id.txt_title));
		shadowOf((ListView) tags.findViewById(R.id.list_specialsubtype)).performItemClick(tagIndex);
		// Robolectric does not pass results between separately built screens. The tag screen's
		// result is therefore handed to the picker by hand, and then the picker's result to the
		// local list, in that order. Each hand-off happens only after the screen giving it has
		// finished.
		assertTrue(tags.isFinishing());
		shadowOf(picker).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertTrue(picker.isFinishing());
		shadowOf(local).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Taps a menu item inside the mb bar and returns the Intent that tap started.
	 */
	private static Intent tab(Activity act, int id) {
		act.findViewById(R.id.mb).findViewById(id).performClick();
		return nextStarted(act);
	}

	/**
	 * Taps a button in the screen's title bar and returns the Intent it started.
	 */
	private static Intent title(Activity act, int id) {
		act.findViewById(R.id.inc_title).findViewById(id).performClick();
		return nextStarted(act);
	}

	/** Creates and resumes the screen without handing on any pending reply. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The activity class is looked up from the Intent's component name; the unchecked cast
			// fails at the caller's assignment if the Intent names some other screen.
			return Robolectric.buildActivity(cls, intent).create().start().resume().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the host value in the config preferences; commit writes it at once, so requests made
	 * right after see the new value.
	 */
	private static void host(String host) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("host", host).commit();
	}

	/**
	 * Waits until the content is taller than the scroll view, since a shorter one cannot scroll,
	 * then scrolls to its end where the footer must be visible.
	 */
	private static void toBottom(Activity act) {
		ViewGroup scroll = (ViewGroup) act.findViewById(R.id.scrollview);
		waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		assertEquals(View.VISIBLE, act.findViewById(R.id.inc_rooter).getVisibility());
	}

	/**
	 * One of the three gallery columns, list1, list2 or list3.
	 */
	private static ViewGroup column(Activity act, int id) {
		return (ViewGroup) act.findViewById(R.id.gallery_special).findViewById(id);
	}

	/**
	 * Names are gathered column by column, all of list1 first, so the order is not the on-screen
	 * order; callers compare counts, sets or sorted copies.
	 */
	private static List<String> titles(Activity act) {
		List<String> l = new ArrayList<>();
		for (int id : new int[] {R.id.list1, R.id.list2, R.id.list3}) {
			ViewGroup col = column(act, id);
			for (int i = 0; i < col.getChildCount(); i++)
				l.add(text(col.getChildAt(i), R.id.txt_name));
		}
		return l;
	}

	/** The texts of the rows the list knows of, drawn by its adapter. */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> l = new ArrayList<>();
		// Each row is drawn fresh with no convertView, so rows that are not laid out on screen are
		// read too.
		for (int i = 0; i < list.getCount(); i++)
			l.add(text(list.getAdapter().getView(i, null, (ViewGroup) list), id));
		return l;
	}

	/**
	 * Returns a sorted copy and leaves the argument as it was.
	 */
	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		Collections.sort(s);
		return s;
	}
}
