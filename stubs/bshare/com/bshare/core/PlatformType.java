/*
 * Local stand-in for the outside share SDK (com.bshare), which can't be had here.
 */
package com.bshare.core;

public enum PlatformType {
	QQMB, SINAMINIBLOG, RENREN
}
