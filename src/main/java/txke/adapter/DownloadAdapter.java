package txke.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import txke.entity.DownloadIntro;
import txke.entity.DownloadedClient;
import txke.imageManager.ImageManager;
import txke.service.DownloadService;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * Two-group expandable list. Group 0 holds downloads in progress and group 1 holds finished files.
 * The row layout, the button action and the service request all depend on which group a child is
 * in.
 */
public class DownloadAdapter extends BaseExpandableListAdapter {
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_CONTINUE = 2;
	public static final int STATUS_RETRY = 3;
	public static final int STATUS_DOWNLOADING = 4;
	private ImageManager mImgManager;

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	private Context mContext;
	private List<DownloadIntro> downloadList;

	public DownloadAdapter(Context context) {
		mContext = context;
	}

	public void setDownloadList(List<DownloadIntro> downloadList) {
		this.downloadList = downloadList;
	}

	/**
	 * Returns null for a missing or empty list or a negative group index.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (downloadList == null || downloadList.size() < 1)
			return null;
		if (groupPosition > getGroupCount() || groupPosition < 0)
			return null;
		return downloadList.get(groupPosition).client.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Row views are reused, so every field below is set again on each bind.
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.item_child_download, null);
		}
		ImageView img_icon = (ImageView) convertView
				.findViewById(R.id.img_icon);
		ImageView img_status = (ImageView) convertView
				.findViewById(R.id.img_status);
		LinearLayout lin_progressbar = (LinearLayout) convertView
				.findViewById(R.id.lin_progressbar);
		ProgressBar progressbar_downloading = (ProgressBar) convertView
				.findViewById(R.id.progressbar_downloading);
		ProgressBar progressbar_continue = (ProgressBar) convertView
				.findViewById(R.id.progressbar_continue);
		ProgressBar progressbar_retry = (ProgressBar) convertView
				.findViewById(R.id.progressbar_retry);

		TextView txt_info = (TextView) convertView.findViewById(R.id.txt_info);
		TextView txt_status = (TextView) convertView
				.findViewById(R.id.txt_status);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		final Button btn_status = (Button) convertView.findViewById(R.id.btn_status);

		UiUtils.adjustImageView(mContext, img_icon, 4);
		// An out-of-range child returns the view before its tags and text are set.
		if (childPosition < 0
				|| childPosition >= downloadList.get(groupPosition).client
						.size())
			return convertView;
		// Positions are stored as tags on the row and on the button. The click handler reads them
		// back from the button instead of using the method parameters.
		convertView.setTag(R.id.tag_download_child, Integer.valueOf(
				childPosition));
		convertView.setTag(R.id.tag_download_group, Integer.valueOf(
				groupPosition));

		btn_status
				.setTag(R.id.tag_download_child, Integer.valueOf(childPosition));
		btn_status
				.setTag(R.id.tag_download_group, Integer.valueOf(groupPosition));

		DownloadIntro intro = downloadList.get(groupPosition);
		final DownloadedClient client = intro.client.get(childPosition);
		txt_name.setText(client.clientName);
		if (client.clientLogoUrl != null && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(client.clientLogoUrl, img_icon);
		}
		if (groupPosition == 0) {
			lin_progressbar.setVisibility(LinearLayout.VISIBLE);
			txt_status.setVisibility(TextView.VISIBLE);
			// The percentage is truncated: 512 of 2048 bytes gives 0.25, which becomes 25. A zero
			// or unknown length keeps it at 0.
			long finishSize = client.downloadedSize;
			long totalSize = client.fileLength;
			int per = 0;
			if (totalSize > 0) {
				float ratio = (float) finishSize / (float) totalSize;
				per = (int) (ratio * 100);
			}
			// All three bars get the same value, so switching which one is visible never shows old
			// progress.
			progressbar_downloading.setProgress(per);
			progressbar_retry.setProgress(per);
			progressbar_continue.setProgress(per);
			String status = "";
			// STATUS_PAUSE uses the downloading icon and bar but reads as waiting. Any other
			// status value leaves the status text empty.
			switch (client.status) {
			case STATUS_DOWNLOADING:
				img_status.setImageResource(R.drawable.status_downloading);
				progressbar_downloading.setVisibility(ProgressBar.VISIBLE);
				progressbar_continue.setVisibility(ProgressBar.GONE);
				progressbar_retry.setVisibility(ProgressBar.GONE);
				btn_status
						.setBackgroundResource(R.drawable.btn_status_downloading_selector);
				status = "-正在下载";
				break;
			case STATUS_PAUSE:
				img_status.setImageResource(R.drawable.status_downloading);
				progressbar_downloading.setVisibility(ProgressBar.VISIBLE);
				progressbar_continue.setVisibility(ProgressBar.GONE);
				progressbar_retry.setVisibility(ProgressBar.GONE);
				btn_status
						.setBackgroundResource(R.drawable.btn_status_downloading_selector);
				status = "-正在等待";
				break;
			case STATUS_CONTINUE:

				img_status.setImageResource(R.drawable.status_continue);
				progressbar_continue.setVisibility(ProgressBar.VISIBLE);
				progressbar_retry.setVisibility(ProgressBar.GONE);
				progressbar_downloading.setVisibility(ProgressBar.GONE);
				btn_status
						.setBackgroundResource(R.drawable.btn_status_continue_selector);
				status = "-正在等待";
				break;
			case STATUS_RETRY:

				img_status.setImageResource(R.drawable.status_retry);
				progressbar_retry.setVisibility(ProgressBar.VISIBLE);
				progressbar_continue.setVisibility(ProgressBar.GONE);
				progressbar_downloading.setVisibility(ProgressBar.GONE);
				btn_status
						.setBackgroundResource(R.drawable.btn_status_retry_selector);
				status = "-下载失败";
				break;
			}
			txt_status.setText(status);

			// Shows downloaded/total. A size of zero or less falls back to "0k" or "未知", so
			// nothing known gives "0k/未知".
			String info = "";
			if (client.downloadedSize > 0) {
				String downloaded = UiUtils.getDirSize(finishSize);
				info += downloaded;
			} else {
				info += "0k";
			}
			if (client.fileLength > 0) {
				String size = UiUtils.getDirSize(totalSize);
				info += "/" + size;
			} else {
				info += "/未知";
			}
			txt_info.setText(info);
		} else if (groupPosition == 1) {
			img_status.setImageResource(R.drawable.status_downloaded);
			lin_progressbar.setVisibility(LinearLayout.GONE);
			txt_status.setVisibility(TextView.GONE);
			if (client.fileLength <= 0) {
				txt_info.setText("文件大小(未知)");
			} else {
				String size = UiUtils.getDirSize(client.fileLength);
				txt_info.setText("文件大小(" + size + ")");
			}
			btn_status.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.btn_status_install));
		}

		btn_status.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final int deleteChildPosition = (Integer) (btn_status
						.getTag(R.id.tag_download_child));
				int deleteGroupPosition = (Integer) (btn_status
						.getTag(R.id.tag_download_group));
				Log.e("bobo", "listview childPos = " + deleteChildPosition);

				final DownloadedClient newClient = downloadList.get(
						deleteGroupPosition).client.get(deleteChildPosition);
				// Status changes sent to DownloadService: DOWNLOADING becomes CONTINUE with
				// isItemDownloading true, and PAUSE becomes CONTINUE with it false. CONTINUE or
				// RETRY becomes PAUSE. Any other status sends 0.
				if (deleteGroupPosition == 0) {
					int newStatus = 0;
					boolean downloading = false;
					if (newClient.status == STATUS_DOWNLOADING) {
						newStatus = STATUS_CONTINUE;
						downloading = true;
					} else if (newClient.status == STATUS_PAUSE) {
						newStatus = STATUS_CONTINUE;
						downloading = false;
					} else if (newClient.status == STATUS_CONTINUE
							|| newClient.status == STATUS_RETRY) {
						newStatus = STATUS_PAUSE;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isChangeStatus", true);
					bundle.putBoolean("isItemDownloading", downloading);
					bundle.putInt("position", deleteChildPosition);
					bundle.putInt("status", newStatus);
					intent.putExtras(bundle);
					intent.setClass(mContext, DownloadService.class);
					mContext.startService(intent);
				} else if (deleteGroupPosition == 1) {
					String filePath = newClient.saveFile;
					final String url = newClient.url;
					File file = new File(filePath);
					if (!file.exists()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("提示");
						builder.setMessage("该文件不存在，请从新下载");
						builder.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("url", url);
										bundle.putBoolean("delete", true);
										bundle.putInt("groupPos", 1);
										bundle.putInt("childPos",
												deleteChildPosition);
										bundle.putString("deleteUrl", url);
										bundle.putBoolean("isDeleteFile", false);
										intent.putExtras(bundle);
										intent.setClass(mContext,
												DownloadService.class);
										mContext.startService(intent);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						builder.create().show();
					} else {
						UiUtils.openFile(file, mContext);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * A null or empty client list counts as zero children.
	 */
	public int getChildrenCount(int groupPosition) {
		return (downloadList.get(groupPosition).client != null && downloadList
				.get(groupPosition).client.size() > 0) ? downloadList
				.get(groupPosition).client.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return downloadList.get(groupPosition);
	}

