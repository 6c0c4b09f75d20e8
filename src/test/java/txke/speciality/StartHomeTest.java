/*
 * Robolectric tests for the launch screen and homepage: finding or creating the user, falling back
 * to the cached login, the network-failure dialog, the topic pager, product tiles, the survey,
 * version prompts, exit, and the bottom bar. Expected values come from rows of
 * stubs/server/data.txt, so those rows and these asserts change together. Tests point the app at a
 * server by writing "host" into the "config" preferences, and make a dead host by binding a port
 * and releasing it. Dialogs are found among shown AlertDialogs by title or message. The @After
 * method clears SResources.X_newVersion, which the version test sets as a static.
 */
package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import txke.engine.FileEngine;
import txke.entity.Product;
import txke.entity.Topic;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;
import txke.service.DownloadService;

public class StartHomeTest extends AppTestCase {
	/**
	 * Indexed by product id minus one: id 1 is BrandListAct, id 2 is TopicListAct, through id 8,
	 * TuanListAct.
	 */
	private static final Class<?>[] PRODUCT_SCREENS = { BrandListAct.class, TopicListAct.class, SpecialRankAct.class,
			DarenRecAct.class, ShopRecAct.class, SpecialDiscountAct.class, SeasonRecAct.class, TuanListAct.class };

	@After
	public void noNewVersion() {
		SResources.X_newVersion = "";
	}

