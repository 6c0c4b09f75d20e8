/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here.
 */
package com.bshare.core;

public class BSShareItem {
	private String mContent;
	private PlatformType mPlatform;

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public PlatformType getPlatform() {
		return mPlatform;
	}

	public void setPlatform(PlatformType platform) {
		mPlatform = platform;
	}
}
