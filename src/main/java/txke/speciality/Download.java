/*
 * Shows the download list shared through DownloadService.downlist as an expandable list, with
 * group 0 for entries still downloading and group 1 for finished ones. User actions on entries and
 * the clear button are not carried out here; each becomes a startService intent to DownloadService
 * whose extras say what to do. A "url" extra on the launching intent starts a download at once.
 * Broadcasts with action "msgDataChanged" reach UpdateReceiver, which posts message 1 to the
 * handler so the adapter redraws on the main thread. A long press saves groupPos, childPos and
 * clientUrl in fields, and the confirm dialogs read them later when their button is pressed.
 */
package txke.speciality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import txke.adapter.DownloadAdapter;
import txke.entity.DownloadIntro;
import txke.entity.DownloadedClient;
import txke.imageManager.ImageManager;
import txke.service.DownloadService;
import txke.service.InstallReceiver;
import txke.tools.UiUtils;

/**
 * 下载中心
 */
public class Download extends Activity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_RESTART_DOWNLOAD = 1;
	private static final int DIALOG_ONCLICK_DOWNLOADED = 2;// 点击已下载中东西
	private static final int DIALOG_ONCLICK_DOWNLOADING = 3;// 点击下载中中东西
	/**
	 * Compared with DownloadedClient.status in the child click listener and sent back to the
	 * service under "status".
	 */
	public static final int STATUS_PAUSE = 1;// 暂停
	public static final int STATUS_CONTINUE = 2; // 继续
	public static final int STATUS_RETRY = 3;// 重试
	public static final int STATUS_DOWNLOADING = 4;// 下载中状态
	private Button btn_left; // 左边按钮
	private Button btn_right; // 右边按钮
	private TextView txt_title; // 标题控件
	private ExpandableListView expandList;// 可展开列表
	private DownloadAdapter adapter; // 下载适配器
	private ImageManager mImgManager; // Logo资源管理器
	private List<DownloadIntro> downlist; // 下载列表集合
	private String url;// url地址
	private String reStartUrl; // 重新下载时用的url地址
	/**
	 * Set from the row's view tags on a long press; the dialog buttons read them only when
	 * clicked, so they act on the entry that was long-pressed last.
	 */
	private int childPos;
	private int groupPos;
	/**
	 * Both receivers are registered in bindObserver and unregistered in unBindService, which
	 * onDestroy calls.
	 */
	private UpdateReceiver mReceiver;
	private InstallReceiver installReceiver;
	private String clientLogoUrl = "";
	/**
	 * URL of the long-pressed entry, sent as "deleteUrl" so the service can find the entry to
	 * remove.
	 */
	private String clientUrl = "";
	private String clientName = "";
	/**
	 * Copied from a dialog checkbox when its confirm button is pressed; they tell the service
	 * whether to remove the saved file as well as the list entry.
	 */
	private boolean isDeleteFile = false;
	private boolean isDeleteFileAll = false;
	/**
	 * Shared by several dialogs; each time a dialog layout is inflated this field is pointed at
	 * that layout's checkbox, replacing the earlier one.
	 */
	private CheckBox chexkBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		initControl();

		// Without extras, url stays null and no download is started.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			clientLogoUrl = bundle.getString("clientLogoUrl");
		}
		// The service starts a download only when a non-empty url was passed in; opening the
		// screen with no url just shows the list.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("clientLogoUrl", clientLogoUrl);
			intent.setClass(this, DownloadService.class);
			startService(intent);
		}
		mImgManager = new ImageManager(this);
		bindObserver();
		// The adapter is given this same list object, so changes the service makes to it appear
		// after notifyDataSetChanged with no copying. It must be set before initData, which reads
		// it.
		downlist = DownloadService.downlist;
		initData();
	}

	/**
	 * 解除服务绑定
	 */
	public void unBindService() {
		// Both receivers are set in bindObserver during onCreate; the null checks cover a call
		// made before that point.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (installReceiver != null)
			unregisterReceiver(installReceiver);
	}

	/**
	 * 绑定广播接收者
	 */
	private void bindObserver() {
		// 绑定更新客户端界面receiver
		mReceiver = new Download.UpdateReceiver();
		// Only broadcasts with these action strings reach the receivers.
		IntentFilter filter = new IntentFilter();
		filter.addAction("msgDataChanged");
		registerReceiver(mReceiver, filter);

		// 绑定安装应用程序receiver
		installReceiver = new InstallReceiver(this);
		IntentFilter installfilter = new IntentFilter();
		installfilter.addAction("install");
		registerReceiver(installReceiver, installfilter);
	}

	/**
	 * 自定义Handler，用来更新主ui
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1, sent by UpdateReceiver, triggers a redraw; other codes are ignored.
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 客户端下载广播接收者，用来更新下载列表
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without extras is ignored. A missing "isRefresh" reads as false, so no
			// redraw happens.
			Bundle extras = intent.getExtras();
			if (extras != null) {
				boolean isRefresh = extras.getBoolean("isRefresh");
				boolean isExists = extras.getBoolean("isExists");
				int clientId = extras.getInt("id");
				if (isRefresh) {
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The left title button closes the screen. The right one opens the clear-all dialog, built
		// fresh on each press.
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			LayoutInflater factory = LayoutInflater.from(Download.this);
			View layout = factory.inflate(R.layout.mydialog_clear, null);
			chexkBox = (CheckBox) layout.findViewById(R.id.chexkbox);
			final CheckBox check_downloading = (CheckBox) layout.findViewById(R.id.chexkbox_downloading);
			final CheckBox check_downloaded = (CheckBox) layout.findViewById(R.id.chexkbox_downloaded);
			TextView txt_info = (TextView) layout.findViewById(R.id.txt_info);
			txt_info.setText(R.string.delete_all);
			// On "清空", the three checkboxes become boolean extras, and "deleteAll" tells the
			// service which operation this is.
			new AlertDialog.Builder(Download.this).setTitle("提示").setView(layout).setPositiveButton("清空",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The chexkBox field holds the box of the dialog inflated last,
							// which is this one while it shows.
							if (chexkBox.isChecked()) {
								isDeleteFileAll = true;
							} else {
								isDeleteFileAll = false;
							}
							boolean isDelDownloadingList;
							if (check_downloading.isChecked()) {
								isDelDownloadingList = true;
							} else {
								isDelDownloadingList = false;
							}
							boolean isDelDownloadedList;
							if (check_downloaded.isChecked()) {
								isDelDownloadedList = true;
							} else {
								isDelDownloadedList = false;
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("deleteAll", true);
							bundle.putBoolean("isDeleteFileAll", isDeleteFileAll);
							bundle.putBoolean("isDelDownloadingList", isDelDownloadingList);
							bundle.putBoolean("isDelDownloadedList", isDelDownloadedList);
							intent.putExtras(bundle);
							intent.setClass(Download.this, DownloadService.class);
							startService(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		initTitle();
		expandList = (ExpandableListView) findViewById(R.id.expandList);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("清空");
		txt_title.setText("下载中心");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

	}

	/**
	 * 初始化数据显示
	 */
	private void initData() {
		// Every group is expanded after the adapter is attached, so both the in-progress and the
		// finished entries are visible without tapping the headers.
		adapter = new DownloadAdapter(this);
		adapter.setDownloadList(downlist);
		adapter.setImgManager(mImgManager);
		expandList.setAdapter(adapter);
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandList.expandGroup(i);
		}

		// 下载中以及已下载的客户端点击事件
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group and child indices map straight to downlist and to its client list.
				DownloadedClient downloadClient = downlist.get(groupPosition).client
						.get(childPosition);
				// Tapping an in-progress entry sends a status change. Example: status 4
				// (downloading) sends 2 with isItemDownloading true; 1 (paused) sends 2 with
				// false; 2 or 3 sends 1. Any other status sends 0.
				if (groupPosition == 0) {
					// 下载中的东西
					int changeStatus = 0;
					boolean isItemDownloading = false;
					if (downloadClient.status == STATUS_DOWNLOADING) {
						changeStatus = STATUS_CONTINUE;
						isItemDownloading = true;
					} else if (downloadClient.status == STATUS_PAUSE) {
						changeStatus = STATUS_CONTINUE;
						isItemDownloading = false;
					} else if (downloadClient.status == STATUS_CONTINUE
							|| downloadClient.status == STATUS_RETRY) {
						changeStatus = STATUS_PAUSE;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isChangeStatus", true);
					bundle.putBoolean("isItemDownloading", isItemDownloading);
					// Only the child index is sent; group 0 is implied by the "isChangeStatus"
					// request.
					bundle.putInt("position", childPosition);
					bundle.putInt("status", changeStatus);
					intent.putExtras(bundle);
					intent.setClass(Download.this, DownloadService.class);
					startService(intent);
				} else if (groupPosition == 1) {
					// 下载好的东西
					String filePath = downloadClient.saveFile;
					reStartUrl = downloadClient.url;
					File f = new File(filePath);
					if (!f.exists()) {
						showDialog(DIALOG_RESTART_DOWNLOAD);
					} else {
						UiUtils.openFile(f, Download.this);
					}
				}
				return false;
			}
		});

		// 长按点击事件
		expandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The adapter supplies these tags on each row. A child tag of -1 marks a row with
				// no client entry, and then nothing happens.
				childPos = (Integer) view.getTag(R.id.tag_download_child);
				groupPos = (Integer) view.getTag(R.id.tag_download_group);
				if (childPos != -1) {
					DownloadedClient client = downlist.get(groupPos).client.get(childPos);
					clientUrl = client.url;
					clientName = client.clientName;
					if (groupPos == 0) {
						// showDialog builds this dialog only the first time and reuses it
						// afterwards. Its button still reads the current fields at click time.
						showDialog(DIALOG_ONCLICK_DOWNLOADING);
					} else if (groupPos == 1) {
						// Finished entries get a new dialog on every long press instead of a
						// managed one, so the task name in the message matches the entry pressed.
						View layout = getLayoutInflater().inflate(R.layout.mydialog_download, null);
						chexkBox = (CheckBox) layout.findViewById(R.id.chexkbox);
						TextView txt_info = (TextView) layout.findViewById(R.id.txt_info);
						Log.e("Download", "childPos = " + childPos);
						Log.e("Download", "groupPos = " + groupPos);
						txt_info.setText("是否要删除任务\"" + client.clientName + "\"");
						new AlertDialog.Builder(Download.this).setTitle("提示").setView(layout).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (chexkBox.isChecked()) {
											isDeleteFile = true;
										} else {
											isDeleteFile = false;
										}
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putBoolean("delete", true);
										bundle.putInt("groupPos", groupPos);
										bundle.putInt("childPos", childPos);
										bundle.putString("deleteUrl", clientUrl);
										bundle.putBoolean("isDeleteFile", isDeleteFile);
										intent.putExtras(bundle);
										intent.setClass(Download.this, DownloadService.class);
										startService(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create().show();
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RESTART_DOWNLOAD:
			dialog = new AlertDialog.Builder(Download.this).setTitle("提示").setMessage("该文件不存在，请从新下载").setPositiveButton(
					"下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a non-empty url sends the request; otherwise pressing "下载" only
							// closes the dialog.
							if (reStartUrl != null && reStartUrl.length() > 0) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// One request both starts a new download of reStartUrl and deletes
								// its group 1 entry by url, with childPos -1 and the file kept.
								bundle.putString("url", reStartUrl);
								bundle.putBoolean("delete", true);
								bundle.putInt("groupPos", 1);
								bundle.putInt("childPos", -1);
								bundle.putString("deleteUrl", reStartUrl);
								bundle.putBoolean("isDeleteFile", false);
								intent.putExtras(bundle);
								intent.setClass(Download.this, DownloadService.class);
								startService(intent);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create();
			break;
		case DIALOG_ONCLICK_DOWNLOADED:
			// The entry name is read from groupPos and childPos once, when the dialog is first
			// built, so a reused dialog keeps showing that name.
			View layout2 = getLayoutInflater().inflate(R.layout.mydialog_download, null);
			chexkBox = (CheckBox) layout2.findViewById(R.id.chexkbox);
			TextView txt_info2 = (TextView) layout2.findViewById(R.id.txt_info);
			DownloadedClient client2 = downlist.get(groupPos).client.get(childPos);
			txt_info2.setText("是否要删除任务\"" + client2.clientName + "\"");
			dialog = new AlertDialog.Builder(Download.this).setTitle("提示").setView(layout2).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (chexkBox.isChecked()) {
								isDeleteFile = true;
							} else {
								isDeleteFile = false;
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("delete", true);
							bundle.putInt("groupPos", groupPos);
							bundle.putInt("childPos", childPos);
							bundle.putString("deleteUrl", clientUrl);
							bundle.putBoolean("isDeleteFile", isDeleteFile);
							intent.putExtras(bundle);
							intent.setClass(Download.this, DownloadService.class);
							startService(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create();
			break;
		case DIALOG_ONCLICK_DOWNLOADING:
			LayoutInflater factory = LayoutInflater.from(Download.this);
			View layout = factory.inflate(R.layout.mydialog_download, null);
			// Kept as a local final, unlike the shared chexkBox field, so later dialogs that
			// reassign chexkBox do not change which box this button reads.
			final CheckBox check_delete = (CheckBox) layout.findViewById(R.id.chexkbox);
			dialog = new AlertDialog.Builder(Download.this).setTitle("提示").setView(layout).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (check_delete.isChecked()) {
								isDeleteFile = true;
							} else {
								isDeleteFile = false;
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("delete", true);
							bundle.putInt("groupPos", groupPos);
							bundle.putInt("childPos", childPos);
							bundle.putString("deleteUrl", clientUrl);
							bundle.putBoolean("isDeleteFile", isDeleteFile);
							intent.putExtras(bundle);
							intent.setClass(Download.this, DownloadService.class);
							startService(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers before clearing the logo bitmaps, so no broadcast tries to
		// redraw while they are being cleared.
		super.onDestroy();
		unBindService();
		if (mImgManager != null)
			mImgManager.clearBitmap();
		mImgManager = null;
	}

}
