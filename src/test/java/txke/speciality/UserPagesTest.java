package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import txke.engine.FileEngine;
import txke.entity.Evaluation;
import txke.entity.Special;
import txke.resource.SResources;
import txke.tools.MD5;
import txke.tools.UiUtils;

/**
 * startApp() returns the HomepageAct, and SResources.CurUserName is read only after it, once the
 * current user is set; own-page tests reach PersonalCenterAct through myTab.
 */
public class UserPagesTest extends AppTestCase {

	@Test
	public void personalCentreShowsTheUserAndOpensItsPages() {
		PersonalCenterAct pc = launch(myTab(startApp()));
		String me = SResources.CurUserName;
		// The expected default nickname replaces the username's first character with the prefix
		// 食客, so a username "u42" gives "食客42".
		String nick = "食客" + me.substring(1);
		assertEquals(nick, title(pc));
		assertEquals(nick, text(pc, R.id.txt_username));
		assertEquals("用户籍贯：杭州", text(pc, R.id.txt_hometown));
		// INVISIBLE, not GONE, while the gender is unset, which matches the secrecy radio that the
		// edit test finds checked.
		assertEquals(View.INVISIBLE, pc.findViewById(R.id.img_gender).getVisibility());

		pc.findViewById(R.id.btn_userinfo).performClick();
		assertEquals(UserInfoEditAct.class.getName(), nextStarted(pc).getComponent().getClassName());

		pc.findViewById(R.id.lin_favor).performClick();
		Intent favor = nextStarted(pc);
		assertEquals(me, favor.getStringExtra("username"));
		FavorListAct fl = launch(favor);
		assertEquals("我的喜欢", title(fl));
		// The list loads asynchronously, and the prompt include becomes visible only once an empty
		// result has arrived.
		waitFor(() -> fl.findViewById(R.id.inc_prompt).getVisibility() == View.VISIBLE);
		assertEquals("还未收藏喜欢的食品哦", text(fl.findViewById(R.id.inc_prompt), R.id.txt_prompt));

		pc.findViewById(R.id.lin_eva).performClick();
		UserEvaluationListAct el = launch(nextStarted(pc));
		assertEquals("我的点评", title(el));
		waitFor(() -> el.findViewById(R.id.inc_prompt).getVisibility() == View.VISIBLE);
		assertEquals("暂无点评", text(el.findViewById(R.id.inc_prompt), R.id.txt_prompt));
	}

	@Test
	public void anotherUsersPageShowsTheIntentThenTheStandInsProfile() {
		startApp();
		// The assertions for "nobody" run right after launch, so they check only what the screen
		// fills in from the intent's extras.
		UserCenterAct unknown = launch(userCenter("nobody", "无名", "上海"));
		assertEquals("个人主页", title(unknown));
		assertEquals("无名", text(unknown, R.id.txt_username));
		assertEquals("用户籍贯：上海", text(unknown, R.id.txt_hometown));

		UserCenterAct uc = launch(userCenter("chihuo01", "吃货小杭", "杭州"));
		// The birthday shows that the fetched profile has arrived; from then on the title shows
		// the fetched nickname instead of the intent's.
		waitFor(() -> text(uc, R.id.txt_birthday).equals("1985-03-12"));
		assertEquals("吃货小杭", title(uc));
		assertEquals("住在西湖边的吃货。", text(uc, R.id.txt_note));
		assertEquals(View.VISIBLE, uc.findViewById(R.id.img_gender).getVisibility());
		assertEquals(View.GONE, uc.findViewById(R.id.mb).getVisibility());

		uc.findViewById(R.id.lin_eva).performClick();
		UserEvaluationListAct el = launch(nextStarted(uc));
		assertEquals("TA的点评", title(el));
		ListView list = (ListView) el.findViewById(R.id.list_eva);
		// contents() skips footer rows and is empty while the list is hidden, so the count 6 means
		// the loaded data rows only.
		waitFor(() -> contents(list).size() == 6);
		assertEquals("#西湖龙井新茶#这次买的像是陈茶，失望。", contents(list).get(0));
		// The left title button finishes the screen.
		uc.findViewById(R.id.btn_left).performClick();
		assertTrue(uc.isFinishing());
	}

