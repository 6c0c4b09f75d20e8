/*
 * Runs the download queue. onStartCommand reads Intent extras and dispatches to deleteAll,
 * changeStatus, or delete and then add; each change updates the in-memory list and its database
 * table, calls startNext and broadcasts msgDataChanged. startNext launches a task through
 * HttpEngine, whose Messages reach mHandler; a task ends in finishCurrent, or in failCurrent when
 * mStallCheck sees a long silence. mCurClient marks the running task and must be null before
 * another can start.
 */
package txke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.db.DBDownloaded;
import txke.db.DBDownloading;
import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.entity.DownloadIntro;
import txke.entity.DownloadedClient;

/**
 * 下载服务。downlist 的两组（0 下载中，1 已下载）由界面直接读取，只在主线程原地修改，并与数据库保持一致。
 * 同一时间只下载一个任务，其余状态为 STATUS_PAUSE 的任务排队等待。
 */
public class DownloadService extends Service {
	/**
	 * PAUSE means waiting in the queue and is the only status startNext picks; CONTINUE and RETRY
	 * keep a task stopped until it is set back to PAUSE; DOWNLOADING marks the running task.
	 */
	private static final int STATUS_PAUSE = 1;
	private static final int STATUS_CONTINUE = 2;
	private static final int STATUS_RETRY = 3;
	private static final int STATUS_DOWNLOADING = 4;
	private static final long REFRESH_INTERVAL = 1000;
	// HttpThread 遇到 543 以外的错误状态码时不发任何消息，长时间没有消息即按下载失败处理
	private static final long STALL_TIME = 30000;

	/**
	 * Static, so the lists outlive one service instance. Each group wraps the very list object
	 * that is edited, so changes show without rebuilding downlist.
	 */
	public static List<DownloadIntro> downlist = new ArrayList<DownloadIntro>();
	private static List<DownloadedClient> mDownloading = new ArrayList<DownloadedClient>();
	private static List<DownloadedClient> mDownloaded = new ArrayList<DownloadedClient>();

	static {
		// Order must match delete(): groupPos 0 is the downloading list, and any other value means
		// the downloaded list.
		downlist.add(newGroup("正在下载", mDownloading));
		downlist.add(newGroup("已下载", mDownloaded));
	}

	private DBDownloading mDBDownloading;
	private DBDownloaded mDBDownloaded;
	private DownloadedClient mCurClient;
	/**
	 * Raised on each launch and passed to HttpEngine as the message code; mHandler compares it
	 * with msg.what.
	 */
	private int mCmd = 0;
	private long mLastRefresh = 0;
	/**
	 * Uptime of the last message from the current download; mStallCheck measures idle time against
	 * it.
	 */
	private long mLastActive = 0;

