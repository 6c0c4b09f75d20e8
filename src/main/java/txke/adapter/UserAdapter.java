/*
 * Binds User entries to item_user cells. The avatar view is sized through UiUtils.adjustImageView
 * and first filled with default_avatar. It is then handed with the avatar URL to the image manager
 * when both exist. The display name and the city go into the text views.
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

import txke.entity.User;
import txke.imageManager.ImageManager;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * User cells: avatar, name and home town. A null or empty nickname falls back to the user name.
 */
public class UserAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<User> mList;
	private ImageManager mImgManager;

	public UserAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<User> list) {
		mList = list;
	}

	/**
	 * A null list gives zero cells.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_user, null);
		ImageView img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		TextView txt_hometown = (TextView) view.findViewById(R.id.txt_hometown);
		UiUtils.adjustImageView(mContext, img_avatar, 1);
		User user = mList.get(position);
		String name = user.getNickname();
		// An empty nickname counts as missing just like null, so the username is shown instead.
		if (name == null || name.length() < 1)
			name = user.getUsername();
		txt_name.setText(name);
		txt_hometown.setText(user.getCity());
		// Setting the default first means a user without an avatar URL, or an adapter without an
		// image manager, still shows a picture.
		img_avatar.setImageResource(R.drawable.default_avatar);
		String imgUrl = user.getAvatar();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_avatar);
		}
		return view;
	}
}
