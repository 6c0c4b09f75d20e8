/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here.
 */
package com.bshare.core;

public class DefaultHandler {
	public void onShareStart(PlatformType platform, BSShareItem item) {
	}

	public void onShareComplete(PlatformType platform, ShareResult result) {
	}

	public void onVerifyError(PlatformType platform) {
	}
}
