/*
 * Binds Trader entries to item_trader rows: the title, the intro, a tag and price pair cut from
 * the resource text, and the small image fetched through the image manager when a URL and a
 * manager exist.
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

import txke.entity.Trader;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Seller rows. The resource text is split at the first "￥" into tag and price, as on the seller
 * detail screen.
 */
public class TraderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Trader> mList;
	private ImageManager mImgManager;

	public TraderAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Trader> list) {
		mList = list;
	}

	/**
	 * A null list gives zero rows.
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
		View view = factory.inflate(R.layout.item_trader, null);
		ImageView img_special = (ImageView) view.findViewById(R.id.img_special);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		TextView txt_intro = (TextView) view.findViewById(R.id.txt_intro);
		TextView txt_tag = (TextView) view.findViewById(R.id.txt_tag);
		TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
		Trader trader = mList.get(position);
		txt_name.setText(trader.getTitle());
		txt_intro.setText(trader.getIntro());
		String resource = trader.getResource();
		// Both start empty, so the two text views are cleared whenever no split is possible.
		String tag = "";
		String price = "";
		// For "Fresh￥25" the sign sits at index 5, so the tag is "Fresh" and the price is "￥25",
		// the sign staying on the price. A null or empty resource, or one without ￥, leaves both
		// empty.
		if (resource != null && resource.length() > 0) {
			int index = resource.indexOf("￥");
			if (index >= 0) {
				tag = resource.substring(0, index);
				price = resource.substring(index);
			}
		}
		txt_tag.setText(tag);
		txt_price.setText(price);
		String imgUrl = trader.getSmallImg();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_special);
		}
		return view;
	}
}
