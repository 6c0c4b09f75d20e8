/*
 * Walks through the evaluation screens, starting from a special's evaluation list reached through
 * the nearby tab. It covers the publish screen with its rating, text and picture checks, an
 * evaluation's detail and its comment list with a popup per row. It also covers comment publishing
 * and the older tabbed screen of good, middle and bad evaluations. Text that a test posts carries
 * System.nanoTime(), so only this run's row can match it. Picture picking is answered by
 * PicProvider, registered under the media store authority, together with a content stream for the
 * picked URI.
 */
package txke.speciality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import txke.entity.Evaluation;
import txke.entity.Special;

/**
 * These three shadows take the place of Robolectric's own for the tab classes; they declare no
 * methods, so the framework's code runs.
 */
@Config(shadows = { EvaluationTest.RealTabActivity.class, EvaluationTest.RealTabHost.class, EvaluationTest.RealTabSpec.class })
public class EvaluationTest extends AppTestCase {
	// The special most tests read; each evaluation's content is shown prefixed with #TEA#.
	private static final String TEA = "西湖龙井新茶";

	/** Stands in for the media store: every row is the one picture file the test names. */
	public static class PicProvider extends ContentProvider {
		/**
		 * Set by mediaStore right after the provider is registered; every query row reports this
		 * path.
		 */
		File file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// A single-column cursor with only the DATA column and exactly one row, whatever the
			// selection.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		/** No descriptor: this JVM can't close one; readers fall back to the stream registered below. */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			throw new FileNotFoundException();
		}

