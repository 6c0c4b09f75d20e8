/*
 * Loads bitmaps for URLs into ImageViews through an in-memory map, a disk cache under the app's
 * files directory, and the network. fetchDrawableOnThread serves a bitmap already in mBitmapMap at
 * once, or else queues an ImageDbFetcher on a three-thread pool. The fetcher runs fetchDrawable,
 * which tries the disk file named by the URL's MD5, then FetchManager.getFromNet, then decodes,
 * writes the bytes back to disk and records the bitmap. The result is posted to a Handler, so the
 * view is set on the thread that created the fetcher. clearBitmap empties the in-memory state and
 * stops the pool, which the next request recreates.
 */
package txke.imageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import txke.engine.FileEngine;
import txke.tools.MD5;

public class ImageManager {

	private Context mContext;
	/**
	 * Decoded bitmaps keyed by URL; its lock also guards mUrlList, and it never holds null values
	 * because only successful decodes are put.
	 */
	private Map<String, Bitmap> mBitmapMap;
	private ExecutorService mLoadImgService;
	private String mCacheFolder;
	public static final String IMGCACHE = "/imgcache";
	/**
	 * Insertion order of mBitmapMap's keys; a plain list, so each access happens while holding the
	 * mBitmapMap lock.
	 */
	private ArrayList<String> mUrlList;
	/**
	 * Once the cache folder holds more than MAXFILENUM files, storeImg deletes DELETENUM of them
	 * before writing.
	 */
	private final int MAXFILENUM = 100;
	private final int DELETENUM = 50;

	public ImageManager(Context context) {
		mCacheFolder = context.getFilesDir() + IMGCACHE;
		FileEngine.createFolder(mCacheFolder);
		mContext = context;
		mLoadImgService = Executors.newFixedThreadPool(3);
		mBitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		mUrlList = new ArrayList<String>();
	}

	/**
	 * A cached URL is set right away on the caller's thread; otherwise a fetcher is queued, so two
	 * calls for the same URL before the first load ends each queue a download.
	 */
	public void fetchDrawableOnThread(final String urlString, ImageView imageView) {
		if (mLoadImgService == null) {
			mLoadImgService = Executors.newFixedThreadPool(3);
		}
		synchronized (mBitmapMap) {
			if (mBitmapMap.containsKey(urlString)) {
				Bitmap bmp = mBitmapMap.get(urlString);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}
			} else {
				ImageDbFetcher fetcher = new ImageDbFetcher(urlString, imageView);
				mLoadImgService.execute(fetcher);
			}
		}

	}

	private void storeImg(String fileName, byte[] data) {
		if (fileName != null && data != null) {
			File folder = new File(mCacheFolder);
			String[] children = folder.list();
			// Example: with 101 files, i runs from 100 down to 51, deleting the last 50 names in
			// the order folder.list() returned them.
			if (children != null && children.length > MAXFILENUM) {
				for (int i = children.length - 1, m = i - DELETENUM; i > m; i--) {
					File child = new File(mCacheFolder, children[i]);
					child.delete();
				}
			}
			String filePath = mCacheFolder + File.separator + fileName;
			FileEngine.writebytes(filePath, data);
		}
	}

	/**
	 * Runs on a pool thread and returns the map's bitmap if present, or else loads, decodes and
	 * stores it. Returns null for a null or empty URL, no data, or undecodable data.
	 */
	private Bitmap fetchDrawable(String urlString) {
		Bitmap bmp = null;
		if (urlString != null && urlString.length() >= 1) {
			if (!mBitmapMap.containsKey(urlString)) {
				String localName = MD5.toMd5(urlString.getBytes());
				String filePath = mCacheFolder + File.separator + localName;
				byte data[];
				if (FileEngine.isExist(filePath)) {
					data = FetchManager.getFromFile(mContext, filePath);
				} else {
					data = FetchManager.getFromNet(mContext, urlString);
				}
				// on out of memory, drop the oldest cached bitmap and decode again
				while (true) {
					bmp = null;
					try {
						if (data != null) {
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
						if (bmp != null) {
							// The bytes are written under the MD5 name on each successful decode,
							// even when they were just read from that file.
							storeImg(localName, data);
							synchronized (mBitmapMap) {
								mBitmapMap.put(urlString, bmp);
								mUrlList.add(urlString);
							}
						}
						return bmp;
					} catch (OutOfMemoryError e) {

						Log.e("imgThreadOME", "OOM" + urlString);
						e.printStackTrace();
						// Index 0 of mUrlList is the oldest entry, so it is evicted before the
						// loop retries the decode. With nothing left to evict the fetch gives up.
						synchronized (mBitmapMap) {
							if (mBitmapMap.isEmpty())
								return null;
							String oldestUrl = mUrlList.get(0);
							Iterator<Map.Entry<String, Bitmap>> iterator = mBitmapMap.entrySet().iterator();
							Map.Entry<String, Bitmap> entry = iterator.next();
							Bitmap bitmap = entry.getValue();
							if (bitmap != null && bitmap.isRecycled()) {
								bitmap.recycle();
							}
							mBitmapMap.remove(oldestUrl);
							mUrlList.remove(oldestUrl);
						}

					}
				}
			} else {
				bmp = mBitmapMap.get(urlString);
			}
		}

		return bmp;
	}

	/**
	 * Afterwards the map and list are empty and mLoadImgService is null, so the next
	 * fetchDrawableOnThread call starts a fresh pool.
	 */
	public void clearBitmap() {
		synchronized (mBitmapMap) {
			Iterator<Map.Entry<String, Bitmap>> iterator = mBitmapMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				if (entry.getValue() != null) {
					Bitmap bitmap = entry.getValue();
					if (bitmap != null && bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			mBitmapMap.clear();
			mUrlList.clear();
		}

		if (mLoadImgService != null) {
			mLoadImgService.shutdown();
			// Tasks get up to one second to finish before shutdownNow interrupts running ones and
			// drops queued ones.
			int timeout = 1000;
			boolean finished = false;

			try {
				finished = mLoadImgService.awaitTermination(timeout,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}

			if (!finished) {
				mLoadImgService.shutdownNow();
			}
			mLoadImgService = null;
		}

	}

	private class ImageDbFetcher implements Runnable {

		private String urlString;

		private ImageView mImageView;

		public ImageDbFetcher(String urlString, ImageView imageView) {
			this.urlString = urlString;
			mImageView = imageView;
		}

		/**
		 * Created during construction, so it binds to the Looper of the thread calling
		 * fetchDrawableOnThread, which must have one; handleMessage sets the image on that thread.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					mImageView.setImageBitmap(bmp);
				}

			}
		};

		@Override
		public void run() {
			// A null bitmap is still posted and leaves the view unchanged.
			Bitmap bitmap = fetchDrawable(urlString);
			Log.e("imgThread", "end" + urlString);
			Message message = handler.obtainMessage(1, bitmap);
			handler.sendMessage(message);
		}
	}
}