	private static DownloadIntro newGroup(String cate, List<DownloadedClient> client) {
		DownloadIntro intro = new DownloadIntro();
		intro.downloadCate = cate;
		intro.client = client;
		return intro;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDBDownloading = new DBDownloading(this);
		mDBDownloaded = new DBDownloaded(this);
		restore();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart can deliver a null intent, so it is checked before reading
		// extras.
		Bundle extras = intent == null ? null : intent.getExtras();
		// One action per intent, in priority order: deleteAll, then isChangeStatus, then delete
		// and/or add. A delete together with a url of the same address queues that download again,
		// keeping the removed entry's logo when no clientLogoUrl is passed.
		if (extras != null) {
			if (extras.getBoolean("deleteAll")) {
				deleteAll(extras.getBoolean("isDeleteFileAll"), extras.getBoolean("isDelDownloadingList"),
						extras.getBoolean("isDelDownloadedList"));
			} else if (extras.getBoolean("isChangeStatus")) {
				changeStatus(extras.getInt("position"), extras.getInt("status"));
			} else {
				DownloadedClient deleted = null;
				if (extras.getBoolean("delete")) {
					deleted = delete(extras.getInt("groupPos"), extras.getInt("childPos"),
							extras.getString("deleteUrl"), extras.getBoolean("isDeleteFile"));
				}
				String url = extras.getString("url");
				if (url != null && url.length() > 0) {
					String logoUrl = extras.getString("clientLogoUrl");
					if (logoUrl == null && deleted != null && url.equals(deleted.url)) {
						logoUrl = deleted.clientLogoUrl;
					}
					add(url, logoUrl);
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only the connection stops; the task keeps its DOWNLOADING status, which restore() turns
		// back into PAUSE on the next start.
		cancelCurrent();
		super.onDestroy();
	}

	/**
	 * 从数据库恢复两组列表，上次中断的任务重新排队
	 */
	private void restore() {
		List<DownloadedClient> downloading = mDBDownloading.getDownloadingList();
		for (DownloadedClient client : downloading) {
			if (client.saveFile != null) {
				client.clientName = new File(client.saveFile).getName();
			}
			// No connection survives a restart, so an interrupted task goes back into the queue.
			if (client.status == STATUS_DOWNLOADING) {
				client.status = STATUS_PAUSE;
			}
		}
		mDownloading.clear();
		mDownloading.addAll(downloading);
		mDownloaded.clear();
		mDownloaded.addAll(mDBDownloaded.getDownloadedList());
		startNext();
		sendRefresh();
	}

	private void add(String url, String logoUrl) {
		// A url already present in either list is not added again; the UI is told through the
		// isExists extra instead.
		if (indexOf(mDownloading, url) >= 0 || indexOf(mDownloaded, url) >= 0) {
			Intent intent = new Intent("msgDataChanged");
			intent.putExtra("isExists", true);
			sendBroadcast(intent);
			return;
		}
		DownloadedClient client = new DownloadedClient();
		client.url = url;
		client.clientLogoUrl = logoUrl;
		client.clientName = FileEngine.getFileName(url, null);
		client.status = STATUS_PAUSE;
		mDownloading.add(client);
		mDBDownloading.saveToDownloading(client);
		startNext();
		sendRefresh();
	}

	/**
	 * Out-of-range positions are ignored. CONTINUE stops the task, first cancelling it if it is
	 * running. PAUSE puts it back in the queue but is ignored for the running task, and any other
	 * status is ignored. Stopping the running task lets startNext launch the next waiting one.
	 */
	private void changeStatus(int position, int status) {
		if (position < 0 || position >= mDownloading.size()) {
			return;
		}
		DownloadedClient client = mDownloading.get(position);
		if (status == STATUS_CONTINUE) {
			if (client == mCurClient) {
				cancelCurrent();
			}
		} else if (status != STATUS_PAUSE || client == mCurClient) {
			return;
		}
		client.status = status;
		mDBDownloading.updateToDownloadedSize(client);
		startNext();
		sendRefresh();
	}

	private DownloadedClient delete(int groupPos, int childPos, String deleteUrl, boolean isDeleteFile) {
		List<DownloadedClient> list = groupPos == 0 ? mDownloading : mDownloaded;
		// The UI position may be stale, so the url is checked, and on a mismatch the entry is
		// looked up by url; if none is found, the method returns null and changes nothing.
		if (childPos < 0 || childPos >= list.size() || !list.get(childPos).url.equals(deleteUrl)) {
			childPos = indexOf(list, deleteUrl);
		}
		if (childPos < 0) {
			return null;
		}
		DownloadedClient client = list.remove(childPos);
		if (groupPos == 0) {
			// Cancelling before startNext frees the single slot for the next waiting task.
			if (client == mCurClient) {
				cancelCurrent();
			}
			mDBDownloading.deleteToDownloading(client);
			if (isDeleteFile) {
				FileEngine.delete(client.tempFile);
			}
			startNext();
		} else {
			mDBDownloaded.deleteToDownloaded(client);
			if (isDeleteFile) {
				FileEngine.delete(client.saveFile);
			}
		}
		sendRefresh();
		return client;
	}

	private void deleteAll(boolean isDeleteFile, boolean isDelDownloading, boolean isDelDownloaded) {
		if (isDelDownloading) {
			// Only the downloading list has a live connection to stop; here the deleted files are
			// temp files, below they are saved files.
			cancelCurrent();
			if (isDeleteFile) {
				for (DownloadedClient client : mDownloading) {
					FileEngine.delete(client.tempFile);
				}
			}
			mDownloading.clear();
			mDBDownloading.deleteToAllDownloading();
		}
		if (isDelDownloaded) {
			if (isDeleteFile) {
				for (DownloadedClient client : mDownloaded) {
					FileEngine.delete(client.saveFile);
				}
			}
			mDownloaded.clear();
			mDBDownloaded.deleteToAllDownloaded();
		}
		sendRefresh();
	}

	private int indexOf(List<DownloadedClient> list, String url) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).url.equals(url)) {
				return i;
			}
		}
		return -1;
	}

	private void startNext() {
		if (mCurClient != null) {
			return;
		}
		// Scans in list order and starts the first PAUSE task, so earlier-added tasks go first;
		// one stall check is posted per launch.
		for (DownloadedClient client : mDownloading) {
			if (client.status == STATUS_PAUSE) {
				client.status = STATUS_DOWNLOADING;
				mCurClient = client;
				mCmd++;
				mLastActive = SystemClock.uptimeMillis();
				mDBDownloading.updateToDownloading(client);
				HttpEngine.getHttpEngine().begineDownloadGet(client.url, mCmd, mHandler, this,
						client.downloadedSize, client.downloadedSize);
				mHandler.postDelayed(mStallCheck, STALL_TIME);
				return;
			}
		}
	}

	private void cancelCurrent() {
		// Leaves the task's status unchanged; callers set it afterwards where needed.
		if (mCurClient == null) {
			return;
		}
		mHandler.removeCallbacks(mStallCheck);
		HttpEngine.getHttpEngine().cancel(mCurClient.url);
		mCurClient = null;
	}

	private void failCurrent() {
		// Keeps the client because cancelCurrent clears mCurClient; callers only get here while a
		// task is running.
		DownloadedClient client = mCurClient;
		cancelCurrent();
		client.status = STATUS_RETRY;
		mDBDownloading.updateToDownloadedSize(client);
		startNext();
		sendRefresh();
	}

	private void finishCurrent() {
		DownloadedClient client = mCurClient;
		// The slot is cleared before startNext so the next task can begin. A failed rename is only
		// logged, and the task still moves to the downloaded list.
		mHandler.removeCallbacks(mStallCheck);
		mCurClient = null;
		try {
			FileEngine.renameFile(client.tempFile, client.saveFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without a positive length from the first message, the received byte count is recorded as
		// the file length.
		if (client.fileLength <= 0) {
			client.fileLength = client.downloadedSize;
		}
		client.time = String.valueOf(System.currentTimeMillis());
		mDBDownloading.deleteToDownloading(client);
		mDBDownloaded.saveToDownloaded(client);
		mDownloading.remove(client);
		// Inserted at the front, so the downloaded list runs newest first.
		mDownloaded.add(0, client);
		startNext();
		sendRefresh();

		Intent intent = new Intent("install");
		intent.putExtra("file", client.saveFile);
		sendBroadcast(intent);
	}

	private void sendRefresh() {
		Intent intent = new Intent("msgDataChanged");
		intent.putExtra("isRefresh", true);
		sendBroadcast(intent);
	}

	private Runnable mStallCheck = new Runnable() {
		public void run() {
			// Reschedules for the remaining quiet time: activity 10 s ago gives a repost in 20 s.
			// Only 30 s of silence while a task is still running fails it.
			long idle = SystemClock.uptimeMillis() - mLastActive;
			if (idle < STALL_TIME) {
				mHandler.postDelayed(this, STALL_TIME - idle);
			} else if (mCurClient != null) {
				failCurrent();
			}
		}
	};

	/**
	 * Created during service construction on the main thread, so messages and list edits run
	 * there. Keys are checked in this order: wrongurl fails the task, first carries file details
	 * (first=false is ignored), done finishes, and percent updates progress.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 暂停或删除后旧连接可能仍在发消息，只处理当前任务的
			if (mCurClient == null || msg.what != mCmd) {
				return;
			}
			DownloadedClient client = mCurClient;
			Bundle data = msg.getData();
			mLastActive = SystemClock.uptimeMillis();
			if (data.getBoolean("wrongurl")) {
				failCurrent();
			} else if (data.containsKey("first")) {
				if (data.getBoolean("first")) {
					client.fileLength = data.getLong("length");
					client.clientName = data.getString("clientname");
					client.tempFile = data.getString("tempfile");
					client.saveFile = data.getString("savefile");
					mDBDownloading.updateToDownloadingClient(client);
					sendRefresh();
				}
			} else if (data.getBoolean("done")) {
				finishCurrent();
			} else if (data.containsKey("percent")) {
				client.downloadedSize = data.getLong("finishedSize");
				// percent arrives as a fraction: 0.456 becomes 45 after truncation.
				client.percent = (int) (data.getFloat("percent") * 100);
				// The size is updated on every message, but the database write and broadcast
				// happen at most once per REFRESH_INTERVAL; messages 400 ms apart are skipped
				// until 1000 ms have passed since the last write.
				if (mLastActive - mLastRefresh >= REFRESH_INTERVAL) {
					mLastRefresh = mLastActive;
					mDBDownloading.updateToDownloadedSize(client);
					sendRefresh();
				}
			}
		}
	};
}
