/*
 * Caches HTTP response bodies under httpcache in the app's files directory, one body file per URL
 * named by the URL's MD5, plus index.dat holding serialized HttpCache records. Every operation
 * reloads the whole index with getCacheIndex, edits the list in memory and rewrites it in full
 * with restoreIndexFile, so the index and the body files change in separate steps. An entry
 * expires once now passes created plus outTime minutes. getCache evicts such an entry when it is
 * looked up, and removeOutdateFile sweeps all of them.
 */
package txke.engine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import txke.tools.MD5;

public class HttpCacheManager {
	private static final String CACHEINDEX = "/index.dat";
	public static final String CACHEFOLDER = "httpcache";

	/**
	 * Minute values in the unit outTime uses; 180 would keep an entry for three hours.
	 */
	public static final int CACHE_EVAOTHERSPECIAL = 180;
	public static final int CACHE_GUESSLIKE = 60;
	public static final int CACHE_USERLIKE = 180;
	public static final int CACHE_RECTRADER = 180;
	
	/**
	 * This replaces any earlier entry for the URL.
	 */
	public static void storeHttpCache(Context context, String httpUrl, long outTime, byte[] data) {
		// Nothing is stored for a blank URL, a non-positive lifetime or empty data.
		if (httpUrl == null || httpUrl.length() < 1 || outTime <= 0 || data == null || data.length < 1)
			return;

		HttpCache cache = new HttpCache();
		cache.HttpUrl = httpUrl;
		// The MD5 of the URL's bytes names the body file, so storing the same URL again overwrites
		// the same file.
		cache.MD5Code = MD5.toMd5(httpUrl.getBytes());
		cache.created = System.currentTimeMillis();
		cache.outTime = outTime;

		ArrayList<HttpCache> cacheList = getCacheIndex(context);
		if (cacheList == null) {
			cacheList = new ArrayList<HttpCache>();
		}
		// Removing the first match is enough while each store keeps a single entry per URL.
		for (int i = 0; i < cacheList.size(); i++) {
			if (cacheList.get(i).HttpUrl.equals(httpUrl)) {
				cacheList.remove(i);
				break;
			}
		}
		cacheList.add(cache);
		restoreIndexFile(context, cacheList);
		String cacheFilepath = context.getFilesDir() + File.separator + CACHEFOLDER + File.separator + cache.MD5Code;
		FileEngine.writebytes(cacheFilepath, data);

	}

	/**
	 * Stores under a record the caller built, keeping its MD5Code and outTime but resetting
	 * created to now. data is not checked here; a null array leaves any earlier body file in place
	 * while the index is still rewritten.
	 */
	public static void storeHttpCache(Context context, HttpCache cache, byte[] data) {
		if (null == cache || cache.HttpUrl == null || cache.HttpUrl.length() < 1 || cache.MD5Code == null
				|| cache.MD5Code.length() < 1)
			return;

		ArrayList<HttpCache> cacheList = getCacheIndex(context);
		if (cacheList == null) {
			cacheList = new ArrayList<HttpCache>();
		}

		for (int i = 0; i < cacheList.size(); i++) {
			HttpCache temCache = cacheList.get(i);
			if (temCache.HttpUrl.equals(cache.HttpUrl)) {
				cacheList.remove(i);
				break;
			}
		}

		cache.created = System.currentTimeMillis();
		cacheList.add(cache);
		restoreIndexFile(context, cacheList);
		String cacheFilepath = context.getFilesDir() + File.separator + CACHEFOLDER + File.separator + cache.MD5Code;
		FileEngine.writebytes(cacheFilepath, data);

	}

