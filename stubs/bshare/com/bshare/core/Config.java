/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here.
 */
package com.bshare.core;

public class Config {
	private static Config sConfig;
	private boolean mAutoCloseShareList;
	private String mTencentAppkey;
	private String mTencentAppSecret;

	public static synchronized Config configObject() {
		if (sConfig == null) {
			sConfig = new Config();
		}
		return sConfig;
	}

	public void setAutoCloseShareList(boolean autoClose) {
		mAutoCloseShareList = autoClose;
	}

	public void setTencentAppkey(String appkey) {
		mTencentAppkey = appkey;
	}

	public void setTencentAppSecret(String appSecret) {
		mTencentAppSecret = appSecret;
	}
}
