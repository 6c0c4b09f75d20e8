/*
 * Fills item_special cells for a ranked list of specials, with the list order alone deciding each
 * rank. The rank is drawn on the bg_bank background and the tag label is hidden when empty. The
 * small image loads through the image manager only when both a URL and a manager exist.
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

/**
 * Cells of the sales rank: place, picture, tag and title.
 */
public class SpecialBankAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Special> mList;
	private ImageManager mImgManager;

	public SpecialBankAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Special> list) {
		mList = list;
	}

	/**
	 * A null list yields no cells.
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
		View view = factory.inflate(R.layout.item_special, null);
		ImageView img_special = (ImageView) view.findViewById(R.id.img_special);
		TextView txt_num = (TextView) view.findViewById(R.id.txt_num);
		TextView txt_tag = (TextView) view.findViewById(R.id.txt_tag);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		ImageView img_actiontype = (ImageView) view
				.findViewById(R.id.img_actiontype);
		Special special = mList.get(position);
		txt_num.setBackgroundResource(R.drawable.bg_bank);
		// The rank is the position plus one: position 0 shows 1 and position 9 shows 10.
		txt_num.setText(String.valueOf(position + 1));
		String tag = special.getTag();
		if (tag != null && tag.length() > 0) {
			txt_tag.setText(tag);
		} else {
			txt_tag.setVisibility(View.GONE);
		}
		txt_name.setText(special.getTitle());
		// item_special is shared with GalleryView, which shows this icon per action type. Rank
		// cells always hide it.
		img_actiontype.setVisibility(View.GONE);
		String imgUrl = special.getSmallImg();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_special);
		}
		return view;
	}
}
