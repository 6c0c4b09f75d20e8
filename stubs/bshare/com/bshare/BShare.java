/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here. It sends nothing
 * anywhere: it only answers through the given handler on the main looper.
 */
package com.bshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import com.bshare.core.BSShareItem;
import com.bshare.core.DefaultHandler;
import com.bshare.core.PlatformType;
import com.bshare.core.ShareResult;

public class BShare {
	private static final Set<PlatformType> sLoggedIn = new HashSet<PlatformType>();
	private static final Set<PlatformType> sVerifyFail = new HashSet<PlatformType>();

	/**
	 * A platform without a login is verified first: one set to fail gets onVerifyError, any other
	 * is logged in. The share then succeeds when the content is not empty.
	 */
	public static void share(Context context, final BSShareItem item, final DefaultHandler handler) {
		final PlatformType platform = item.getPlatform();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handler.onShareStart(platform, item);
				if (!verify(platform)) {
					handler.onVerifyError(platform);
					return;
				}
				String content = item.getContent();
				handler.onShareComplete(platform, new ShareResult(content != null && content.length() > 0));
			}
		});
	}

	private static synchronized boolean verify(PlatformType platform) {
		if (!sLoggedIn.contains(platform)) {
			if (sVerifyFail.contains(platform)) {
				return false;
			}
			sLoggedIn.add(platform);
		}
		return true;
	}

	public static synchronized void removeCredential(Context context, PlatformType platform) {
		sLoggedIn.remove(platform);
	}

	/**
	 * Stand-in control for tests: while set, verifying the platform fails. A logged-in platform is
	 * not verified again until removeCredential.
	 */
	public static synchronized void setVerifyFail(PlatformType platform, boolean fail) {
		if (fail) {
			sVerifyFail.add(platform);
		} else {
			sVerifyFail.remove(platform);
		}
	}
}
