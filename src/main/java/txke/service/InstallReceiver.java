/*
 * Opens the file named by the intent's "file" extra through UiUtils.openFile, using the context
 * given at construction rather than the one passed to onReceive.
 */
package txke.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import txke.tools.UiUtils;

/**
 * 下载完成后打开文件（apk 即进入安装），由下载中心注册接收 "install" 广播
 */
public class InstallReceiver extends BroadcastReceiver {
	private Context mContext;

	public InstallReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra makes new File(null) throw.
		UiUtils.openFile(new File(intent.getStringExtra("file")), mContext);
	}
}
