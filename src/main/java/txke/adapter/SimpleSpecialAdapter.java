/*
 * Binds specials to item_simple tiles. Each call inflates a new tile, sizes its icon through
 * UiUtils.adjustImageView and sets the title. When both a URL and an image manager are present, it
 * loads the special's other image into the icon off the UI thread.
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

import txke.entity.Special;
import txke.imageManager.ImageManager;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * Small special tiles, picture and title, for grids and galleries.
 */
public class SimpleSpecialAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Special> mList;
	private ImageManager mImgManager;

	public SimpleSpecialAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Special> list) {
		mList = list;
	}

	/**
	 * A null list gives zero tiles, so the adapter can be attached before setList.
	 */
	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		return length;
	}

	/**
	 * Returns the position, not the Special.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_simple, null);
		ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		// The icon is sized through UiUtils before any picture is requested for it.
		UiUtils.adjustImageView(mContext, img_icon, 12);
		Special special = mList.get(position);
		txt_name.setText(special.getTitle());
		String imgUrl = special.getOtherImg();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_icon);
		}
		return view;
	}
}
