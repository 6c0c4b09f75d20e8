/*
 * Static helpers for UI code: user and device identity, number parsing that falls back to 0, image
 * links and sizes, time and size formatting, and Intents that open files or send SMS. The only
 * state they share is the SResources fields and the "config" preferences.
 */
package txke.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import txke.entity.User;
import txke.resource.SResources;
import txke.speciality.TxkeApplication;

public class UiUtils {
	/** 图片尺寸表（dp）：尺寸编号, 宽, 高 */
	private static final int[][] IMAGE_SIZES = { { 1, 50, 50 }, { 4, 48, 48 },
			{ 12, 90, 90 }, { 16, 80, 60 } };

	/**
	 * Prefers a non-empty SResources.CurUserName, then the application's current user, and returns
	 * an empty string rather than null when neither has a name.
	 */
	public static String getCurUserName(Context context) {
		if (SResources.CurUserName != null && SResources.CurUserName.length() > 0) {
			return SResources.CurUserName;
		}
		Context app = context.getApplicationContext();
		if (app instanceof TxkeApplication) {
			User user = ((TxkeApplication) app).getCurUser();
			if (user != null && user.getUsername() != null) {
				return user.getUsername();
			}
		}
		return "";
	}

	/**
	 * Uses ANDROID_ID; when the platform gives none, it reuses or creates a random UUID kept under
	 * "uid" in the "config" preferences. synchronized, so two first calls in one process cannot
	 * store different UUIDs.
	 */
	public static synchronized String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			id = sp.getString("uid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("uid", id).commit();
			}
		}
		return id;
	}

	public static String getBasicStr(Context context) {
		return "Android;" + safeText(Build.MODEL) + ";"
				+ safeText(Build.VERSION.RELEASE);
	}

	/**
	 * Replaces each character other than letters, digits, dot, underscore and hyphen with an
	 * underscore, so "Pixel 4 XL" becomes "Pixel_4_XL"; a null becomes "null" through
	 * String.valueOf.
	 */
	private static String safeText(String str) {
		return String.valueOf(str).replaceAll("[^A-Za-z0-9._\\-]", "_");
	}

	public static String getHost(Context context, int index) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("host",
				"127.0.0.1:8080");
	}

	/**
	 * Trims, then parses; null, blank, non-numeric or out-of-range text gives 0, e.g. " 42 " gives
	 * 42 and "3000000000" gives 0. The three methods below follow the same rule.
	 */
	public static int str2int(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long str2long(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float str2float(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double str2double(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Builds HOST_NAME + /pic/<id>_<size>.jpg, so id "abc" with size 12 ends in /pic/abc_12.jpg; a
	 * null or empty id gives an empty string.
	 */
	public static String buildPicLink(String imageId, int sizeCode) {
		if (imageId == null || imageId.length() == 0) {
			return "";
		}
		return SResources.HOST_NAME + "/pic/" + imageId + "_" + sizeCode + ".jpg";
	}

	/**
	 * Takes a Unix time in seconds. Under a minute old, or in the future, gives the just-now text.
	 * By integer division, 90 seconds gives 1 with the minutes suffix and 3.5 hours gives 3 with
	 * the hours suffix. A day or more falls back to MM-dd HH:mm.
	 */
	public static String formatBlogListTime(long seconds) {
		long diff = System.currentTimeMillis() - seconds * 1000;
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return formatTime(seconds * 1000, "MM-dd HH:mm");
	}

	public static String Millis2Date(long seconds) {
		return formatTime(seconds * 1000, "yyyy-MM-dd");
	}

	public static String Millis2Time(long seconds) {
		return formatTime(seconds * 1000, "yyyy-MM-dd HH:mm");
	}

	public static String getCurTime() {
		return formatTime(System.currentTimeMillis(), "MM-dd HH:mm");
	}

	/**
	 * A new SimpleDateFormat per call, since that class is not thread-safe; the device's default
	 * time zone applies.
	 */
	private static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static void adjustImageView(Context context, ImageView imageView,
			int sizeCode) {
		// Looks up the size code in IMAGE_SIZES and converts dp to pixels with rounding: code 16
		// at density 1.5 gives 120 x 90. An unknown code leaves the view unchanged.
		for (int[] size : IMAGE_SIZES) {
			if (size[0] == sizeCode) {
				float density = context.getResources().getDisplayMetrics().density;
				int width = (int) (size[1] * density + 0.5f);
				int height = (int) (size[2] * density + 0.5f);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(width, height);
				} else {
					params.width = width;
					params.height = height;
				}
				imageView.setLayoutParams(params);
				return;
			}
		}
	}

	public static String getDirSize(long bytes) {
		// Uses binary units: 1572864 bytes gives 1.50M. Below 1 MiB, integer division truncates,
		// so 1500 gives 1K and 500 gives 0K. Locale.US keeps the dot as decimal separator.
		if (bytes >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", bytes / (1024f * 1024f));
		}
		return bytes / 1024 + "K";
	}

	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context, such as the one InstallReceiver holds, start the
		// viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		context.startActivity(intent);
	}

	private static String getMimeType(String fileName) {
		String type = null;
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
			if ("apk".equals(ext)) {
				return "application/vnd.android.package-archive";
			}
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type != null ? type : "*/*";
	}

	public static String addTaobaoTTID(String url, Context context) {
		if (url == null) {
			return null;
		}
		// Appends with & when the url already has a query, else with ?, so x?a=1 gains &ttid=
		// followed by TTID.
		String sep = url.indexOf('?') >= 0 ? "&" : "?";
		return url + sep + "ttid=" + SResources.TTID;
	}

	public static boolean isTaobaoHtml(String url) {
		if (url == null) {
			return false;
		}
		// Matches only the parsed host, lowercased, against two domain suffixes; a url without a
		// host, such as a relative path, returns false.
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.endsWith("taobao.com") || host.endsWith("tmall.com");
	}

	public static void sendMessage(Context context, String to, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		// Only a non-Activity context needs NEW_TASK to start the SMS app.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
