package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Brand;
import txke.speciality.R;

/**
 * Text rows of brands, showing the brand name.
 */
public class BrandSimpleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Brand> mList;

	public BrandSimpleAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<Brand> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.layout_item, null);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		Brand brand = mList.get(position);
		txt_name.setText(brand.getName());
		return view;
	}
}
