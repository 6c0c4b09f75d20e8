/*
 * Downloads remote images into a disk cache and tells observers when one arrives. installpic
 * queues a NetTask for an uncached http URL. run, on its own thread, polls the shared queue and
 * starts requests through HttpEngine while fewer than three are in flight. RemoteHandler takes the
 * replies, lowers the in-flight count, stores qualifying images under a hash of their URL and
 * notifies observers. The static helpers read that cache, so an instance must be constructed first
 * to set mDiskCache.
 */
package txke.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Observable;

import txke.tools.ImageUtils;
import txke.tools.MD5;

public class RemoteResRefresh extends Observable implements Runnable {
	/**
	 * Handler's no-argument constructor binds to the constructing thread's Looper, so the instance
	 * must be built on a thread that has one, and replies are handled there.
	 */
	private Handler handler = new RemoteHandler();
	private static LinkedList<NetTask> allTask = new LinkedList<NetTask>();
	/**
	 * Count of requests in flight; run and the handler change it only while holding the class
	 * lock, and run starts no new task while it is 3 or more.
	 */
	public static int downnum = 0;
	private static NetTask lastTask = null;

	private static final int MIN_FILE_SIZE_IN_BYTES = 100;
	private static DiskCache mDiskCache;

	public RemoteResRefresh(Context context) {
		mDiskCache = new NullDiskCache(context, "pic", "cache");
	}

	@Override
	public void notifyObservers(Object obj) {
		// Observable delivers only after setChanged, so every call here reaches the observers.
		setChanged();
		super.notifyObservers(obj);
	}

	public static boolean exists(String filename) {
		boolean flag = false;
		if (filename != null) {
			String key = MD5.toMd5(filename.getBytes());
			flag = mDiskCache.exists(key);
		}
		return flag;
	}

	public static File getFile(String filename) {
		String key = MD5.toMd5(filename.getBytes());
		return mDiskCache.getFile(key);
	}

	public static InputStream getInputStream(String filename) throws IOException {
		InputStream inputStream = null;
		if (filename != null) {
			String key = MD5.toMd5(filename.getBytes());
			inputStream = mDiskCache.getInputStream(key);
		}
		return inputStream;
	}

	public static Bitmap getpic(String URL) throws IOException {
		FileInputStream fis = (FileInputStream) getInputStream(URL);
		if (fis == null)
			return null;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(fis);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		fis.close();
		// If decoding ran out of memory, bm is still null here and is passed to the rounding call
		// as is.
		bm = ImageUtils.getRoundedCornerBitmap(bm, 5);
		return bm;
	}

	public static Bitmap getSmallpic(String URL) throws IOException {
		FileInputStream fis = (FileInputStream) getInputStream(URL);
		if (fis == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fis, new Rect(5, 5, 5, 5), options);
		options.inJustDecodeBounds = false;
		// The sample size is the height divided by 50, truncated, with a minimum of 1: a height of
		// 480 gives 9 and a height of 40 gives 1.
		int be = (int) (options.outHeight / (float) 50);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		// The bounds pass consumed the first stream, so the file is opened again for the real
		// decode.
		FileInputStream fis2 = (FileInputStream) getInputStream(URL);
		Bitmap bm = BitmapFactory.decodeStream(fis2, new Rect(5, 5, 5, 5), options);
		fis.close();
		fis2.close();
		return bm;
	}

	// 保存到磁盘缓存
	public static void store(String filename, InputStream is) throws IOException {
		// Unlike the lookups above, this does not hash: filename must already be the cache key, as
		// RemoteHandler passes it.
		mDiskCache.store(filename, is);
	}

	public static void installpic(String URL, int id, Context context, int funengid) {
		if (URL == null || !URL.startsWith("http://"))
			return;

		if (!exists(URL)) {
			addTask(new NetTask(URL, id, context, funengid));
			Log.i("num", String.valueOf(downnum));
		}
	}

	public synchronized static void addTask(NetTask nt) {
		if (nt != null) {
			// contains uses equals, which NetTask does not override, so only the same object is
			// rejected; two tasks for one URL are both queued.
			if (!allTask.contains(nt))
				allTask.offer(nt);
		}
	}

	public void run() {

		while (true) {
			lastTask = null;
			synchronized (RemoteResRefresh.class) {
				if (allTask.size() > 0 && downnum < 3) {
					// A task whose image was cached in the meantime is dropped, and the loop
					// continues at once without sleeping.
					lastTask = allTask.poll();
					if (exists(lastTask.getUrl()))
						continue;
					else {
						doTask(lastTask);
						// Counted after the request starts; the matching decrement comes from a
						// "done" or "wrongurl" reply, and any other reply leaves the slot taken.
						downnum++;
					}
				}
			}
			try {
				// Each pass starts at most one new download, so the queue drains at up to one
				// request per second.
				Thread.sleep(1000);
			} catch (Exception e) {

			}

		}
	}

	private void doTask(NetTask lastTask) {
		HttpEngine.getHttpEngine().begineGet(lastTask.getUrl(), lastTask.getMsgwhat(), handler, lastTask.getContext(),
				lastTask.getFunengid(), 0L);
	}

	private final class RemoteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (msg.getData().getBoolean("done")) {// 如果是一次网络请求的反馈
				synchronized (RemoteResRefresh.class) {
					downnum--;
				}
				// 判断反馈的网络处理状态，此处根据下载的数据的大小来判断
				Log.i("imagetype", msg.getData().getString("type"));
				int length = ((byte[]) ((Object[]) msg.obj)[1]).length;
				Log.i("imagelength", String.valueOf(length));
				// Only replies typed "image/jpg" and longer than 100 bytes are cached; other
				// replies still free their slot above.
				if (msg.getData().getString("type").equals("image/jpg") && length > MIN_FILE_SIZE_IN_BYTES) {
					// Observers receive {funengineid, what}, which tells them which request
					// finished.
					int[] ids = { msg.getData().getInt("funengineid"), msg.what };
					Log.i("msg", String.valueOf(msg.what));
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);

					try {
						RemoteResRefresh.store(MD5.toMd5(msg.getData().getString("URL").getBytes()), is);
						notifyObservers(ids);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.getData().getBoolean("wrongurl")) {
				synchronized (RemoteResRefresh.class) {
					downnum--;
				}
			}
		}
	}
}