	@Test
	public void favouritesListPageByPageAndOpenTheirDetail() {
		startApp();
		UserCenterAct uc = launch(userCenter("chihuo01", "吃货小杭", "杭州"));
		uc.findViewById(R.id.lin_favor).performClick();
		FavorListAct fl = launch(nextStarted(uc));
		assertEquals("TA的喜欢", title(fl));
		// The first page holds 10 favourites; names() orders them as in the engine's list, not as
		// laid out in columns.
		waitFor(() -> names(fl).size() == 10);
		assertEquals("西湖龙井新茶", names(fl).get(0));

		View scroll = fl.findViewById(R.id.scrollview);
		// Idling lets layout settle first, so the large scroll reaches the bottom and loads the
		// next page, bringing the count from 10 to 12.
		shadowOf(Looper.getMainLooper()).idle();
		scroll.scrollTo(0, 100000);
		waitFor(() -> names(fl).size() == 12);
		assertEquals("老婆饼", names(fl).get(11));

		// Refresh shows a progress dialog; after it closes the count is still 12, so a refresh
		// does not append duplicates.
		fl.findViewById(R.id.btn_right).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(12, names(fl).size());

		// galleryItems lists column by column, so index 1 need not be list position 1; the
		// assertion checks that special_index points at the clicked item's own title.
		View item = galleryItems(fl).get(1);
		item.performClick();
		Intent detail = nextStarted(fl);
		assertEquals(SpecialDetailAct.class.getName(), detail.getComponent().getClassName());
		ArrayList<Special> list = detail.getParcelableArrayListExtra("list");
		assertEquals(text(item, R.id.txt_name), list.get(detail.getIntExtra("special_index", -1)).getTitle());
	}

	@Test
	public void ownEvaluationsLoadOlderOnesAtTheBottomAndNewerOnesOnRefresh() throws Exception {
		PersonalCenterAct pc = launch(myTab(startApp()));
		String me = SResources.CurUserName;
		// Posts 11 evaluations over HTTP before opening the list; with newest first and 10 per
		// page, the first page shows 11 down to 2.
		for (int i = 1; i <= 11; i++)
			postEvaluation(me, "第" + i + "条");
		pc.findViewById(R.id.lin_eva).performClick();
		UserEvaluationListAct el = launch(nextStarted(pc));
		ListView list = (ListView) el.findViewById(R.id.list_eva);
		waitFor(() -> contents(list).size() == 10);
		// Each row prefixes the special's title between # marks; specialId 1027 from
		// postEvaluation gives this title.
		assertEquals("#灯影牛肉#第11条", contents(list).get(0));

		toBottom(list);
		waitFor(() -> contents(list).size() == 11);
		assertEquals("#灯影牛肉#第1条", contents(list).get(10));

		// Posted after the list has loaded, so only the right-button refresh can bring it in, and
		// it lands at the top.
		postEvaluation(me, "第12条");
		el.findViewById(R.id.btn_right).performClick();
		waitFor(() -> contents(list).size() == 12);
		assertEquals("#灯影牛肉#第12条", contents(list).get(0));

		shadowOf(list).performItemClick(0);
		Intent detail = nextStarted(el);
		assertEquals(EvaluationDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("第12条", ((Evaluation) detail.getParcelableExtra("evaluation")).getContent());
	}

	@Test
	public void profileEditIsCheckedSavedAndShownToEveryone() {
		// Built through a controller so that pause/resume can later make the same activity reread
		// the saved profile.
		ActivityController<PersonalCenterAct> pcc = Robolectric.buildActivity(PersonalCenterAct.class,
				myTab(startApp())).setup();
		PersonalCenterAct pc = pcc.get();
		String me = SResources.CurUserName;
		pc.findViewById(R.id.btn_userinfo).performClick();
		UserInfoEditAct edit = launch(nextStarted(pc));
		assertEquals("编辑个人资料", title(edit));
		assertEquals("食客" + me.substring(1), text(edit, R.id.edit_nickname));
		assertTrue(((RadioButton) edit.findViewById(R.id.radioBtn_secrecy)).isChecked());

		// An address without '@' is rejected with a toast, and the screen stays open.
		type(edit, R.id.edit_mail, "xiaoming.example.com");
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入正确的电子邮件地址", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.lin_birthday).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: (1990, 2, 7) is displayed as 1990-03-07.
		dp.updateDate(1990, 2, 7);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-03-07", text(edit, R.id.txt_birthday));
		// Reopening the picker must start from the chosen date, not from a default.
		edit.findViewById(R.id.lin_birthday).performClick();
		dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, dp.getDatePicker().getYear());
		assertEquals(2, dp.getDatePicker().getMonth());
		assertEquals(7, dp.getDatePicker().getDayOfMonth());
		dp.dismiss();

		type(edit, R.id.edit_nickname, "小明");
		((RadioButton) edit.findViewById(R.id.radioBtn_MM)).setChecked(true);
		// An empty hometown is saved, and the pages later display it as 未知.
		type(edit, R.id.edit_hometown, "");
		type(edit, R.id.edit_mail, "xiaoming@example.com");
		type(edit, R.id.edit_instr, "爱吃甜食");
		edit.findViewById(R.id.btn_right).performClick();
		// Saving runs asynchronously; the screen finishes before the success toast is checked.
		waitFor(edit::isFinishing);
		assertEquals("用户资料修改成功", ShadowToast.getTextOfLatestToast());
		// The profile is persisted as tagged text in userinfo.dat under the files directory.
		assertTrue(FileEngine.read(edit.getFilesDir() + "/userinfo.dat").contains("<nickname>小明</nickname>"));

		pcc.pause().resume();
		assertEquals("小明", title(pc));
		assertEquals("用户籍贯：未知", text(pc, R.id.txt_hometown));
		assertEquals("1990-03-07", text(pc, R.id.txt_birthday));
		assertEquals("爱吃甜食", text(pc, R.id.txt_note));
		assertEquals(View.VISIBLE, pc.findViewById(R.id.img_gender).getVisibility());

		// Viewing one's own username as another user fetches the profile from the server, which
		// shows the edit was stored there too.
		UserCenterAct other = launch(userCenter(me, "食客" + me.substring(1), "杭州"));
		waitFor(() -> title(other).equals("小明"));
		assertEquals("1990-03-07", text(other, R.id.txt_birthday));
		assertEquals("用户籍贯：未知", text(other, R.id.txt_hometown));
	}