	/**
	 * Returns the body only for a live entry. An expired entry is removed from the index and its
	 * file deleted, so the caller gets null just as for a miss.
	 */
	public static byte[] getCache(Context context, String httpUrl) {
		byte[] data = null;
		if (httpUrl == null || httpUrl.length() < 1)
			return data;
		ArrayList<HttpCache> cacheList = getCacheIndex(context);
		if (cacheList == null || cacheList.size() < 1)
			return data;
		int index = -1;
		for (int i = 0; i < cacheList.size(); i++) {
			HttpCache temcache = cacheList.get(i);
			if (httpUrl.equals(temcache.HttpUrl)) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			HttpCache cache = cacheList.get(index);
			// outTime minutes are turned into milliseconds in long arithmetic; created at 0 with
			// outTime 60 expires after 3,600,000 ms.
			if (System.currentTimeMillis() > (cache.created + cache.outTime * 60 * 1000l)) {
				cacheList.remove(index);
				restoreIndexFile(context, cacheList);
				String filepath = context.getFilesDir() + File.separator + CACHEFOLDER + File.separator + cache.MD5Code;
				FileEngine.delete(filepath);
			} else {
				String filepath = context.getFilesDir() + File.separator + CACHEFOLDER + File.separator + cache.MD5Code;
				data = FileEngine.readtobytes(filepath);
			}
		}
		return data;
	}

	/**
	 * Returns the stored record with no expiry check; edits to it are not saved unless it is
	 * passed to storeHttpCache.
	 */
	public static HttpCache getHttpCacheIndex(Context context, String httpUrl) {
		HttpCache retCache = null;
		if (httpUrl == null || httpUrl.length() < 1)
			return retCache;
		ArrayList<HttpCache> cacheList = getCacheIndex(context);
		if (cacheList == null || cacheList.size() < 1)
			return retCache;

		for (int i = 0; i < cacheList.size(); i++) {
			HttpCache cache = cacheList.get(i);
			if (cache.HttpUrl.equals(httpUrl)) {
				retCache = cache;
				break;
			}
		}

		return retCache;
	}

	public static void removeOutdateFile(Context context) {
		ArrayList<HttpCache> cacheList = getCacheIndex(context);
		if (cacheList == null || cacheList.size() < 1)
			return;
		int index = 0;

		// index stays put after a removal because the next entry shifts into the same slot; the
		// index file is rewritten once, after the sweep.
		while (index >= 0 && index < cacheList.size()) {
			HttpCache cache = cacheList.get(index);
			if (System.currentTimeMillis() > (cache.created + cache.outTime * 60 * 1000l)) {
				String filepath = context.getFilesDir() + File.separator + CACHEFOLDER + File.separator + cache.MD5Code;
				cacheList.remove(index);
				FileEngine.delete(filepath);
				continue;
			}

			index++;

		}
		restoreIndexFile(context, cacheList);
	}

	/**
	 * The old index is deleted, then every non-null record is written in order, followed by a null
	 * object that getCacheIndex treats as the end marker.
	 */
	private static void restoreIndexFile(Context context, ArrayList<HttpCache> cacheList) {
		if (cacheList == null)
			return;
		FileOutputStream fos;
		ObjectOutputStream oos;
		String filepath = context.getFilesDir() + File.separator + CACHEFOLDER + CACHEINDEX;
		if (FileEngine.isExist(filepath)) {
			FileEngine.delete(filepath);
		}
		try {
			fos = new FileOutputStream(filepath);
			oos = new ObjectOutputStream(fos);
			for (int i = 0; i < cacheList.size(); i++) {
				HttpCache cache = cacheList.get(i);
				if (cache != null)
					oos.writeObject(cache);
			}
			oos.writeObject(null);
			oos.flush();
			oos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads records up to the null marker. It returns null, not an empty list, when the index is
	 * missing or holds no records, and on a read or cast error it returns whatever was read before
	 * the error.
	 */
	private static ArrayList<HttpCache> getCacheIndex(Context context) {
		ArrayList<HttpCache> cacheList = null;
		String filepath = context.getFilesDir() + File.separator + CACHEFOLDER + CACHEINDEX;
		if (!FileEngine.isExist(filepath)) {
			return cacheList;
		}
		ObjectInputStream ois = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(filepath);
			ois = new ObjectInputStream(fis);

			Object obj = null;
			while ((obj = ois.readObject()) != null) {
				HttpCache cache = (HttpCache) obj;
				if (cacheList == null) {
					cacheList = new ArrayList<HttpCache>();
				}
				cacheList.add(cache);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cacheList;
	}

}