	/**
	 * Returns, in file order, each line that starts with the kind followed by '|', split on '|'.
	 * Index 0 holds the kind itself. The list is empty when the kind has no rows.
	 */
	private static List<String[]> data(String kind) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8))
			if (line.startsWith(kind + "|"))
				rows.add(line.split("\\|"));
		return rows;
	}

	private static void setHost(String host) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("host", host).commit();
	}

	private static String closedHost() throws Exception {
		// The port is closed when the method returns, so the host names a port that no longer
		// listens, unless another process takes it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			return "127.0.0.1:" + s.getLocalPort();
		}
	}

	private static HttpURLConnection ask(String path, String header, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		c.setRequestProperty(header, value);
		// Reading the response code sends the request, so callers can read headers or the body
		// from the returned connection.
		c.getResponseCode();
		return c;
	}

	private static ActivityController<HomepageAct> openHome() {
		// Start opens the homepage, and the homepage is built from the intent Start produced.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		return Robolectric.buildActivity(HomepageAct.class, nextStarted(start)).setup();
	}

	private static SpecialEngine engine(HomepageAct home) {
		return ((TxkeApplication) home.getApplication()).getSpecialEngine();
	}

	/**
	 * Only showing AlertDialogs are checked, and the first whose title or message equals the text
	 * is returned. A null title or message becomes the string "null" through valueOf.
	 */
	private static AlertDialog find(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				if (text.equals(String.valueOf(s.getTitle())) || text.equals(String.valueOf(s.getMessage())))
					return (AlertDialog) d;
			}
		}
		return null;
	}

	private static AlertDialog shown(String text) {
		waitFor(() -> find(text) != null);
		return find(text);
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Waiting for dismissal lets the button's effects land before the caller asserts.
		waitFor(() -> !d.isShowing());
	}

	@Test
	public void newUserIsFoundStoredAndLoggedIn() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("txke_01", SResources.K_CHANNEL);
		assertEquals("txke_android_1.0", SResources.TTID);
		Intent home = nextStarted(start);
		assertEquals(HomepageAct.class.getName(), home.getComponent().getClassName());
		assertTrue(start.isFinishing());
		String user = SResources.CurUserName;
		// A new user's name is "u" followed by digits. The name is also used as a directory under
		// the files dir.
		assertTrue(user.matches("u\\d+"));
		assertEquals(user, ((TxkeApplication) start.getApplication()).getCurUser().getUsername());
		String stored = FileEngine.read(start.getFilesDir() + "/userinfo.dat");
		assertTrue(stored.startsWith("<user>") && stored.contains(user) && stored.endsWith("</user>"));
		assertTrue(new File(start.getFilesDir(), user).isDirectory());
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The first area row gives the stored location id in column 1 and the city name in column
		// 2.
		String[] city = data("area").get(0);
		assertEquals(city[1], FileEngine.read(start.getFilesDir() + "/locationId.dat"));
		assertEquals(city[2], SResources.LOCATIONCITY);
	}

	@Test
	public void returningUserLogsInFromTheFileWhenTheServerFailsOrIsSilent() throws Exception {
		// Opening the homepage first stores a user in userinfo.dat. Clearing CurUserName and
		// pointing at a closed host then forces Start to log in from that file.
		openHome();
		String user = SResources.CurUserName;
		setHost(closedHost());
		SResources.CurUserName = null;
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(HomepageAct.class.getName(), nextStarted(start).getComponent().getClassName());
		assertEquals(user, SResources.CurUserName);

		// This socket accepts connections but never replies. Start must still go on from the file,
		// and no failure dialog may appear.
		try (ServerSocket silent = new ServerSocket(0)) {
			setHost("127.0.0.1:" + silent.getLocalPort());
			SResources.CurUserName = null;
			Start waiting = Robolectric.buildActivity(Start.class).setup().get();
			assertEquals(HomepageAct.class.getName(), nextStarted(waiting).getComponent().getClassName());
			assertEquals(user, SResources.CurUserName);
		}
		assertNull(find("网络有误"));
	}

	@Test
	public void aLookupAnsweredAfterTheCacheLoginOpensNothingMore() {
		openHome();
		// Only create() runs. A message with what 1002 and times 11 is fed straight into
		// uihandler, which opens the homepage from the cached login. Once the requests settle, no
		// second activity may start.
		Start start = Robolectric.buildActivity(Start.class).create().get();
		Message tick = Message.obtain();
		tick.what = 1002;
		tick.getData().putInt("times", 11);
		start.uihandler.handleMessage(tick);
		assertEquals(HomepageAct.class.getName(), nextStarted(start).getComponent().getClassName());
		waitFor(() -> !requestsRunning());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void newUserOfflineGetsTheFailureDialogWithRetryAndExit() throws Exception {
		String server = "127.0.0.1:" + PORT;
		// A new user with no reachable server gets the failure dialog, and its negative button
		// finishes Start. For the second screen, the host is restored before the positive button
		// is pressed, so the retry reaches the server and stores the user.
		setHost(closedHost());
		Start first = Robolectric.buildActivity(Start.class).setup().get();
		AlertDialog d = shown("网络有误");
		assertEquals("网络有误，请确认网络设置正确或稍后重试！", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		Start second = Robolectric.buildActivity(Start.class).setup().get();
		AlertDialog again = shown("网络有误");
		setHost(server);
		press(again, DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomepageAct.class.getName(), nextStarted(second).getComponent().getClassName());
		assertFalse(FileEngine.read(second.getFilesDir() + "/userinfo.dat").isEmpty());
	}

	@Test
	public void topicPagerTurnsWithItsDotsAndOpensTopics() {
		HomepageAct home = openHome().get();
		ArrayList<Topic> topics = engine(home).mHomeTopicList.topicList;
		ViewPager pager = home.findViewById(R.id.vp_topic);
		ViewGroup dots = home.findViewById(R.id.lin_pageselect);
		// Waits for at least five topics and for the first topic's page to be laid out.
		waitFor(() -> topics.size() >= 5 && page(pager, topics.get(0)) != null);
		assertEquals("精彩推荐", text(home, R.id.txt_topic_title));
		// The dot for the current page is disabled and the others are enabled. The pager then
		// moves to page 1 on its own.
		assertFalse(dots.getChildAt(0).isEnabled());
		waitFor(() -> pager.getCurrentItem() == 1);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		for (int i = 2; i < 5; i++) {
			pager.setCurrentItem(i);
			Topic topic = topics.get(i);
			waitFor(() -> page(pager, topic) != null);
			assertFalse(dots.getChildAt(i).isEnabled());
			assertTrue(dots.getChildAt(i - 1).isEnabled());
		}
		page(pager, topics.get(4)).performClick();
		Intent detail = nextStarted(home);
		assertEquals(TopicDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(topics.get(4).getId(), ((Topic) detail.getParcelableExtra("topic")).getId());
		launch(detail);

		home.findViewById(R.id.lin_topic).performClick();
		Intent list = nextStarted(home);
		assertEquals(TopicListAct.class.getName(), list.getComponent().getClassName());
		assertNull(list.getExtras());
		launch(list);
	}

	/** The pager's page that shows the topic, if it is laid out. */
	private static View page(ViewPager pager, Topic topic) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// A page is matched when its content view shows the topic's title and content joined
			// by a newline.
			if (text(v, R.id.txt_topic_content).equals(topic.getTitle() + "\n" + topic.getContent()))
				return v;
		}
		return null;
	}

	@Test
	public void cardsAndTilesShowTheEightProductsAndOpenTheirScreens() throws Exception {
		Intent toHome = nextStarted(Robolectric.buildActivity(Start.class).setup().get());
		// This homepage runs against a dead host, so its products never load and tapping a tile
		// starts nothing.
		setHost(closedHost());
		HomepageAct offline = Robolectric.buildActivity(HomepageAct.class, toHome).setup().get();
		offline.findViewById(R.id.inc_model1).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
		setHost("127.0.0.1:" + PORT);
		HomepageAct home = openHome().get();
		List<String[]> rows = data("product");
		int[] views = { R.id.lin_brand, R.id.lin_eyoo, R.id.inc_model1, R.id.inc_model2, R.id.inc_model3,
				R.id.inc_model4, R.id.inc_model5, R.id.inc_model6 };
		View last = home.findViewById(views[7]);
		// Waits for the last tile to show product row 7's name, column 2.
		waitFor(() -> text(last, R.id.txt_name).equals(rows.get(7)[2]));
		assertEquals(rows.get(0)[2], text(home, R.id.txt_brand));
		assertEquals(rows.get(1)[2], text(home, R.id.txt_eyoo));
		ArrayList<Product> products = engine(home).mProductList;
		for (int i = 0; i < 8; i++) {
			// Brand and eyoo, positions 0 and 1, show their names in their own views, checked
			// above.
			if (i > 1)
				assertEquals(rows.get(i)[2], text(home.findViewById(views[i]), R.id.txt_name));
			home.findViewById(views[i]).performClick();
			Intent it = nextStarted(home);
			// For example, product id "2" maps to TopicListAct and also carries the product name
			// as "title" and the eyoo list URL.
			int id = Integer.parseInt(products.get(i).getId());
			assertEquals(PRODUCT_SCREENS[id - 1].getName(), it.getComponent().getClassName());
			if (id == 2) {
				assertEquals(products.get(i).getName(), it.getStringExtra("title"));
				assertEquals(SResources.HOST_NAME + "/special/special/getActiveList.html?type=eyoo",
						it.getStringExtra("url"));
			}
			launch(it);
		}
	}

	@Test
	public void surveyChoiceIsSentThankedAndNotAskedAgain() throws Exception {
		String title = data("survey").get(0)[1];
		ActivityController<HomepageAct> first = openHome();
		AlertDialog d = shown(title);
		// The dialog's item 1 shows the text of option row 1, column 2.
		assertEquals(data("option").get(1)[2], shadowOf(d).getItems()[1].toString());
		shadowOf(d).clickOnItem(1);
		press(d, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once answered, the survey endpoint queried with X_Username returns no <select>, and a
		// new homepage shows no survey.
		String reply = new String(ask(SResources.LINK_GETSURVEY, "X_Username", SResources.CurUserName)
				.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertFalse(reply.contains("<select>"));

		first.pause().stop().destroy();
		HomepageAct home = openHome().get();
		waitFor(() -> engine(home).mProductList.size() == 8);
		assertNull(find(title));
	}

	@Test
	public void surveyIsKeptForTheNextOpenWhenOffline() throws Exception {
		String title = data("survey").get(0)[1];
		ActivityController<HomepageAct> first = openHome();
		shown(title).dismiss();
		// Dismissing without answering saves the survey in data/survey.dat. The next homepage,
		// opened offline, shows it from that file.
		assertTrue(new File(first.get().getFilesDir(), "data/survey.dat").length() > 0);
		first.pause().stop().destroy();
		setHost(closedHost());
		Robolectric.buildActivity(HomepageAct.class).setup();
		shown(title);
	}

	@Test
	public void newerVersionGivesForcedAndOptionalPrompts() throws Exception {
		// The version header reads "newest;download URL;force=1" for client 0.4. For 0.9 the
		// optional prompt appears, so the force part depends on the client version.
		String forced = ask("/special/special/getBoutiqueSpecial.html", "X_Version", "Android_0.4")
				.getHeaderField(SResources.HEADER_NewVersion);
		String newest = data("version").get(0)[1];
		assertEquals(newest + ";http://127.0.0.1:" + PORT + "/download/client.apk;force=1", forced);
		SResources.X_newVersion = forced;
		HomepageAct home = openHome().get();
		AlertDialog d = shown("查找新版本");
		assertEquals("当前最新版本为V" + newest + ",您的版本已经不再被支持，下载新版本？", shadowOf(d).getMessage().toString());
		// The positive button of the forced prompt opens the download URL with ACTION_VIEW. Its
		// negative button finishes the homepage. The optional prompt's negative button leaves the
		// homepage open.
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent view = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:" + PORT + "/download/client.apk", view.getDataString());
		HomepageAct home2 = openHome().get();
		press(shown("查找新版本"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home2.isFinishing());

		SResources.X_newVersion = ask("/special/special/getBoutiqueSpecial.html", "X_Version", "Android_0.9")
				.getHeaderField(SResources.HEADER_NewVersion);
		HomepageAct home3 = openHome().get();
		AlertDialog optional = shown("查找新版本");
		assertEquals("当前最新版本为V" + newest + ",是否下载最新版本？", shadowOf(optional).getMessage().toString());
		press(optional, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home3.isFinishing());
	}

	@Test
	public void backAsksBeforeClosing() {
		HomepageAct home = openHome().get();
		// onKeyDown consumes back and only shows the dialog; the screen finishes after the
		// positive button.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = shown("确定要退出好食汇？");
		assertFalse(home.isFinishing());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void bottomBarOpensEachTab() {
		HomepageAct home = openHome().get();
		home.findViewById(R.id.inc_menu_home).performClick();
		// The home tab on the homepage itself starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		int[] tabs = { R.id.inc_menu_specialrec, R.id.inc_menu_specialsort, R.id.inc_menu_mycenter, R.id.inc_menu_more };
		Class<?>[] screens = { SpecialRecAct.class, SpecialMainTypeAct.class, PersonalCenterAct.class, MoreAct.class };
		Intent it = null;
		for (int i = 0; i < 4; i++) {
			home.findViewById(tabs[i]).performClick();
			it = nextStarted(home);
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			// The first three screens launch inside the loop. MoreAct is launched after it, to
			// test its own home tab.
			if (i < 3)
				launch(it);
		}
		assertFalse(home.isFinishing());
		MoreAct more = launch(it);
		more.findViewById(R.id.inc_menu_home).performClick();
		Intent back = nextStarted(more);
		assertEquals(HomepageAct.class.getName(), back.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP and SINGLE_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(more.isFinishing());
	}

	@Test
	public void quitFromMoreClosesTheHomepage() throws Exception {
		ActivityController<HomepageAct> home = openHome();
		home.get().findViewById(R.id.inc_menu_more).performClick();
		MoreAct more = launch(nextStarted(home.get()));
		more.findViewById(R.id.inc_more_exit).performClick();
		press(shown("确定要退出好食汇？"), DialogInterface.BUTTON_POSITIVE);
		Intent quit = nextStarted(more);
		assertEquals(HomepageAct.class.getName(), quit.getComponent().getClassName());
		// The homepage is singleTask, so the quit intent arrives through newIntent and finishes
		// it. After destroy, mTimer is cancelled, which Timer.schedule shows by throwing
		// IllegalStateException.
		ActivityInfo info = more.getPackageManager().getActivityInfo(quit.getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		Field f = HomepageAct.class.getDeclaredField("mTimer");
		f.setAccessible(true);
		Timer timer = (Timer) f.get(home.get());
		home.newIntent(quit);
		assertTrue(home.get().isFinishing());
		home.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void closingTheHomepageLeavesTheNearbyTabWorking() {
		ActivityController<HomepageAct> home = openHome();
		home.get().findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home.get()));
		SpecialEngine engine = engine(home.get());
		waitFor(() -> engine.mHomeSpecialList.specialList.size() > 0);
		// After the homepage is destroyed, the nearby tab's refresh header must still reload,
		// going from loading text to tap-to-refresh text.
		home.pause().stop().destroy();
		View header = rec.findViewById(R.id.inc_header);
		header.performClick();
		assertEquals("正在载入...", text(header, R.id.header_refresh));
		waitFor(() -> "点击刷新".equals(text(header, R.id.header_refresh)));
	}
}
