/*
 * Binds Shop entries to item_shop rows. The caller stores the list and, optionally, an
 * ImageManager. getView then fills the title and intro of the shop at that position, and gives
 * each picture URL with its slot to the manager, which loads it on another thread.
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

import txke.entity.Shop;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Shop rows: title, intro and up to three pictures. Slots without a picture are hidden.
 */
public class ShopAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Shop> mList;
	private ImageManager mImgManager;

	public ShopAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Shop> list) {
		mList = list;
	}

	/**
	 * A null list counts as zero rows, so the adapter can be attached before setList is called.
	 */
	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		return length;
	}

	/**
	 * Returns the position itself rather than the Shop, so callers read the entity from their own
	 * list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		// A new row is inflated on every call and convertView is never reused, so a hidden slot
		// cannot carry over from another shop's row.
		View view = factory.inflate(R.layout.item_shop, null);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		TextView txt_intro = (TextView) view.findViewById(R.id.txt_intro);
		ImageView[] imgs = new ImageView[3];
		imgs[0] = (ImageView) view.findViewById(R.id.img1);
		imgs[1] = (ImageView) view.findViewById(R.id.img2);
		imgs[2] = (ImageView) view.findViewById(R.id.img3);
		Shop shop = mList.get(position);
		txt_name.setText(shop.getTitle());
		txt_intro.setText(shop.getIntro());
		ArrayList<String> imgList = shop.getImgList();
		for (int i = 0; i < imgs.length; i++) {
			String imgUrl = null;
			// Slots past the end of the image list get a null URL: a shop with two pictures leaves
			// img3 hidden.
			if (i < imgList.size())
				imgUrl = imgList.get(i);
			if (imgUrl != null && imgUrl.length() > 0) {
				// Without an image manager a slot that has a URL stays visible with the image it
				// was inflated with.
				if (mImgManager != null)
					mImgManager.fetchDrawableOnThread(imgUrl, imgs[i]);
			} else {
				imgs[i].setVisibility(View.GONE);
			}
		}
		return view;
	}
}
