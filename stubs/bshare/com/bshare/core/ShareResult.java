/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here.
 */
package com.bshare.core;

public class ShareResult {
	private boolean mSuccess;

	public ShareResult(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}
}
