/*
 * Tests the download centre together with DownloadService. The app is started and Download is
 * opened with a file URL on the test server. Every service start is handed to the service by hand,
 * so a running transfer's replies can be stepped one queued main-thread task at a time. Tasks live
 * in DownloadService.downlist: group 0 holds running, waiting or failed tasks and group 1 finished
 * ones. Each test checks both that list and the rows the screen draws from it. Query suffixes such
 * as ?keep or ?part give separate tasks for the same served file.
 */
package txke.speciality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import txke.entity.DownloadedClient;
import txke.service.DownloadService;

public class DownloadTest extends AppTestCase {
	/**
	 * Built from the first Intent handed on and kept across starts; a test destroys it and sets it
	 * back to null to rebuild the service as after a restart.
	 */
	private ServiceController<DownloadService> mService;
	/**
	 * Increased before each start is handed on and passed as onStartCommand's startId.
	 */
	private int mStartId;

	/**
	 * Hands the Intents the app started to DownloadService as the system does: onCreate once, then
	 * onStartCommand for each. Unlike ServiceController.startCommand this does not run the main queue
	 * afterwards, so the test decides how far a running transfer's queued replies get.
	 */
	private void runService() {
		// Drains every pending started-service Intent; when a tap started none, the call does
		// nothing.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (mService == null)
				mService = Robolectric.buildService(DownloadService.class, i).create();
			mService.get().onStartCommand(i, 0, ++mStartId);
		}
	}

	/** Starts the app; login starts the service, which restores the lists. */
	private HomepageAct start() {
		HomepageAct home = startApp();
		runService();
		return home;
	}

	/** Opens the download centre as an Intent from outside does, with the file's url. */
	private Download open(String name) {
		Download down = launch(new Intent(RuntimeEnvironment.getApplication(), Download.class).putExtra("url",
				url(name)));
		// The screen only asks for the service here; the URL becomes a task once runService hands
		// that start on.
		runService();
		return down;
	}

	private static String url(String name) {
		return "http://127.0.0.1:" + PORT + "/download/" + name;
	}

	/**
	 * Tasks of group i in the service's static list: 0 for unfinished tasks, 1 for finished ones.
	 */
	private static List<DownloadedClient> group(int i) {
		return DownloadService.downlist.get(i).client;
	}

	/** Runs the queued main-thread tasks one by one until the condition holds. */
	private static void step(BooleanSupplier done) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Fails after 20 seconds; when the queue is empty it sleeps 5 ms so the transfer thread
		// can post more work.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			if (!looper.isIdle())
				looper.runOneTask();
			else
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
		}
	}

	/** Waits until group 1 holds n tasks, dropping the installer screens the finished ones opened. */
	private static void finished(int n) {
		waitFor(() -> group(1).size() == n);
		// Each finished APK opens an installer screen; draining them all keeps a later nextStarted
		// from picking up an old one.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** The list row of a task as the screen shows it at its next refresh. */
	private static View row(Download down, int group, int child) {
		// notifyDataSetChanged followed by an explicit measure and layout at the list's current
		// size rebuilds the rows now, without waiting for a frame.
		ExpandableListView list = down.findViewById(R.id.expandList);
		((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Rows are found by the group and child tags set on each laid-out row; the clear test asks
		// with child -1 for group 1's header row.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (Integer.valueOf(group).equals(v.getTag(R.id.tag_download_group))
					&& Integer.valueOf(child).equals(v.getTag(R.id.tag_download_child)))
				return v;
		}
		// Null when no laid-out row carries both tags.
		return null;
	}

	/**
	 * Passes the row's flat position to performItemClick, so the list's own click handling maps it
	 * back to the task.
	 */
	private static void click(Download down, int group, int child) {
		ExpandableListView list = down.findViewById(R.id.expandList);
		View row = row(down, group, child);
		list.performItemClick(row, list.getPositionForView(row), child);
	}

	/**
	 * Calls the list's item long-click listener directly with the row's flat position and the
	 * child index as the id.
	 */
	private static void longClick(Download down, int group, int child) {
		ExpandableListView list = down.findViewById(R.id.expandList);
		View row = row(down, group, child);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), child);
	}

	/** Lets the newest task of group 0 run past 10 KB, then pauses it with a tap on its row. */
	private DownloadedClient pauseMidway(Download down) {
		int pos = group(0).size() - 1;
		DownloadedClient c = group(0).get(pos);
		step(() -> c.downloadedSize > 10 * 1024);
		// The tap asks the service to pause; runService hands that on and idling the main looper
		// lets the queued replies reach the screen.
		click(down, 0, pos);
		runService();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * The file's bytes as the server sends them, which every finished download must equal.
	 */
	private static byte[] served() throws Exception {
		try (InputStream in = new URL(url("client.apk")).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The ticked box in the delete and clear dialogs decides whether files are removed as well; OK
	 * is then pressed and the queued main-thread work run.
	 */
	private static void confirm(Dialog dialog, int checkBox, boolean checked) {
		((CheckBox) dialog.findViewById(checkBox)).setChecked(checked);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void cancel(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadShowsProgressPausesResumesAndInstalls() throws Exception {
		HomepageAct home = start();
		Download down = open("client.apk");
		DownloadedClient c = group(0).get(0);
		// Progress reads whole kilobytes of the downloaded size over the 300 K total.
		step(() -> c.downloadedSize > 10 * 1024);
		ExpandableListView list = down.findViewById(R.id.expandList);
		View r = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("client.apk", text(r, R.id.txt_name));
		assertEquals("-正在下载", text(r, R.id.txt_status));
		assertEquals(c.downloadedSize / 1024 + "K/300K", text(r, R.id.txt_info));
		assertEquals("正在下载", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.txt_name));

		((TxkeApplication) home.getApplication()).getSpecialEngine().downHomeSpecial(1, 0L);
		// A home-specials request is started alongside the running transfer before it is paused.
		pauseMidway(down);
		long saved = c.downloadedSize;
		File temp = new File(c.tempFile);
		// Checks the temp file size every 300 ms until it stops changing, so it has settled before
		// being compared with the full 300 K.
		for (long len = -1; len != temp.length(); Thread.sleep(300))
			len = temp.length();
		assertTrue(temp.length() < 300 * 1024);
		r = row(down, 0, 0);
		assertEquals("client.apk", text(r, R.id.txt_name));
		assertEquals("-正在等待", text(r, R.id.txt_status));
		assertEquals(saved / 1024 + "K/300K", text(r, R.id.txt_info));
		ProgressBar bar = r.findViewById(R.id.progressbar_continue);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar shows saved over 300 K as a percentage, truncated: 61440 bytes saved gives 61440
		// / 307200 × 100 = 20.
		assertEquals((int) ((float) saved / (300 * 1024) * 100), bar.getProgress());

		// A second tap resumes; the first change of size must be upward from the saved value.
		click(down, 0, 0);
		runService();
		step(() -> c.downloadedSize != saved);
		assertTrue(c.downloadedSize > saved);
		// On finishing, the task moves from group 0 to group 1, the temp file is gone and the
		// saved file equals the served bytes.
		waitFor(() -> group(1).size() == 1);
		assertEquals(0, group(0).size());
		r = row(down, 1, 0);
		assertEquals("文件大小(300K)", text(r, R.id.txt_info));
		assertArrayEquals(served(), Files.readAllBytes(new File(c.saveFile).toPath()));
		assertFalse(new File(c.tempFile).exists());

		// The finished APK opens a view Intent on the saved file's path with the package-archive
		// type.
		Intent install = nextStarted(down);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(c.saveFile, install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadedRowOpensTheFileOrOffersToFetchItAgain() throws Exception {
		HomepageAct home = start();
		open("client.apk");
		finished(1);
		DownloadedClient c = group(1).get(0);
		// The download centre is also reached from the More screen, where the finished task
		// already shows in group 1.
		MoreAct more = MoreTest.more(home);
		Download down = launch(MoreTest.tap(more, R.id.inc_more_download));
		assertEquals("client.apk", text(row(down, 1, 0), R.id.txt_name));

		// Both a tap on the row and its status button open the saved file.
		click(down, 1, 0);
		assertEquals(c.saveFile, nextStarted(down).getData().getPath());
		row(down, 1, 0).findViewById(R.id.btn_status).performClick();
		assertEquals(c.saveFile, nextStarted(down).getData().getPath());

		// With the saved file deleted, the tap offers to fetch it again. Confirming puts a new
		// task for the same URL in group 1, and that task writes the same save path again.
		assertTrue(new File(c.saveFile).delete());
		click(down, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该文件不存在，请从新下载", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runService();
		waitFor(() -> group(1).size() == 1 && group(1).get(0) != c);
		assertEquals(url("client.apk"), group(1).get(0).url);
		assertArrayEquals(served(), Files.readAllBytes(new File(c.saveFile).toPath()));
	}

	@Test
	public void longPressDeletesATaskWithOrWithoutItsFile() {
		start();
		// ?keep, ?drop and ?part are separate tasks for the same file, one for each delete case.
		Download down = open("client.apk?keep");
		finished(1);
		File file = new File(group(1).get(0).saveFile);
		longClick(down, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否要删除任务\"client.apk\"", ((TextView) dialog.findViewById(R.id.txt_info)).getText());
		// Deleting with the box unticked removes only the task and keeps the saved file.
		confirm(dialog, R.id.chexkbox, false);
		runService();
		assertEquals(0, group(1).size());
		assertTrue(file.exists());

		down = open("client.apk?drop");
		finished(1);
		longClick(down, 1, 0);
		// The ?drop task saves to the same path as ?keep, so deleting it with the box ticked
		// removes file.
		confirm(ShadowDialog.getLatestDialog(), R.id.chexkbox, true);
		runService();
		assertEquals(0, group(1).size());
		assertFalse(file.exists());

		down = open("client.apk?part");
		DownloadedClient c = pauseMidway(down);
		assertTrue(new File(c.tempFile).exists());
		// Cancelling the delete dialog and then the title bar's clear dialog leaves the paused
		// task in place; a ticked delete then removes its temp file.
		longClick(down, 0, 0);
		cancel(ShadowDialog.getLatestDialog());
		down.findViewById(R.id.inc_title).findViewById(R.id.btn_right).performClick();
		cancel(ShadowDialog.getLatestDialog());
		longClick(down, 0, 0);
		confirm(ShadowDialog.getLatestDialog(), R.id.chexkbox, true);
		runService();
		assertEquals(0, group(0).size());
		assertFalse(new File(c.tempFile).exists());

		// Rebuilding the service after destroying it shows the deletions were kept: after a new
		// start both groups are empty.
		mService.destroy();
		mService = null;
		start();
		assertEquals(0, group(0).size() + group(1).size());
	}

	@Test
	public void clearEmptiesTheChosenListsAndFiles() {
		start();
		Download down = open("client.apk?done");
		finished(1);
		File file = new File(group(1).get(0).saveFile);
		DownloadedClient part = pauseMidway(open("client.apk?part"));
		File temp = new File(part.tempFile);

		// The right title button opens the clear dialog. With the downloaded box unticked only
		// group 0 is cleared, and the ticked file box removes the paused task's temp file but not
		// the finished task's file.
		down.findViewById(R.id.inc_title).findViewById(R.id.btn_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.chexkbox_downloaded)).setChecked(false);
		confirm(dialog, R.id.chexkbox, true);
		runService();
		assertEquals(0, group(0).size());
		assertEquals(1, group(1).size());
		assertFalse(temp.exists());
		assertTrue(file.exists());

		// A second clear, with the file box unticked, empties group 1 but keeps its file; the
		// group header then reads a count of 0.
		down.findViewById(R.id.inc_title).findViewById(R.id.btn_right).performClick();
		confirm(ShadowDialog.getLatestDialog(), R.id.chexkbox, false);
		runService();
		assertEquals(0, group(1).size());
		assertTrue(file.exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已下载文件数:0", text(row(down, 1, -1), R.id.txt_des));
	}

	@Test
	public void tasksWaitTheirTurnAndAFileTheServerLacksFails() {
		start();
		// none.apk is opened first and runs while client.apk waits behind it as row 1.
		Download down = open("none.apk");
		open("client.apk");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-正在下载", text(row(down, 0, 0), R.id.txt_status));
		assertEquals("-正在等待", text(row(down, 0, 1), R.id.txt_status));

		// Advancing the main looper's clock by 30 s runs the delayed work due in that time.
		// Afterwards client.apk has finished, while none.apk stays in group 0, marked failed with
		// the retry bar shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		finished(1);
		assertEquals(url("client.apk"), group(1).get(0).url);
		View r = row(down, 0, 0);
		assertEquals("none.apk", text(r, R.id.txt_name));
		assertEquals("-下载失败", text(r, R.id.txt_status));
		assertEquals(View.VISIBLE, r.findViewById(R.id.progressbar_retry).getVisibility());

		// The status button retries the failed task, which shows as downloading again.
		r.findViewById(R.id.btn_status).performClick();
		runService();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-正在下载", text(row(down, 0, 0), R.id.txt_status));
	}

	@Test
	public void listsSurviveARestartAndResumeFromTheSavedSize() throws Exception {
		start();
		open("client.apk?first");
		finished(1);
		// One finished and one paused task are on record when the service is destroyed.
		long saved = pauseMidway(open("client.apk?second")).downloadedSize;

		mService.destroy();
		mService = null;
		// After the restart the paused task shows as waiting with its saved size, and the finished
		// one keeps its 300 K size.
		Download down = launch(MoreTest.tap(MoreTest.more(start()), R.id.inc_more_download));
		View r = row(down, 0, 0);
		assertEquals("client.apk", text(r, R.id.txt_name));
		assertEquals("-正在等待", text(r, R.id.txt_status));
		assertEquals(saved / 1024 + "K/300K", text(r, R.id.txt_info));
		assertEquals(url("client.apk?first"), group(1).get(0).url);
		assertEquals("文件大小(300K)", text(row(down, 1, 0), R.id.txt_info));

		DownloadedClient c = group(0).get(0);
		// Resuming continues from the saved size; on finishing, the new task is placed at index 0
		// of group 1, ahead of ?first.
		click(down, 0, 0);
		runService();
		step(() -> c.downloadedSize != saved);
		assertTrue(c.downloadedSize > saved);
		waitFor(() -> group(1).size() == 2);
		assertEquals(url("client.apk?second"), group(1).get(0).url);
		assertArrayEquals(served(), Files.readAllBytes(new File(c.saveFile).toPath()));
	}
}