		/**
		 * Every URI is reported as a PNG image.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Deletes and updates change nothing and report zero rows.
		 */
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	// Registers PicProvider under MediaStore.AUTHORITY. It also makes each read of uri open the
	// file afresh, so the file may be written after this call, as the camera test does once the
	// capture has started.
	private static PicProvider mediaStore(File file, Uri uri) {
		PicProvider p = Robolectric.setupContentProvider(PicProvider.class, MediaStore.AUTHORITY);
		p.file = file;
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// The supplier cannot throw a checked exception, so a missing file becomes a
				// RuntimeException.
				throw new RuntimeException(e);
			}
		});
		return p;
	}

	/** Robolectric's TabActivity shadow hands out a TabHost of its own and its TabHost shadow shows no tab: run both as Android does. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	// Declares no methods, so TabHost's own code runs.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Same for TabSpec, which is given no shadow base class.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Writes an all-black w×h PNG to file.
	private static void writePicture(File file, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Start → 周边关注 → the special's tile → its detail → 点评: the evaluation list. */
	private static SpecialEvaluationAct openList(String title) {
		HomepageAct home = startApp();
		home.findViewById(R.id.inc_menu_specialrec).performClick();
		SpecialRecAct rec = launch(nextStarted(home));
		View decor = rec.getWindow().getDecorView();
		// Tiles fill in after the reply, so the title is waited for; the walk then climbs from the
		// label to the nearest view, itself included, that has a click listener.
		waitFor(() -> find(decor, title) != null);
		View v = find(decor, title);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		SpecialDetailAct detail = launch(nextStarted(rec));
		detail.findViewById(R.id.btn_comment).performClick();
		return launch(nextStarted(detail));
	}

	/** The list's evaluation that reads text, opened from its row. */
	private static EvaluationDetailAct openEvaluation(SpecialEvaluationAct act, String text) {
		ListView list = act.findViewById(R.id.list_evaluation);
		// Rows are matched by prefix of #TEA#text, so text may leave off a reply count at the end.
		waitFor(() -> rowOf(list, R.id.txt_content, "#" + TEA + "#" + text) >= 0);
		int i = rowOf(list, R.id.txt_content, "#" + TEA + "#" + text);
		list.performItemClick(null, i, i);
		return launch(nextStarted(act));
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** What row i of the list shows in its view id. */
	private static String row(ListView list, int i, int id) {
		// The row is drawn fresh with no convertView, so rows off screen can be read too.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first row whose view id shows a text starting with text, or -1. */
	private static int rowOf(ListView list, int id, String text) {
		// The adapter check lets this be polled before the list has one, reporting -1; rows
		// lacking view id are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null && ((TextView) v).getText().toString().startsWith(text))
				return i;
		}
		return -1;
	}

	// A view in the screen's title bar, such as btn_right, which submits on the publish screens.
	private static View title(Activity act, int id) {
		return act.findViewById(R.id.inc_title).findViewById(id);
	}

	// Class name of the screen an Intent targets.
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Scrolls to the last row and stops there twice, as the list's paging waits for (the footer can't be selected). */
	private static void reachBottom(ListView list) throws Exception {
		// The last data row is at count minus 2 because the footer takes the final position.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The scroll listener is read by reflection from AbsListView's private field, since the
		// list has no getter for it, and is then given two idle states directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// The latest popup shown anywhere in the app; the photo popup and the comment-row popup are
	// both read through it.
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// An earlier toast with the same text already satisfies this wait.
	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void evaluationListShowsNewestFirstPagesAtTheBottomAndOpensScreens() throws Exception {
		SpecialEvaluationAct act = openList(TEA);
		ListView list = act.findViewById(R.id.list_evaluation);
		assertEquals("点评列表", text(act, R.id.txt_title));
		// The list holds 11 entries after its first page and 13 once the bottom is reached.
		waitFor(() -> list.getCount() == 11);
		// Row 0 is the newest evaluation.
		assertEquals("#" + TEA + "#春天的味道。", row(list, 0, R.id.txt_content));
		assertEquals("茶仙", row(list, 0, R.id.txt_nickname));
		reachBottom(list);
		waitFor(() -> list.getCount() == 13);
		// Row 11 is the first of the next page; its content ends with a reply count in brackets,
		// so only the prefix is compared.
		assertTrue(row(list, 11, R.id.txt_content).startsWith("#" + TEA + "#今年的新茶特别香，泡了三遍还有味。（"));
		list.performItemClick(null, 11, 11);
		Intent detail = nextStarted(act);
		assertEquals(EvaluationDetailAct.class.getName(), started(detail));
		// The detail Intent carries the Evaluation itself as a Parcelable; 301 is row 11's id.
		assertEquals("301", ((Evaluation) detail.getParcelableExtra("evaluation")).getId());
		// btn_evaluation opens publishing with the special's id, 1001 for TEA.
		act.findViewById(R.id.btn_evaluation).performClick();
		Intent publish = nextStarted(act);
		assertEquals(SpecialEvaluationPublishAct.class.getName(), started(publish));
		assertEquals("1001", publish.getStringExtra("specialId"));
	}

	@Test
	public void listsWithoutEvaluationsSayThereAreNone() {
		SpecialEvaluationAct act = openList("葱包桧");
		// With no evaluations the list shows the 暂无点评 toast and still reports one entry.
		waitToast("暂无点评");
		assertEquals(1, ((ListView) act.findViewById(R.id.list_evaluation)).getCount());
		// The old screen is built directly with special id 1004. It shows 暂无好评 for its good tab on
		// load and 暂无中评 once the middle tab is picked.
		Intent intent = new Intent(act, SpecialEvaluationActOld.class).putExtra("specialId", "1004");
		SpecialEvaluationActOld old = Robolectric.buildActivity(SpecialEvaluationActOld.class, intent).setup().get();
		waitToast("暂无好评");
		old.findViewById(R.id.main_tab_ordinaryeva).performClick();
		waitToast("暂无中评");
	}

	@Test
	public void publishedEvaluationWithAlbumPictureShowsInTheListAndTheUsersEvaluations() throws Exception {
		// The album picture is a 13×7 PNG in the cache dir; its bytes are later compared with the
		// image the server hands back.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		writePicture(pic, 13, 7);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		mediaStore(pic, picked);
		SpecialEvaluationAct act = openList("杭州酱鸭");
		ListView list = act.findViewById(R.id.list_evaluation);
		waitFor(() -> list.getCount() == 3);
		act.findViewById(R.id.btn_evaluation).performClick();
		SpecialEvaluationPublishAct pub = launch(nextStarted(act));
		assertEquals("发表点评", text(pub, R.id.txt_title));
		// The photo button opens a popup; its album button starts a GET_CONTENT pick for images.
		pub.findViewById(R.id.imgbtn_photo).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_album).performClick();
		Intent pick = nextStarted(pub);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The pick's result is handed back by hand with the URI whose stream mediaStore
		// registered, and the picture shows with its delete button.
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertNotNull(((ImageView) pub.findViewById(R.id.img_upload)).getDrawable());
		assertEquals(View.VISIBLE, pub.findViewById(R.id.imgbtn_del).getVisibility());
		((RatingBar) pub.findViewById(R.id.rat_score)).setRating(4);
		// Row 0 can only match the evaluation this run posts, since its text carries nanoTime.
		String content = "酱鸭配粥" + System.nanoTime();
		((EditText) pub.findViewById(R.id.edt_content)).setText(content);
		title(pub, R.id.btn_right).performClick();
		waitFor(pub::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// After a refresh the new evaluation is row 0, ahead of the older 太咸了.
		act.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals("#杭州酱鸭#" + content, row(list, 0, R.id.txt_content));
		assertEquals("#杭州酱鸭#太咸了。", row(list, 1, R.id.txt_content));
		list.performItemClick(null, 0, 0);
		EvaluationDetailAct detail = launch(nextStarted(act));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_eva).getVisibility());
		Evaluation eva = detail.getIntent().getParcelableExtra("evaluation");
		// The image URL names the host txkserver, so it is rewritten to the test server before
		// fetching; the bytes must equal the PNG written above.
		try (InputStream in = new URL(eva.getImgUrl().replace("txkserver", "127.0.0.1:" + PORT)).openStream()) {
			assertArrayEquals(Files.readAllBytes(pic.toPath()), in.readAllBytes());
		}
		// Tapping the signed-in user's own info opens PersonalCenterAct, whose evaluation list
		// shows the new one first.
		detail.findViewById(R.id.lin_userinfo).performClick();
		PersonalCenterAct me = launch(nextStarted(detail));
		me.findViewById(R.id.lin_eva).performClick();
		UserEvaluationListAct mine = launch(nextStarted(me));
		ListView mineList = mine.findViewById(R.id.list_eva);
		waitFor(() -> rowOf(mineList, R.id.txt_content, "#杭州酱鸭#" + content) == 0);
	}

	@Test
	public void publishChecksRatingAndTextNeedsAnSdCardAndLeavesOutARemovedOrCancelledPicture() throws Exception {
		PicProvider media = mediaStore(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.png"),
				Uri.parse("content://media/external/images/media/1"));
		SpecialEvaluationAct act = openList("五香豆");
		ListView list = act.findViewById(R.id.list_evaluation);
		waitToast("暂无点评");
		act.findViewById(R.id.btn_evaluation).performClick();
		SpecialEvaluationPublishAct pub = launch(nextStarted(act));
		// Submit checks the rating before the text: first it asks for a score, then, with a score
		// of 3, for content.
		title(pub, R.id.btn_right).performClick();
		assertEquals("请选择点评分数", ShadowToast.getTextOfLatestToast());
		((RatingBar) pub.findViewById(R.id.rat_score)).setRating(3);
		title(pub, R.id.btn_right).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		// Without mounted external storage the camera option only shows a toast and starts
		// nothing.
		pub.findViewById(R.id.imgbtn_photo).performClick();
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		assertEquals("请插入SD卡！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pub).getNextStartedActivity());
		// With storage mounted, the camera is asked to write to the URI the provider's insert
		// returned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pub.findViewById(R.id.imgbtn_photo).performClick();
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		Intent camera = nextStarted(pub);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals("content://media/external/images/media/1",
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// The picture is written only now, after the capture has started; the registered stream
		// opens the file when it is read.
		writePicture(media.file, 5, 5);
		shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) pub.findViewById(R.id.img_upload)).getDrawable());
		assertEquals(View.VISIBLE, pub.findViewById(R.id.imgbtn_del).getVisibility());
		// Removing the picture hides the delete button and clears the bitmap; a cancelled capture
		// afterwards must not bring a picture back, so the posted row shows no image.
		pub.findViewById(R.id.imgbtn_del).performClick();
		assertEquals(View.INVISIBLE, pub.findViewById(R.id.imgbtn_del).getVisibility());
		assertNull(((BitmapDrawable) ((ImageView) pub.findViewById(R.id.img_upload)).getDrawable()).getBitmap());
		pub.findViewById(R.id.imgbtn_photo).performClick();
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		shadowOf(pub).receiveResult(nextStarted(pub), Activity.RESULT_CANCELED, null);

		// The qq toggle turns on and opens SettingAct; the sina toggle opens SettingAct as well.
		ToggleButton qq = pub.findViewById(R.id.togbtn_qq);
		qq.performClick();
		assertTrue(qq.isChecked());
		assertEquals(SettingAct.class.getName(), started(nextStarted(pub)));
		pub.findViewById(R.id.togbtn_sina).performClick();
		assertEquals(SettingAct.class.getName(), started(nextStarted(pub)));

		String content = "越嚼越香" + System.nanoTime();
		((EditText) pub.findViewById(R.id.edt_content)).setText(content);
		title(pub, R.id.btn_right).performClick();
		waitFor(pub::isFinishing);
		act.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("#五香豆#" + content, ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
		// The posted row keeps the score of 3 set above.
		assertEquals(3f, ((RatingBar) row.findViewById(R.id.rat_score)).getRating(), 0);
		assertEquals(View.GONE, row.findViewById(R.id.img_eva).getVisibility());
	}

	@Test
	public void evaluationDetailShowsTheEvaluationItsAuthorCommentsAndOtherSpecials() {
		// This evaluation, id 305 by 甜心小米, has no picture.
		EvaluationDetailAct d = openEvaluation(openList(TEA), "包装有点破损，茶叶还行。");
		assertEquals("点评详情", text(d, R.id.txt_title));
		assertEquals("甜心小米", text(d, R.id.txt_username));
		assertEquals("籍贯：广州", text(d, R.id.txt_hometown));
		assertEquals(TEA, text(d, R.id.txt_special));
		assertEquals(2f, ((RatingBar) d.findViewById(R.id.rat_score)).getRating(), 0);
		assertEquals("包装有点破损，茶叶还行。", text(d, R.id.txt_evacontent));
		assertEquals(View.GONE, d.findViewById(R.id.img_eva).getVisibility());
		assertEquals("地理位置：广州市区", text(d, R.id.txt_location));
		assertTrue(text(d, R.id.txt_devicedate).startsWith("来自Android客户端    "));
		// Other specials and comments arrive after the evaluation itself; the third slot stays
		// INVISIBLE, so two other specials are shown.
		View slot3 = d.findViewById(R.id.rel_evaotherspecial3);
		waitFor(() -> d.findViewById(R.id.lin_comment).getVisibility() == View.VISIBLE
				&& slot3.getVisibility() == View.INVISIBLE);
		assertEquals("定胜糕", text(d, R.id.txt_evaotherspecial1));
		assertEquals("广式腊肠", text(d, R.id.txt_evaotherspecial2));
		assertTrue(rowOf(d.findViewById(R.id.list_comment), R.id.txt_content, "联系客服补发试试。") >= 0);

		d.findViewById(R.id.lin_userinfo).performClick();
		Intent user = nextStarted(d);
		assertEquals(UserCenterAct.class.getName(), started(user));
		assertEquals("tianxin05", user.getStringExtra("username"));
		assertEquals("广州", user.getStringExtra("hometown"));
		// Slot 2 opens the special detail with the other-specials list and index 1.
		d.findViewById(R.id.rel_evaotherspecial2).performClick();
		Intent special = nextStarted(d);
		assertEquals(1, special.getIntExtra("special_index", -1));
		assertEquals("广式腊肠", ((Special) special.getParcelableArrayListExtra("list").get(1)).getTitle());
		// The other-specials header opens a list tagged evaother.
		d.findViewById(R.id.lin_evaotherspecials).performClick();
		assertEquals("evaother", nextStarted(d).getStringExtra("tag"));
		d.findViewById(R.id.lin_comment).performClick();
		Intent comments = nextStarted(d);
		assertEquals(CommentListAct.class.getName(), started(comments));
		assertEquals("305", comments.getStringExtra("evaluationId"));
		title(d, R.id.btn_right).performClick();
		Intent comment = nextStarted(d);
		assertEquals(CommentPublishAct.class.getName(), started(comment));
		assertEquals("305", comment.getStringExtra("evaluationId"));

		((TxkeApplication) d.getApplication()).getCurUser().setNickname(null);
		// With the signed-in user's nickname cleared, reopening still shows 甜心小米, since the name
		// shown is the evaluation author's.
		assertEquals("甜心小米", text(launch(d.getIntent()), R.id.txt_username));
	}

	@Test
	public void commentListRefreshesPagesAndARowsPopupRepliesToThatComment() throws Exception {
		SpecialEvaluationAct act = openList(TEA);
		ListView evas = act.findViewById(R.id.list_evaluation);
		waitFor(() -> evas.getCount() == 11);
		// The target evaluation is on the second page, so the list is paged first.
		reachBottom(evas);
		EvaluationDetailAct d = openEvaluation(act, "今年的新茶特别香，泡了三遍还有味。（11条回复）");
		waitFor(() -> d.findViewById(R.id.lin_comment).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.lin_comment).performClick();
		CommentListAct c = launch(nextStarted(d));
		ListView list = c.findViewById(R.id.list_comment);
		assertEquals("评论列表", text(c, R.id.txt_title));
		// The comment list starts with 12 entries; row 0 is the refresh header, so comments start
		// at row 1.
		assertEquals(12, list.getCount());
		assertEquals("回复辣子姐：哈哈，茶就不用辣了。", row(list, 1, R.id.txt_content));
		reachBottom(list);
		waitFor(() -> list.getCount() == 13);
		assertEquals("同感，今年的茶确实好。", row(list, 11, R.id.txt_content));
		// Clicking row 0 reloads, and the count is still 13 afterwards.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("正在载入...", text(c, R.id.header_refresh));
		waitFor(() -> text(c, R.id.header_refresh).equals("点击刷新"));
		assertEquals(13, list.getCount());

		// A tap on a comment row opens a popup; its reply button closes the popup and opens
		// CommentPublishAct addressed to that comment's author and id.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_reply).performClick();
		assertFalse(popup().isShowing());
		Intent reply = nextStarted(c);
		assertEquals(CommentPublishAct.class.getName(), started(reply));
		assertEquals("301", reply.getStringExtra("evaluationId"));
		assertEquals("lazi04", reply.getStringExtra("commentuser"));
		assertEquals("410", reply.getStringExtra("commentid"));
		// A second tap opens the popup again; user centre opens that commenter's page, and cancel
		// then closes the popup.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		popup().getContentView().findViewById(R.id.btn_usercenter).performClick();
		Intent user = nextStarted(c);
		assertEquals(UserCenterAct.class.getName(), started(user));
		assertEquals("成都", user.getStringExtra("hometown"));
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
		// The title button writes a plain comment on the evaluation, so no comment id is passed.
		title(c, R.id.btn_right).performClick();
		Intent comment = nextStarted(c);
		assertEquals("301", comment.getStringExtra("evaluationId"));
		assertNull(comment.getStringExtra("commentid"));
	}

	@Test
	public void sentCommentAndReplyShowInTheCommentList() {
		EvaluationDetailAct d = openEvaluation(openList(TEA), "包装有点破损，茶叶还行。");
		waitFor(() -> d.findViewById(R.id.lin_comment).getVisibility() == View.VISIBLE);
		title(d, R.id.btn_right).performClick();
		CommentPublishAct p = launch(nextStarted(d));
		// An empty comment only shows a toast and leaves the screen open.
		title(p, R.id.btn_right).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		String comment = "补发收到了" + System.nanoTime();
		((EditText) p.findViewById(R.id.edt_textInfo)).setText(comment);
		title(p, R.id.btn_right).performClick();
		waitFor(p::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.lin_comment).performClick();
		CommentListAct c = launch(nextStarted(d));
		ListView list = c.findViewById(R.id.list_comment);
		// Row 0 is the refresh header; tapping it reloads until the new comment shows at row 1.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> rowOf(list, R.id.txt_content, comment) == 1);
		int i = rowOf(list, R.id.txt_content, "联系客服补发试试。");
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
		popup().getContentView().findViewById(R.id.btn_reply).performClick();
		CommentPublishAct r = launch(nextStarted(c));
		String reply = "谢谢提醒" + System.nanoTime();
		((EditText) r.findViewById(R.id.edt_textInfo)).setText(reply);
		title(r, R.id.btn_right).performClick();
		waitFor(r::isFinishing);
		list.getAdapter().getView(0, null, list).performClick();
		// A reply is shown prefixed with 回复 and the replied-to nickname.
		waitFor(() -> rowOf(list, R.id.txt_content, "回复吃货小杭：" + reply) == 1);

		title(c, R.id.btn_right).performClick();
		CommentPublishAct cancel = launch(nextStarted(c));
		// The left title button finishes the screen without posting.
		title(cancel, R.id.btn_left).performClick();
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void oldEvaluationScreenShowsGoodMiddleAndBadTabs() {
		// Built directly with a special id and name; the name makes up the #name# prefix of each
		// row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialEvaluationActOld.class)
				.putExtra("specialId", "1026").putExtra("specialName", "麻辣牛肉干");
		SpecialEvaluationActOld old = Robolectric.buildActivity(SpecialEvaluationActOld.class, intent).setup().get();
		ListView good = old.findViewById(R.id.list_tab_good);
		ListView middle = old.findViewById(R.id.list_tab_ordinary);
		// Each tab's count label reads （n）; the good and middle tabs hold one evaluation each and
		// the bad tab none.
		waitFor(() -> text(old, R.id.txt_goodnum).equals("（1）"));
		assertEquals("#麻辣牛肉干#够辣够味！（1条回复）", row(good, 0, R.id.txt_content));
		// Picking a tab shows that tab's list and hides the others.
		old.findViewById(R.id.main_tab_ordinaryeva).performClick();
		waitFor(() -> text(old, R.id.txt_ordinarynum).equals("（1）"));
		assertEquals("#麻辣牛肉干#太辣了，吃不消。", row(middle, 0, R.id.txt_content));
		assertEquals(View.VISIBLE, middle.getVisibility());
		assertEquals(View.GONE, good.getVisibility());
		old.findViewById(R.id.main_tab_badeva).performClick();
		waitToast("暂无差评");
		assertEquals(View.VISIBLE, old.findViewById(R.id.list_tab_bad).getVisibility());
		// Taps on row 1 of the good and middle lists and on row 0 of the empty bad list come
		// first. The screen checked after them is evaluation 320, opened from the middle list's
		// row 0.
		good.performItemClick(null, 1, 1);
		middle.performItemClick(null, 1, 1);
		((ListView) old.findViewById(R.id.list_tab_bad)).performItemClick(null, 0, 0);
		middle.performItemClick(null, 0, 0);
		assertEquals("320", ((Evaluation) nextStarted(old).getParcelableExtra("evaluation")).getId());
	}
}