	@Test
	public void profileEditTheStandInCannotReadFails() {
		PersonalCenterAct pc = launch(myTab(startApp()));
		pc.findViewById(R.id.btn_userinfo).performClick();
		UserInfoEditAct edit = launch(nextStarted(pc));
		// A nickname containing '&' makes the save fail: the failure toast appears and
		// userinfo.dat keeps no trace of it.
		type(edit, R.id.edit_nickname, "A&B");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(edit::isFinishing);
		assertEquals("用户资料修改失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(FileEngine.read(edit.getFilesDir() + "/userinfo.dat").contains("A&B"));
	}

	@Test
	public void avatarFromTheAlbumOrTheCameraIsUploadedAndShown() throws Exception {
		// Registered under the "media" authority before launch, so MediaStore inserts and queries
		// reach the Media provider.
		Robolectric.setupContentProvider(Media.class, "media");
		PersonalCenterAct pc = launch(myTab(startApp()));
		pc.findViewById(R.id.btn_userinfo).performClick();
		UserInfoEditAct edit = launch(nextStarted(pc));
		byte[] red = Files.readAllBytes(new File("stubs/server/img_red.png").toPath());
		byte[] blue = Files.readAllBytes(new File("stubs/server/img_blue.png").toPath());

		File picked = new File(edit.getCacheDir(), "album.png");
		// Pads the PNG with zero bytes to 3,600,000 bytes, so the round trip checks that a large
		// file is uploaded byte for byte.
		byte[] photo = Arrays.copyOf(red, 3600000);
		Files.write(picked.toPath(), photo);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picked.getPath());
		Uri uri = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// Each open of the uri yields a fresh stream over the file; the checked exception is
		// wrapped because the supplier cannot throw it.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(picked);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		popupButton(edit, R.id.btn_album);
		Intent album = nextStarted(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(((ImageView) edit.findViewById(R.id.img_avatar)).getDrawable());
		// With "" as the old value this waits for any non-empty avatar link.
		String avatar1 = waitForAvatar(edit, "");
		assertTrue(Arrays.equals(photo, fetch(avatar1)));
		assertEquals(avatar1, ((TxkeApplication) edit.getApplication()).getCurUser().getAvatar());

		popupButton(edit, R.id.btn_camera);
		// Without mounted external storage, the camera option only shows a toast and starts
		// nothing.
		assertEquals("请插入SD卡！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		popupButton(edit, R.id.btn_camera);
		Intent camera = nextStarted(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The EXTRA_OUTPUT uri's id indexes Media.files, so writing the blue PNG there fills the
		// capture target before the result is delivered.
		Files.write(Media.files.get((int) ContentUris.parseId(out)).toPath(), blue);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		String avatar2 = waitForAvatar(edit, avatar1);
		assertTrue(Arrays.equals(blue, fetch(avatar2)));
		// userinfo.dat must contain the link segment between the last '/' and the last '_'; a link
		// ending "/k9_2" gives "k9".
		assertTrue(FileEngine.read(edit.getFilesDir() + "/userinfo.dat").contains(
				avatar2.substring(avatar2.lastIndexOf('/') + 1, avatar2.lastIndexOf('_'))));
	}

	@Test
	public void userInfoScreenShowsOwnProfileWithEditAndOthersFromTheStandIn() {
		startApp();
		String me = SResources.CurUserName;
		// For the current user's own name, the mobile row is shown and the right button opens the
		// edit screen.
		UserInfoAct own = launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoAct.class)
				.putExtra("username", me));
		assertEquals("我的资料", title(own));
		assertEquals(me, text(own, R.id.txt_account));
		assertEquals(View.VISIBLE, own.findViewById(R.id.lin_mobile).getVisibility());
		own.findViewById(R.id.btn_right).performClick();
		assertEquals(UserInfoEditAct.class.getName(), nextStarted(own).getComponent().getClassName());

		UserInfoAct other = launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoAct.class)
				.putExtra("username", "meishi02"));
		// Another user's profile loads asynchronously; mobile stays hidden and the edit button is
		// invisible.
		waitFor(() -> text(other, R.id.txt_nickname).equals("美食阿琳"));
		assertEquals("上海", text(other, R.id.txt_hometown));
		assertEquals("100%", text(other, R.id.txt_data_integrity));
		assertEquals(View.GONE, other.findViewById(R.id.lin_mobile).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void imageDetailSavesTheFetchedImageToTheSdCard() {
		startApp();
		String url = UiUtils.buildPicLink("e301", 2);
		ImageDetailAct img = launch(new Intent(RuntimeEnvironment.getApplication(), ImageDetailAct.class)
				.putExtra("image", url));
		View save = img.findViewById(R.id.btn_right);
		save.performClick();
		assertEquals("请插入SD卡！", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cache file is named by the MD5 of the URL bytes; waiting for it ensures the download
		// finished before saving.
		String name = MD5.toMd5(url.getBytes());
		File cached = new File(img.getFilesDir(), "imgcache/" + name);
		waitFor(cached::exists);
		save.performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The copy goes to external storage as the MD5 name plus ".png"; a second click finds it
		// and reports it is already saved.
		assertTrue(new File(Environment.getExternalStorageDirectory(), name + ".png").exists());
		save.performClick();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		ImageDetailAct missing = launch(new Intent(RuntimeEnvironment.getApplication(), ImageDetailAct.class)
				.putExtra("image", SResources.HOST_NAME + "/pic/none.jpg"));
		missing.findViewById(R.id.btn_right).performClick();
		assertEquals("正在获取图片", ShadowToast.getTextOfLatestToast());
	}

	/** Stands in for the media store's rows and their DATA paths (ParcelFileDescriptor can't close here). */
	public static class Media extends ContentProvider {
		/**
		 * Shared by the provider and the tests; a row's id is its index here.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// Clearing on creation starts ids from 0 for each registration.
			files.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String path = values.getAsString(MediaStore.Images.Media.DATA);
			// An insert without DATA gets a new cache file, so the second such insert on an empty
			// list becomes camera1.jpg with id 1.
			files.add(path != null ? new File(path)
					: new File(getContext().getCacheDir(), "camera" + files.size() + ".jpg"));
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Returns one DATA row for the uri's id; projection, selection and order are ignored.
			c.addRow(new Object[] { files.get((int) ContentUris.parseId(uri)).getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the same type.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// No rows are ever removed, so ids stay valid.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Rows cannot be changed; 0 reports that nothing was updated.
			return 0;
		}
	}

	/**
	 * Returns the intent started by the "my centre" menu without launching it.
	 */
	private static Intent myTab(HomepageAct home) {
		home.findViewById(R.id.inc_menu_mycenter).performClick();
		return nextStarted(home);
	}

	/**
	 * Builds the extras that UserCenterAct shows before any fetch, with a fixed avatar link.
	 */
	private static Intent userCenter(String username, String nickname, String hometown) {
		return new Intent(RuntimeEnvironment.getApplication(), UserCenterAct.class).putExtra("username", username)
				.putExtra("nickname", nickname).putExtra("avatar", UiUtils.buildPicLink("a01", 1))
				.putExtra("hometown", hometown);
	}

	/**
	 * The title text lives inside the inc_title include.
	 */
	private static String title(Activity a) {
		return text(a.findViewById(R.id.inc_title), R.id.txt_title);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Collects children of list1, list2 and list3 in that order, so the result is column by
	 * column.
	 */
	private static List<View> galleryItems(Activity a) {
		List<View> items = new ArrayList<>();
		ViewGroup gallery = (ViewGroup) a.findViewById(R.id.gallery_special);
		for (int id : new int[] { R.id.list1, R.id.list2, R.id.list3 }) {
			ViewGroup col = (ViewGroup) gallery.findViewById(id);
			for (int i = 0; i < col.getChildCount(); i++)
				items.add(col.getChildAt(i));
		}
		return items;
	}

	/** The gallery's item names in list order (an item's click reports its index in the list). */
	private static List<String> names(FavorListAct a) {
		// Titles not found in the engine list get index -1 and sort first.
		List<String> names = new ArrayList<>();
		for (View v : galleryItems(a))
			names.add(text(v, R.id.txt_name));
		// The engine's favourites list gives the true list order that a click reports as
		// special_index.
		List<Special> list = ((TxkeApplication) a.getApplication()).getSpecialEngine().mUserFavSpecialList.specialList;
		names.sort(Comparator.comparingInt(n -> list.stream().map(Special::getTitle).toList().indexOf(n)));
		return names;
	}

	/**
	 * Builds each row view afresh with a null convertView, and stops before the footer rows.
	 */
	private static List<String> contents(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			l.add(text(list.getAdapter().getView(i, null, list), R.id.txt_content));
		// A hidden list counts as empty, matching the case where the empty prompt is shown
		// instead.
		return list.getVisibility() == View.VISIBLE ? l : new ArrayList<>();
	}

	/** Scrolls to the footer and lets the scroll stop twice there, as a finger would. */
	private static void toBottom(ListView list) {
		// count-2 is the last data row before the single footer; a fixed 480x800 measure and
		// layout applies the selection, and the second pass settles it.
		for (int i = 0; i < 2; i++) {
			list.setSelection(list.getAdapter().getCount() - 2);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		// The listener is read by reflection; two idle calls repeat a finger's stop at the bottom,
		// which is what loads the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Clicking the avatar row opens a popup, and the button is clicked inside the latest popup
	 * window.
	 */
	private static void popupButton(Activity a, int id) {
		a.findViewById(R.id.lin_avatar).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
	}

	/**
	 * Waits until the current user's avatar is non-empty and differs from the previous link.
	 */
	private static String waitForAvatar(Activity a, String old) {
		TxkeApplication app = (TxkeApplication) a.getApplication();
		waitFor(() -> app.getCurUser().getAvatar().length() > 0 && !app.getCurUser().getAvatar().equals(old));
		return app.getCurUser().getAvatar();
	}

	private static byte[] fetch(String link) throws IOException {
		// Links carry HOST_NAME, which is rewritten to the local server's address.
		HttpURLConnection c = (HttpURLConnection) new URL(link.replace(SResources.HOST_NAME,
				"http://127.0.0.1:" + PORT)).openConnection();
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static void postEvaluation(String user, String content) throws IOException {
		// The content is inserted without escaping, so it must not contain markup characters.
		byte[] xml = ("<evaluation><score>4</score><content>" + content + "</content></evaluation>")
				.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT
				+ "/special/special/submitSpecialCmt.html?specialId=1027&username=" + user).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The header is "XML" plus the byte length right-aligned in 8 characters: 83 bytes
			// gives "XML" followed by six spaces and "83".
			out.write(("XML" + String.format("%8d", xml.length)).getBytes(StandardCharsets.US_ASCII));
			out.write(xml);
		}
		// A status other than 200 fails the calling test before any screen is checked.
		assertEquals(200, c.getResponseCode());
	}
}
