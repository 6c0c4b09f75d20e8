/*
 * Fills item_discount rows from a SpecialDiscount list, given through setmList, reading the
 * entity's public fields directly. Coupon price, price and sales get their ￥ or 销量： prefix only
 * when non-null. The picture at pic_url loads through the image manager only when both the URL and
 * the manager exist.
 */
package txke.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import txke.entity.SpecialDiscount;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Coupon rows: picture, title, coupon price, the original price struck through, and sales.
 */
public class SpecialDiscountAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpecialDiscount> mList;
	private ImageManager mImgManager;

	public SpecialDiscountAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setmList(List<SpecialDiscount> list) {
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

	/**
	 * Each call inflates a fresh row, so a skipped field keeps the layout's default text, never a
	 * previous row's.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_discount, null);
		ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		TextView txt_coupon_price = (TextView) view
				.findViewById(R.id.txt_coupon_price);
		TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
		TextView txt_volume = (TextView) view.findViewById(R.id.txt_volume);
		SpecialDiscount discount = mList.get(position);
		txt_title.setText(discount.title);
		// A null field is skipped rather than shown as the "￥null" that concatenation would
		// produce.
		if (discount.coupon_price != null)
			txt_coupon_price.setText("￥" + discount.coupon_price);
		if (discount.price != null)
			txt_price.setText("￥" + discount.price);
		// The strike-through flag is OR-ed into the existing paint flags so the view keeps its
		// other flags. It is applied even when price is null.
		txt_price.setPaintFlags(txt_price.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		if (discount.volume != null)
			txt_volume.setText("销量：" + discount.volume);
		String imgUrl = discount.pic_url;
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_logo);
		}
		return view;
	}
}
