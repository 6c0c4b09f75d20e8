package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Brand;
import txke.imageManager.ImageManager;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * List adapter for brand rows. setList must be called before rows are drawn, because getView reads
 * mList without a null check.
 */
public class BrandAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Brand> mList;
	private ImageManager mImgManager;
	private boolean mIsSide = false;

	public BrandAdapter(Context context) {
		mContext = context;

	}

	public void setList(ArrayList<Brand> list) {
		mList = list;

	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;

	}

	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		return length;

	}

	public void setSideImage(boolean isSide) {
		mIsSide = isSide;
	}

	public Object getItem(int position) {
		return position;

	}

	public long getItemId(int position) {
		return position;

	}

	/**
	 * A fresh row is inflated on every call, so nothing from an earlier row carries over.
	 */
	public View getView(int position, View convertView, ViewGroup group) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_brand, null);
		TextView txt_brand = (TextView) view.findViewById(R.id.txt_brand);
		ImageView img_brand = (ImageView) view.findViewById(R.id.img_brand);
		UiUtils.adjustImageView(mContext, img_brand, 16);
		Brand brand = mList.get(position);
		txt_brand.setText(brand.getName());
		String imgUrl = brand.getImgUrl();
		if (imgUrl != null && imgUrl.length() > 0) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_brand);
		}
		// INVISIBLE keeps the icon's space in the layout, unlike GONE. The image is still fetched
		// while it is hidden.
		if (mIsSide) {
			img_brand.setVisibility(ImageView.INVISIBLE);
		} else {
			img_brand.setVisibility(ImageView.VISIBLE);
		}
		return view;

	}
}
