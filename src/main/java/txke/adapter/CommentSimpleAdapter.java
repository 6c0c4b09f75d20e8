package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Comment;
import txke.entity.GeoInfo;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * Text-only comment rows, with no avatar and no reply block. getView needs setList first.
 */
public class CommentSimpleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Comment> mList;

	public CommentSimpleAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<Comment> list) {
		mList = list;
	}

	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		// The list is capped at five rows. For example, 12 comments show only the first 5, so
		// positions above 4 are never requested.
		if (length > 5)
			length = 5;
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
		View view = factory.inflate(R.layout.item_commentsimple, null);
		TextView txt_nickname = (TextView) view.findViewById(R.id.txt_nickname);
		TextView txt_pubtime = (TextView) view.findViewById(R.id.txt_pubtime);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		TextView txt_location = (TextView) view.findViewById(R.id.txt_location);
		Comment comment = mList.get(position);
		String name = comment.getNickName();
		if (name == null) {
			name = comment.getUserName();
		}
		txt_nickname.setText(name);

		String created = UiUtils.formatBlogListTime(comment.getCreated());
		txt_pubtime.setText(created);
		txt_content.setText(comment.getContent());
		// Same location fallback as the full comment row: the location, or the city when the
		// location is null or empty. The prefix is added whenever the result is non-null,
		// including the empty default.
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
		return view;

	}
}
