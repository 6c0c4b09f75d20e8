/*
 * Static helpers that read and write whole files as UTF-8 text or raw bytes, delete files and
 * directory trees, judge a file's age from its modification time, copy-then-delete or rename
 * files, split a byte buffer into numbered .dat pieces, and derive a download file name from a
 * URL. Each method opens its own streams from a path string and no state is shared between calls.
 * Most I/O failures are caught inside and show up only as a null, a false or a write that silently
 * did nothing. The cache manager relies on isExist, delete, readtobytes and writebytes for its
 * index and body files.
 */
package txke.engine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileEngine {

	public static boolean isExist(String filepath) {
		File myfile = new File(filepath);
		return myfile.exists();
	}

	/**
	 * Returns null, not an empty string, when the file is missing, unreadable or zero bytes long;
	 * otherwise the bytes from readtobytes are decoded as UTF-8.
	 */
	public static String read(String filepath) {
		byte[] wordUtf = null;
		String data = null;
		wordUtf = readtobytes(filepath);
		if (wordUtf == null || wordUtf.length < 1)
			return data;
		try {
			data = new String(wordUtf, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns null for a null path, a missing file or an I/O error, and a zero-length array for an
	 * empty file.
	 */
	public static byte[] readtobytes(String filepath) {
		byte[] wordUtf = null;
		if (filepath == null || filepath.length() < 0)
			return wordUtf;

		File myfile = new File(filepath);
		if (!myfile.exists())
			return wordUtf;

		FileInputStream inf;
		try {
			inf = new FileInputStream(filepath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			FileChannel inFc = inf.getChannel();
			while (true) {

				// clear rewinds the buffer so each read refills the 1024-byte array from index 0,
				// and count bytes are copied out; a 2500-byte file gives reads of 1024, 1024 and
				// 452, then -1.
				buffer.clear();
				int count = inFc.read(buffer);
				if (count == -1) {
					inf.close();
					break;
				}
				buffer.flip();
				baos.write(buffer.array(), 0, count);
			}

			wordUtf = baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return wordUtf;

	}

	/**
	 * Encodes msg as UTF-8 and appends or overwrites depending on append; a null msg writes
	 * nothing, and I/O errors are dropped, so callers get no sign of a failed write.
	 */
	public static void write(String filepath, String msg, boolean append) {
		if (msg == null) {
			return;
		}
		File file = new File(filepath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file, append);
			fos.write(msg.getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}



	/**
	 * Always replaces the whole file with msg; like write, it ignores a null array and swallows
	 * errors.
	 */
	public static void writebytes(String filepath, byte[] msg) {
		if (msg == null) {
			return;
		}
		File file = new File(filepath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(msg);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	/**
	 * Deletes only regular files, so a directory, a missing path or a null or empty path returns
	 * false.
	 */
	public static boolean delete(String filepath) {
		boolean ret = false;
		if (filepath == null || filepath.length() < 1)
			return ret;
		File file = new File(filepath);
		if (file.isFile()) {
			ret = file.delete();
		}
		return ret;
	}

	/**
	 * Creates one directory level without parents, and returns false when the path already exists,
	 * even as a directory.
	 */
	public static boolean createFolder(String path) {
		boolean ret = false;
		if (path == null || path.length() < 1)
			return ret;
		File file = new File(path);
		if (!file.exists()) {
			ret = file.mkdir();
		}
		return ret;
	}

	/**
	 * The contents are cleared first because File.delete removes only empty directories; errors
	 * are printed, not thrown.
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			File myFilePath = new File(folderPath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursively empties a directory but keeps the directory itself; the result is true only when
	 * at least one subdirectory was met, not when only files were removed.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator, so "a/" with entry "b" gives "a/b".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
				delFolder(path + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	public static long getlastModified(String path) {
		File file = new File(path);
		return file.lastModified();
	}

	/**
	 * time is in hours: the file is out of date once its last change plus time hours lies before
	 * now, so time 2 adds 7,200,000 ms. A missing file reports a last-modified time of 0 and so
	 * reads as old.
	 */
	public static boolean isOutDate(String path, int time) {
		boolean isOut = false;
		long lastModified = getlastModified(path);
		Date date = new Date();
		if (lastModified + time * 60 * 60 * 1000 < date.getTime()) {
			isOut = true;
		}
		return isOut;
	}

	/**
	 * Moves by copying and then deleting the source, which is kept when the copy fails. The
	 * destination is created first if it is absent.
	 */
	public static boolean moveFile(String oldpath, String newpath) throws IOException {
		File source = new File(oldpath);
		File dest = new File(newpath);
		// An existing destination is truncated by the output stream below rather than kept.
		if (!dest.exists()) {
			dest.createNewFile();
		}
		InputStream in = null;
		OutputStream output = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean moved = false;
		try {
			in = new FileInputStream(source);
			output = new FileOutputStream(dest);
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(output);
			byte[] buf = new byte[1024];
			// Bytes are read from the raw stream in, not through bis, and written through bos,
			// which is flushed before the copy counts as done.
			int len = in.read(buf);
			while (len != -1) {
				bos.write(buf, 0, len);
				len = in.read(buf);
			}
			bos.flush();
			moved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
				bis.close();
				output.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (moved)
			source.delete();
		return moved;
	}

	/**
	 * The result of renameTo is only logged with both paths, not returned, so callers cannot tell
	 * whether the rename happened.
	 */
	public static void renameFile(String oldpath, String newpath) throws IOException {
		File source = new File(oldpath);
		File dest = new File(newpath);
		Log.i("sucess", String.valueOf(source.renameTo(dest)));
		Log.i("sucess", oldpath);
		Log.i("sucess", newpath);

	}



	/**
	 * Decodes b with the platform charset, splits on "/adlist>", puts the marker back on each
	 * piece and writes piece i as (i+1).dat in dir, dropping the text after the last marker and
	 * the first six characters of the first piece. For "XXXXXX<a/adlist><b/adlist>tail", 1.dat
	 * gets "<a/adlist>" and 2.dat gets "<b/adlist>".
	 */
	public static void xmlSegment(byte[] b, String dir) {
		String xmlText = new String(b);
		Log.i("String", xmlText);
		String[] strArray = xmlText.split("/adlist>");
		for (int i = 0; i < strArray.length - 1; i++) {
			StringBuilder builder = new StringBuilder(strArray[i]);
			builder.append("/adlist>");
			if (i == 0) {
				builder.delete(0, 6);
			}
			FileEngine.write(dir + File.separator + (i + 1) + ".dat", builder.toString(), false);
		}

		// The second and third pieces are logged only when there are that many.
		if (strArray.length < 3)
			return;
		StringBuilder builder1 = new StringBuilder(strArray[1]);
		builder1.append("/adlist>");
		StringBuilder builder2 = new StringBuilder(strArray[2]);
		builder2.append("/adlist>");
		Log.i("String1", builder1.toString());
		Log.i("String2", builder2.toString());
	}

	public static String getFileName(String url, String headsInfo) {
		String returnString = null;
		int beginIndex = url.lastIndexOf('/') + 1;
		int endIndex = url.lastIndexOf("?");
		if (endIndex > beginIndex) {
			returnString = url.substring(beginIndex, endIndex);
		} else {
			returnString = url.substring(beginIndex);
		}
		if (returnString == null || "".equals(returnString.trim())) {
			if (headsInfo != null && headsInfo.length() > 0) {
				// The leading greedy .* makes the last "filename=" on a line win, and group 1 runs
				// to the end of that line.
				Pattern p = Pattern.compile(".*filename=(.*)");
				Matcher m = p.matcher(headsInfo);
				if (m.find()) {
					returnString = m.group(1);
				}
			} else {
				returnString = java.util.UUID.randomUUID() + ".apk";
			}
		}
		return returnString;
	}

}
