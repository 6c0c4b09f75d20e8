/*
 * Binds Tuan group-buy entries to item_tuan rows. The title gets the site in brackets when one is
 * known. The logo starts as default_tuan and is handed to the image manager when a URL and a
 * manager exist. Price, original price, discount, saving, buyer count and city are then filled
 * from the entity.
 */
package txke.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import txke.entity.Tuan;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Group-buy rows, with the same texts as the group-buy detail screen.
 */
public class TuanAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Tuan> mList;
	private ImageManager mImgManager;

	public TuanAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Tuan> list) {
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
		View view = factory.inflate(R.layout.item_tuan, null);
		TextView txt_tuan_title = (TextView) view
				.findViewById(R.id.txt_tuan_title);
		ImageView img_tuan_logo = (ImageView) view
				.findViewById(R.id.img_tuan_logo);
		TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
		TextView txt_original_price = (TextView) view
				.findViewById(R.id.txt_original_price);
		TextView txt_discount = (TextView) view.findViewById(R.id.txt_discount);
		TextView txt_jieyue = (TextView) view.findViewById(R.id.txt_jieyue);
		TextView txt_buynum = (TextView) view.findViewById(R.id.txt_buynum);
		TextView txt_address = (TextView) view.findViewById(R.id.txt_address);
		Tuan tuan = mList.get(position);
		String title = "";
		// A null or empty site leaves the title without the bracketed prefix.
		if (tuan.getSite() != null && tuan.getSite().length() > 0) {
			title = "[" + tuan.getSite() + "]";
		}
		title += tuan.getTitle();
		txt_tuan_title.setText(title);
		// The default picture is set first, so the logo still shows one when there is no URL or no
		// image manager.
		img_tuan_logo.setImageResource(R.drawable.default_tuan);
		String imgUrl = tuan.getImgUrl();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_tuan_logo);
		}
		txt_price.setText("￥ " + tuan.getPrice());
		txt_original_price.setText("原价：￥" + tuan.getValue());
		txt_discount.setText("折扣：" + tuan.getRebate());
		DecimalFormat df = new DecimalFormat("0.0");
		// The saving is value minus price, formatted with one decimal: a value of 100 and a price
		// of 68 print 节省：￥32.0.
		txt_jieyue.setText("节省：￥" + df.format(tuan.getValue() - tuan.getPrice()));
		String bought = String.valueOf(tuan.getBought());
		// Only the leading count is coloured red: for 25 buyers the span covers characters 0 up to
		// 2 of "25人已购买", the end excluded.
		SpannableStringBuilder buynum = new SpannableStringBuilder(bought
				+ "人已购买");
		buynum.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.red)), 0, bought.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_buynum.setText(buynum);
		txt_address.setText(tuan.getCity());
		return view;
	}
}
