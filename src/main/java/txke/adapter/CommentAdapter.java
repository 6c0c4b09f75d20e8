package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Comment;
import txke.entity.GeoInfo;
import txke.imageManager.ImageManager;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * Rows for comments, each with an optional author reply. getView needs setList first. The image
 * manager may stay null, which only skips avatar loading.
 */
public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Comment> mList;
	private ImageManager mImgManager;

	public CommentAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Comment> list) {
		mList = list;
	}

	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		return length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_comment, null);
		ImageView img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
		ImageView img_cert = (ImageView) view.findViewById(R.id.img_cert);
		TextView txt_nickname = (TextView) view.findViewById(R.id.txt_nickname);
		TextView txt_pubtime = (TextView) view.findViewById(R.id.txt_pubtime);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		TextView txt_location = (TextView) view.findViewById(R.id.txt_location);

		RelativeLayout rel_reply = (RelativeLayout) view
				.findViewById(R.id.rel_reply);
		TextView txt_replytime = (TextView) view
				.findViewById(R.id.txt_replytime);
		TextView txt_replycontent = (TextView) view
				.findViewById(R.id.txt_replycontent);

		UiUtils.adjustImageView(mContext, img_avatar, 1);
		Comment comment = mList.get(position);
		String name = comment.getNickName();
		// Only a null nickname falls back to the user name. An empty nickname is shown as it is.
		if (name == null) {
			name = comment.getUserName();
		}
		txt_nickname.setText(name);
		String created = UiUtils.formatBlogListTime(comment.getCreated());
		txt_pubtime.setText(created);
		txt_content.setText(comment.getContent());
		String imgUrl = comment.getAvatar();
		if (imgUrl != null) {
			if (mImgManager != null) {
				mImgManager.fetchDrawableOnThread(imgUrl, img_avatar);
			}
		}
		img_cert.setVisibility(ImageView.INVISIBLE);
		// Without geo info, the label still shows the 来自： prefix followed by nothing. When
		// location is empty and the city is null, location ends up null, so no prefix is added.
		String location = "";
		GeoInfo geoInfo = comment.getGeoInfo();
		if (geoInfo != null) {
			location = geoInfo.getLocation();
			if (location == null || location.length() < 1)
				location = geoInfo.getCity();
		}
		if (location != null) {
			location = "来自：" + location;
		}
		txt_location.setText(location);

		// The reply block appears only for non-empty reply text. GONE removes it from the layout
		// entirely, so it takes no space.
		String replyContent = comment.getReplyContent();
		boolean isReply = false;
		if (replyContent != null && replyContent.length() > 0) {
			isReply = true;
		}
		if (isReply) {
			rel_reply.setVisibility(RelativeLayout.VISIBLE);
			String replay_created = UiUtils.formatBlogListTime(comment
					.getReplyCreated());
			txt_replytime.setText(replay_created);
			txt_replycontent.setText(comment.getReplyContent());
		} else {
			rel_reply.setVisibility(RelativeLayout.GONE);
		}
		return view;

	}
}
