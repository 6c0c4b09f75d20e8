/*
 * Binds Topic entries to item_topic rows: the title and content go into two text views. If a
 * picture URL and an image manager are present, the picture is fetched on another thread into the
 * row's image view. setList and setImgManager only store references.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Topic;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Topic rows: picture, title and text.
 */
public class TopicAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Topic> mList;
	private ImageManager mImgManager;

	public TopicAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Topic> list) {
		mList = list;
	}

	/**
	 * A null list gives zero rows, so the adapter works before setList.
	 */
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

	/**
	 * Every row is newly inflated and convertView is not reused, so an earlier topic's picture
	 * cannot linger in a recycled view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_topic, null);
		ImageView img_topic = (ImageView) view.findViewById(R.id.img_topic);
		TextView txt_topic_title = (TextView) view
				.findViewById(R.id.txt_topic_title);
		TextView txt_topic_intro = (TextView) view
				.findViewById(R.id.txt_topic_intro);
		Topic topic = mList.get(position);
		txt_topic_title.setText(topic.getTitle());
		txt_topic_intro.setText(topic.getContent());
		String imgUrl = topic.getImgUrl();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_topic);
		}
		return view;
	}
}