	public int getGroupCount() {
		return (downloadList != null && downloadList.size() > 0) ? downloadList
				.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.item_group_downloadtitle,
					null);
		}
		ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txt_des = (TextView) convertView.findViewById(R.id.txt_des);
		ImageView img_original = (ImageView) convertView
				.findViewById(R.id.img_original);
		// A child tag of -1 marks this view as a group header rather than a child row.
		convertView.setTag(R.id.tag_download_child, Integer.valueOf(-1));
		convertView.setTag(R.id.tag_download_group, Integer.valueOf(groupPosition));

		DownloadIntro download = downloadList.get(groupPosition);
		txt_name.setText(download.downloadCate);
		String info = "";
		if (groupPosition == 0) {
			img_pic.setImageResource(R.drawable.img_download);
			info = "正在下载文件数:";
		} else if (groupPosition == 1) {
			img_pic.setImageResource(R.drawable.img_downloaded);
			info = "已下载文件数:";
		}
		if (download.client != null && download.client.size() > 0) {
			info += download.client.size();
		} else {
			info += "0";
		}
		txt_des.setText(info);
		// The down arrow shows only for an expanded group that has children. An empty expanded
		// group keeps the right arrow.
		if (isExpanded && download.client != null && download.client.size() > 0) {
			img_original.setImageResource(R.drawable.img_down_selector);
		} else {
			img_original.setImageResource(R.drawable.img_right_selector);
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
