/*
 * Drives the More screen reached from the homepage menu. It checks where each row leads, the exit
 * confirmation, how the settings screen cancels each platform's login, and how the feedback form
 * validates and submits. openMore and more start the app, tap the menu entry and launch what it
 * started. tap clicks a view and returns the intent the activity started next, so each test chains
 * taps and launches along the app's own navigation. The share helper makes the sharing call and
 * idles the main looper so its callbacks have run before the answer is read.
 */
package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bshare.BShare;
import com.bshare.core.BSShareItem;
import com.bshare.core.DefaultHandler;
import com.bshare.core.PlatformType;
import com.bshare.core.ShareResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import txke.resource.SResources;

public class MoreTest extends AppTestCase {
	/**
	 * Starts a fresh app and goes straight to the More screen; every test here begins from its
	 * result.
	 */
	static MoreAct openMore() {
		return more(startApp());
	}

	/**
	 * Takes an already open homepage so a caller can reuse it; the More activity is launched from
	 * the intent the menu click started.
	 */
	static MoreAct more(HomepageAct home) {
		home.findViewById(R.id.inc_menu_more).performClick();
		return launch(nextStarted(home));
	}

	/**
	 * Returns the started intent without launching it, so callers either check its target class or
	 * pass it to launch.
	 */
	static Intent tap(Activity act, int id) {
		act.findViewById(id).performClick();
		return nextStarted(act);
	}

	/**
	 * Asserts the title-bar text and, when button is a non-zero id, clicks that button inside the
	 * title bar; passing 0 only checks the title.
	 */
	private static void title(Activity act, String title, int button) {
		assertEquals(title, ((TextView) act.findViewById(R.id.inc_title).findViewById(R.id.txt_title)).getText());
		if (button != 0)
			act.findViewById(R.id.inc_title).findViewById(button).performClick();
	}

	@Test
	public void eachRowOpensItsScreen() {
		MoreAct more = openMore();
		title(more, "更多", 0);
		// Setting and feedback are only checked by target class here; later tests launch them.
		assertEquals(SettingAct.class.getName(), tap(more, R.id.inc_more_setting).getComponent().getClassName());
		assertEquals(FeedBackAct.class.getName(), tap(more, R.id.inc_more_feedback).getComponent().getClassName());
		title(launch(tap(more, R.id.inc_more_download)), "下载中心", 0);
		AboutAct about = launch(tap(more, R.id.inc_more_about));
		assertEquals(SResources.K_VERSION, text(about, R.id.txt_v));
		MianzeAct mianze = launch(tap(more, R.id.inc_more_mianze));
		title(mianze, "免责声明", R.id.btn_left);
		assertTrue(text(mianze, R.id.txt_content).startsWith("免责声明\n\n本软件中的食品"));
		// The left title-bar button clicked by title() above has closed the disclaimer screen.
		assertTrue(mianze.isFinishing());

		// The share row opens no app screen but an SMS composer: an ACTION_SENDTO intent to the
		// bare smsto: scheme, with the recommendation and download link in the sms_body extra.
		Intent sms = tap(more, R.id.inc_more_share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("推荐您下载《好食汇》"));
		assertTrue(sms.getStringExtra("sms_body").endsWith(SResources.LINK_APPWAPURL + " 免费安装"));
	}

	@Test
	public void exitAsksFirstThenTellsTheHomepageToQuit() {
		MoreAct more = openMore();
		more.findViewById(R.id.inc_more_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出好食汇？", shadowOf(dialog).getMessage());
		// Cancelling must only dismiss the dialog: idling the main looper lets the dismissal run,
		// and no activity may have been started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());

		more.findViewById(R.id.inc_more_exit).performClick();
		// Confirming starts the homepage rather than just finishing here; the intent carries
		// quit=true and FLAG_ACTIVITY_CLEAR_TOP, which by Android's rules clears the activities
		// above an existing homepage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent quit = nextStarted(more);
		assertEquals(HomepageAct.class.getName(), quit.getComponent().getClassName());
		assertTrue(quit.getBooleanExtra("quit", false));
		assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Shares through the SDK stand-in and tells how it answered: "ok" or "verify" (login asked for again). */
	private static String share(Activity act, PlatformType platform) {
		// A one-slot array lets the anonymous handler store the answer, since captured locals must
		// be effectively final; it stays null if neither callback runs.
		String[] answer = new String[1];
		BSShareItem item = new BSShareItem();
		item.setContent("好食汇");
		item.setPlatform(platform);
		BShare.share(act, item, new DefaultHandler() {
			@Override
			public void onShareComplete(PlatformType p, ShareResult result) {
				answer[0] = "ok";
			}

			@Override
			public void onVerifyError(PlatformType p) {
				answer[0] = "verify";
			}
		});
		// Drains the main looper so callbacks posted there have run before the answer is read.
		shadowOf(Looper.getMainLooper()).idle();
		return answer[0];
	}

	@Test
	public void settingCancelsEachPlatformsLogin() {
		SettingAct setting = launch(tap(openMore(), R.id.inc_more_setting));
		title(setting, "设置", 0);
		SharedPreferences weibo = setting.getSharedPreferences("Weibo", 0);
		// The three arrays are parallel: index i pairs a platform with its login flag in the Weibo
		// preferences and with its cancel button.
		PlatformType[] platforms = {PlatformType.SINAMINIBLOG, PlatformType.QQMB, PlatformType.RENREN};
		String[] flags = {"isOauthSina", "isOauthQQ", "isOauthRenRen"};
		int[] buttons = {R.id.btn_sina, R.id.btn_qq, R.id.btn_renren};
		for (int i = 0; i < 3; i++) {
			assertEquals("ok", share(setting, platforms[i]));
			weibo.edit().putBoolean(flags[i], true).commit();
			BShare.setVerifyFail(platforms[i], true);
		}
		// The finally block switches verify failure off again for all three platforms, even when
		// an assertion fails.
		try {
			for (int i = 0; i < 3; i++) {
				// Resetting first makes the next assertion see only the toast from this click.
				ShadowToast.reset();
				setting.findViewById(buttons[i]).performClick();
				assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
				assertFalse(weibo.getBoolean(flags[i], true));
				assertEquals("verify", share(setting, platforms[i]));
				// Cancelling one platform must not touch the next one: its flag stays set and it
				// still shares successfully, even though verify failure is switched on for it.
				if (i < 2) {
					assertTrue(weibo.getBoolean(flags[i + 1], false));
					assertEquals("ok", share(setting, platforms[i + 1]));
				}
			}
		} finally {
			for (PlatformType p : platforms)
				BShare.setVerifyFail(p, false);
		}
	}

	@Test
	public void feedbackNeedsTextAndClosesOnceTheServerHasIt() {
		FeedBackAct feedback = launch(tap(openMore(), R.id.inc_more_feedback));
		title(feedback, "意见反馈", R.id.btn_right);
		// Submitting with the content field untouched shows this prompt at once, without waiting.
		assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edt_content)).setText("   ");
		// Whitespace-only content is refused with a different message that may come later, hence
		// waitFor, and the screen stays open.
		title(feedback, "意见反馈", R.id.btn_right);
		waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.edt_content)).setText("包装很好 & 发货快");
		((EditText) feedback.findViewById(R.id.edt_phonenum)).setText("13800000000");
		// With real content and a phone number the submission goes through: the screen finishes on
		// its own and the last toast is the success message.
		title(feedback, "意见反馈", R.id.btn_right);
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
