/*
 * Robolectric tests drive the special-detail screen and every screen it opens: seller lists,
 * seller detail, share, guess-like and reviewer lists, fan lists and the in-app browser. Most
 * tests reach the detail screen the same way: start the app, tap the 周边关注 tab, then tap a gallery
 * item by its title. Helpers find clickable items by a depth-first view search, click and then
 * idle the main looper, read private booleans by reflection, and call the local server on PORT
 * over plain HTTP. Some tests change static or stored state, such as the "host" preference or the
 * BShare verify flag, and the verify flag is put back in a finally block.
 */
package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bshare.BShare;
import com.bshare.core.PlatformType;
import com.bshare.core.ShareResult;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import txke.control.GalleryView;
import txke.entity.Special;
import txke.entity.Trader;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;

public class SpecialDetailTest extends AppTestCase {

	/** Start → tab 周边关注 → the item with this title → the detail screen it opens. */
	private static SpecialDetailAct openDetail(String title) {
		HomepageAct home = startApp();
		home.findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home));
		return launch(tapItem(rec, (GalleryView) rec.findViewById(R.id.gallery_special), title));
	}

	/**
	 * Waits until the item is laid out, because the gallery fills in after the data arrives. It
	 * returns the started intent without launching it, so a caller can change the environment
	 * before the screen is created, as the no-sellers test does.
	 */
	private static Intent tapItem(Activity act, GalleryView gallery, String title) {
		waitFor(() -> findItem(gallery, title) != null);
		findItem(gallery, title).performClick();
		return nextStarted(act);
	}

	/**
	 * Depth-first search in child order. A match needs a click listener and a txt_name view whose
	 * text equals the title exactly. The first match wins. It returns null when nothing matches,
	 * which is the condition waitFor polls on.
	 */
	private static View findItem(ViewGroup group, String title) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.hasOnClickListeners() && child.findViewById(R.id.txt_name) != null
					&& title.equals(((TextView) child.findViewById(R.id.txt_name)).getText().toString()))
				return child;
			// Descends into a child group only after the child itself failed to match, so an outer
			// clickable item is returned before any nested one.
			View found = child instanceof ViewGroup ? findItem((ViewGroup) child, title) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Counts clickable views but does not look inside a clickable group, so an item row with
	 * clickable parts inside counts once. For example, a gallery of 15 clickable rows gives 15.
	 */
	private static int itemCount(ViewGroup group) {
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.hasOnClickListeners())
				n++;
			else if (child instanceof ViewGroup)
				n += itemCount((ViewGroup) child);
		}
		return n;
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		// Idling runs work the click posted to the main looper before the caller asserts.
		// clickTitle does not idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickTitle(Activity act, int id) {
		// The lookup is scoped to the inc_title include, so btn_left and btn_right resolve inside
		// the title bar.
		act.findViewById(R.id.inc_title).findViewById(id).performClick();
	}

	private static boolean visible(Activity act, int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static PopupWindow popup() {
		// Returns the latest popup shown anywhere in the application, or null if none has been
		// shown; the no-data test relies on that null.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Asks the stand-in directly, as another device would; returns the reply body. */
	private static String ask(String path, String device) throws Exception {
		// Bypasses the app and sends the request straight to the server, setting the X_UniqueId
		// header to the given device id.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		c.setRequestProperty("X_UniqueId", device);
		// Status codes of 400 and up are read from the error stream, so the error body is returned
		// instead of getInputStream throwing.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads a boolean declared on the object's own runtime class, not on a superclass. Reflection
	 * failures are rethrown unchecked, so lambdas passed to waitFor can call it.
	 */
	private static boolean flag(Object act, String name) {
		try {
			Field f = act.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getBoolean(act);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void detailShowsTheSpecialItsSellersAndRelatedLists() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		assertEquals("西湖龙井新茶", text(detail, R.id.txt_title));
		assertEquals("明前采摘，豆瓣香，汤色嫩绿。", text(detail, R.id.txt_specialname));
		assertEquals("折扣价：￥128.0", text(detail, R.id.txt_price_discount));
		assertEquals("原价：￥168.0", text(detail, R.id.txt_price_original));
		assertEquals("销量：2310", text(detail, R.id.txt_sale_volume));
		ImageView image = (ImageView) detail.findViewById(R.id.img_special);
		Drawable placeholder = detail.getResources().getDrawable(R.drawable.img_default);
		// Waits until the image's intrinsic width differs from the placeholder's, which is taken
		// to mean the downloaded image has replaced it. This relies on the two widths being
		// different.
		waitFor(() -> image.getDrawable().getIntrinsicWidth() != placeholder.getIntrinsicWidth());
		// The seller, guess-like and user-like sections each become visible only after their own
		// load finishes, so all three are awaited together.
		waitFor(() -> visible(detail, R.id.lin_buy) && visible(detail, R.id.lin_guesslike)
				&& visible(detail, R.id.lin_userlike));
		assertEquals("3家商户供货  去购买", text(detail, R.id.txt_buy));
		assertEquals(3, ((ListView) detail.findViewById(R.id.grid_trader)).getAdapter().getCount());
		assertEquals("杭白菊", text(detail, R.id.txt_guesslike1));
		assertFalse(text(detail, R.id.txt_userlike1).isEmpty());

		click(detail, R.id.txt_browser_special);
		// The browser link is built from the local host and the special's id, 1001.
		assertEquals("http://127.0.0.1:" + PORT + "/page/special/1001.html", nextStarted(detail).getStringExtra("url"));
		clickTitle(detail, R.id.btn_right);
		Intent home = nextStarted(detail);
		assertEquals(HomepageAct.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		clickTitle(detail, R.id.btn_left);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void sellersOpenTheirPagesWithTheTtidOnShopLinks() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		waitFor(() -> visible(detail, R.id.lin_buy));
		click(detail, R.id.lin_buy);
		TraderListAct list = launch(nextStarted(detail));
		assertEquals("推荐产品", text(list, R.id.txt_title));
		ListView rows = (ListView) list.findViewById(R.id.list_trader);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("北山茶叶铺", text(row, R.id.txt_name));
		assertEquals("茶园直供，当季新茶。", text(row, R.id.txt_intro));
		rows.performItemClick(row, 0, 0);
		String page = "http://127.0.0.1:" + PORT + "/page/seller/601.html";
		assertEquals(page, nextStarted(list).getStringExtra("url"));

		ListView traders = (ListView) detail.findViewById(R.id.grid_trader);
		// A null view is passed, so only the position, 0, selects the seller.
		traders.performItemClick(null, 0, 0);
		Intent open = nextStarted(detail);
		TraderDetailAct seller = launch(open);
		assertEquals("商家详情", text(seller, R.id.txt_title));
		assertEquals("北山茶叶铺", text(seller, R.id.txt_name));
		assertEquals("茶园直供，当季新茶。", text(seller, R.id.txt_intro));
		assertEquals("包邮", text(seller, R.id.txt_tag));
		assertEquals("￥128", text(seller, R.id.txt_price));
		click(seller, R.id.btn_source);
		assertEquals(page, nextStarted(seller).getStringExtra("url"));

		Trader shop = open.getParcelableExtra("trader");
		shop.setResourceUrl(" shop.taobao.com/item.htm?id=7");
		open.putExtra("trader", shop);
		TraderDetailAct taobao = launch(open);
		click(taobao, R.id.lin_price);
		assertEquals("http://shop.taobao.com/item.htm?id=7&ttid=" + SResources.TTID,
				nextStarted(taobao).getStringExtra("url"));
	}

	@Test
	public void withoutSellersTheBuyBarStaysHiddenAndBuyingSaysSo() {
		HomepageAct home = startApp();
		home.findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home));
		Intent open = tapItem(rec, (GalleryView) rec.findViewById(R.id.gallery_special), "西湖龙井新茶");
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("host", "127.0.0.1:1")
				.commit();
		SpecialDetailAct detail = launch(open);
		// Polls the three private finish flags instead of visibility, because on failure the
		// sections stay hidden and visibility never changes.
		waitFor(() -> flag(detail, "isRefreshTraderFinish") && flag(detail, "isRefreshGuessLikeFinish")
				&& flag(detail, "isRefreshUserLikeFinish"));
		assertFalse(visible(detail, R.id.lin_buy));
		assertFalse(visible(detail, R.id.lin_guesslike));
		assertFalse(visible(detail, R.id.lin_userlike));
		click(detail, R.id.img_special);
		assertEquals("目前没有商家供货", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void favouriteIsAddedOnceThenRefused() {
		SpecialDetailAct detail = openDetail("片儿川面浇头");
		// The first tap adds the favourite. The second tap on the same special gets the
		// already-favoured toast, so both the order and the special chosen matter.
		click(detail, R.id.btn_favored);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.btn_favored);
		waitFor(() -> "您已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharePopupSendsAnSmsOrOpensTheShareScreen() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		// The share link is LINK_VIEWDETAIL with action=0 and the special's id.
		String link = SResources.LINK_VIEWDETAIL + "?action=0&ID=1001";
		click(detail, R.id.btn_share);
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_sms).performClick();
		assertFalse(popup().isShowing());
		Intent sms = nextStarted(detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The SMS body has a space between 点击 and the link, while the share-screen content checked
		// below has none.
		assertTrue(sms.getStringExtra("sms_body").contains("【西湖龙井新茶】，点击 " + link));

		// Each row pairs the expected "platform" extra with its button id as a string. The id is
		// parsed back into an int when the button is clicked.
		String[][] buttons = { { "sina", "" + R.id.btn_sina }, { "qq", "" + R.id.btn_tencent },
				{ "renren", "" + R.id.btn_renren } };
		for (String[] b : buttons) {
			click(detail, R.id.btn_share);
			popup().getContentView().findViewById(Integer.parseInt(b[1])).performClick();
			assertFalse(popup().isShowing());
			Intent share = nextStarted(detail);
			assertEquals(ShareAct.class.getName(), share.getComponent().getClassName());
			assertEquals(b[0], share.getStringExtra("platform"));
			assertTrue(share.getStringExtra("content").contains("【西湖龙井新茶】，点击" + link));
		}
		// Cancel closes the popup and starts nothing.
		click(detail, R.id.btn_share);
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void shareScreenSharesTheEditedText() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		click(detail, R.id.btn_share);
		popup().getContentView().findViewById(R.id.btn_sina).performClick();
		Intent open = nextStarted(detail);
		ShareAct share = launch(open);
		EditText box = (EditText) share.findViewById(R.id.edt_textInfo);
		assertEquals(open.getStringExtra("content"), box.getText().toString());

		// Empty text is refused with a toast and the screen stays open. Non-empty text then
		// shares, finishes the screen and stores isOauthSina in the "Weibo" preferences.
		box.setText("");
		clickTitle(share, R.id.btn_right);
		waitFor(() -> "请填写分享内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
		box.setText("这个龙井不错");
		clickTitle(share, R.id.btn_right);
		waitFor(() -> share.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.getSharedPreferences("Weibo", 0).getBoolean("isOauthSina", false));

		open.putExtra("platform", "renren");
		// Removes the stored credential and forces verification to fail, so the share must verify
		// first and fail. The finally block clears the flag so later tests verify normally.
		BShare.removeCredential(share, PlatformType.RENREN);
		BShare.setVerifyFail(PlatformType.RENREN, true);
		try {
			ShareAct renren = launch(open);
			clickTitle(renren, R.id.btn_right);
			waitFor(() -> "验证失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(renren.isFinishing());
			assertFalse(renren.getSharedPreferences("Weibo", 0).getBoolean("isOauthRenRen", false));
			clickTitle(renren, R.id.btn_left);
			assertTrue(renren.isFinishing());
		} finally {
			BShare.setVerifyFail(PlatformType.RENREN, false);
		}
		ShareAct failed = launch(open);
		// Sends message what 2 carrying a failed ShareResult straight into the screen's private
		// handler, which reaches the failure toast without a real share.
		ReflectionHelpers.<Handler>getField(failed, "mHandler").obtainMessage(2, new ShareResult(false)).sendToTarget();
		waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closingAStackedDetailLeavesTheOneBelowRefreshing() {
		HomepageAct home = startApp();
		home.findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home));
		// Controllers let the test drive the lifecycle by hand. The first detail opens a second
		// one from a guess-like entry and pauses. The second pauses, the first resumes, and the
		// second is destroyed. The first must still finish loading its sections afterwards.
		ActivityController<SpecialDetailAct> first = Robolectric.buildActivity(SpecialDetailAct.class,
				tapItem(rec, (GalleryView) rec.findViewById(R.id.gallery_special), "西湖龙井新茶")).setup();
		waitFor(() -> visible(first.get(), R.id.lin_guesslike));
		click(first.get(), R.id.rel_guesslike2);
		first.pause();
		ActivityController<SpecialDetailAct> second = Robolectric.buildActivity(SpecialDetailAct.class,
				nextStarted(first.get())).setup();
		second.pause();
		first.resume();
		second.stop().destroy();
		waitFor(() -> visible(first.get(), R.id.lin_guesslike) && visible(first.get(), R.id.lin_buy));
	}

	@Test
	public void screensWithoutDataIgnoreTapsAndScrolls() {
		// The intent carries no extras, so the screen has no special. Browser, favourite and share
		// taps must show no popup and start nothing.
		SpecialDetailAct detail = launch(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailAct.class));
		click(detail, R.id.txt_browser_special);
		click(detail, R.id.btn_favored);
		click(detail, R.id.btn_share);
		assertNull(popup());
		assertNull(shadowOf(detail).getNextStartedActivity());
		UserListAct users = launch(new Intent(detail, UserListAct.class));
		GridView grid = (GridView) users.findViewById(R.id.grid_user);
		// An idle scroll event on an empty fan grid must leave the inc_rooter footer hidden.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(visible(users, R.id.inc_rooter));
	}

	@Test
	public void guessLikeListPagesAndOpensSpecials() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		waitFor(() -> visible(detail, R.id.lin_guesslike));
		click(detail, R.id.lin_guesslike);
		GuessLikeListAct list = launch(nextStarted(detail));
		assertEquals("用户购买列表", text(list, R.id.txt_title));
		GalleryView gallery = (GalleryView) list.findViewById(R.id.gallery_special);
		// The first page shows 15 items. Scrolling to the bottom of the content loads more, and
		// the footer is hidden again once that load ends. A second scroll to the bottom shows the
		// footer immediately, with no idle in between.
		assertEquals(15, itemCount(gallery));
		ScrollView scroll = (ScrollView) list.findViewById(R.id.scrollview);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		waitFor(() -> itemCount(gallery) > 15 && !visible(list, R.id.inc_rooter));
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		assertTrue(visible(list, R.id.inc_rooter));

		Intent open = tapItem(list, gallery, "杭白菊");
		// The tapped item's intent carries the whole list plus the index of the tapped special,
		// and sets needsave to true.
		ArrayList<Special> specials = open.getParcelableArrayListExtra("list");
		assertEquals("杭白菊", specials.get(open.getIntExtra("special_index", -1)).getTitle());
		assertTrue(open.getBooleanExtra("needsave", false));

		// Opening a guess-like special from the first detail leaves that detail open. The asserts
		// below show that doing the same from the second detail finishes the second one.
		click(detail, R.id.rel_guesslike2);
		SpecialDetailAct second = launch(nextStarted(detail));
		assertFalse(detail.isFinishing());
		assertEquals(text(detail, R.id.txt_guesslike2), text(second, R.id.txt_title));
		waitFor(() -> visible(second, R.id.lin_guesslike));
		click(second, R.id.rel_guesslike1);
		assertEquals(text(second, R.id.txt_guesslike1), text(launch(nextStarted(second)), R.id.txt_title));
		assertTrue(second.isFinishing());
	}

	@Test
	public void otherSpecialsOfAReviewerListAndOpen() {
		SpecialDetailAct detail = openDetail("杭州酱鸭");
		click(detail, R.id.btn_comment);
		SpecialEvaluationAct evas = launch(nextStarted(detail));
		SpecialEngine engine = ((TxkeApplication) evas.getApplication()).getSpecialEngine();
		waitFor(() -> engine.mEvaList.evaluationList.size() >= 2);
		// Scans the loaded evaluations for reviewer chihuo01 to find its row. An absent reviewer
		// ends in IndexOutOfBoundsException.
		int row = 0;
		while (!"chihuo01".equals(engine.mEvaList.evaluationList.get(row).getUserName()))
			row++;
		ListView rows = (ListView) evas.findViewById(R.id.list_evaluation);
		rows.performItemClick(null, row, row);
		EvaluationDetailAct eva = launch(nextStarted(evas));
		waitFor(() -> visible(eva, R.id.lin_evaotherspecials));
		click(eva, R.id.lin_evaotherspecials);
		GuessLikeListAct list = launch(nextStarted(eva));
		assertEquals("TA点评的其他食品", text(list, R.id.txt_title));
		GalleryView gallery = (GalleryView) list.findViewById(R.id.gallery_special);
		// The reviewer's other specials number 4 and exclude the special being viewed.
		assertEquals(4, itemCount(gallery));
		assertNull(findItem(gallery, "杭州酱鸭"));
		Intent open = tapItem(list, gallery, "青团");
		assertEquals("青团", text(launch(open), R.id.txt_title));
	}

	@Test
	public void usersWhoLikeASpecialPageAndOpenTheirCentres() throws Exception {
		for (int i = 0; i < 11; i++) {
			String reply = ask("/special/user/finduser.html", "detail-fan-" + i);
			// The username is cut out between its tags; 10 is the length of "<username>".
			String name = reply.substring(reply.indexOf("<username>") + 10, reply.indexOf("</username>"));
			ask("/special/special/addSpecialFavor.html?specialId=1023&username=" + name, "");
		}
		HomepageAct home = startApp();
		String me = SResources.CurUserName;
		ask("/special/special/addSpecialFavor.html?specialId=1023&username=" + me, "");
		home.findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home));
		SpecialDetailAct detail = launch(tapItem(rec, (GalleryView) rec.findViewById(R.id.gallery_special), "茯苓夹饼"));
		waitFor(() -> visible(detail, R.id.lin_userlike));
		// The current user favoured the special last, and the first fan entry opens the user's own
		// PersonalCenterAct.
		click(detail, R.id.rel_userlike1);
		assertEquals(PersonalCenterAct.class.getName(), nextStarted(detail).getComponent().getClassName());

		click(detail, R.id.lin_userlike);
		UserListAct users = launch(nextStarted(detail));
		assertEquals("TA们也喜欢此食品哦", text(users, R.id.txt_title));
		GridView grid = (GridView) users.findViewById(R.id.grid_user);
		assertEquals(10, grid.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		// After the grid's first page of 10, two idle scroll events show the footer, and it hides
		// again once more fans have loaded.
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(visible(users, R.id.inc_rooter));
		waitFor(() -> grid.getAdapter().getCount() > 10 && !visible(users, R.id.inc_rooter));

		// Position 0 is the current user and opens PersonalCenterAct. Position 10 is another user
		// and opens UserCenterAct with that user's name.
		grid.performItemClick(null, 0, 0);
		assertEquals(PersonalCenterAct.class.getName(), nextStarted(users).getComponent().getClassName());
		grid.performItemClick(null, 10, 10);
		Intent other = nextStarted(users);
		assertEquals(UserCenterAct.class.getName(), other.getComponent().getClassName());
		assertTrue(other.getStringExtra("username").startsWith("u"));
		assertFalse(me.equals(other.getStringExtra("username")));
	}

	@Test
	public void webPageGoesBackForwardStopsReloadsAndCloses() {
		SpecialDetailAct detail = openDetail("西湖龙井新茶");
		click(detail, R.id.txt_browser_special);
		WebViewAct web = launch(nextStarted(detail));
		assertEquals("详情", text(web, R.id.txt_title));
		WebView view = (WebView) web.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(view);
		String page = "http://127.0.0.1:" + PORT + "/page/special/1001.html";
		assertEquals(page, shadow.getLastLoadedUrl());
		// The loading panel stays visible until progress reaches 100.
		assertTrue(visible(web, R.id.lin_loading));
		shadow.getWebChromeClient().onProgressChanged(view, 100);
		assertFalse(visible(web, R.id.lin_loading));

		// With a single history entry, backward calls goBack nothing. After a link is followed and
		// a second entry is pushed, backward and forward each call once. A second forward does
		// nothing, because the count stays at 1.
		shadow.pushEntryToHistory(page);
		click(web, R.id.btn_backward);
		assertEquals(0, shadow.getGoBackInvocations());
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + "?more=1");
		assertEquals(page + "?more=1", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(page + "?more=1");
		click(web, R.id.btn_backward);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(page, view.getUrl());
		click(web, R.id.btn_forward);
		assertEquals(1, shadow.getGoForwardInvocations());
		click(web, R.id.btn_forward);
		assertEquals(1, shadow.getGoForwardInvocations());
		// Stop is tapped before refresh. Only the refresh shows up, as one reload.
		click(web, R.id.btn_stop);
		click(web, R.id.btn_refresh);
		assertEquals(1, shadow.getReloadInvocations());
		clickTitle(web, R.id.btn_left);
		assertTrue(web.isFinishing());
	}
}
