package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import txke.speciality.R;

/**
 * Text rows of earlier search words.
 */
public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mList;

	public HistoryAdapter(Context context) {
		mContext = context;
	}

	public void setStrList(ArrayList<String> list) {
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
		txt_name.setText(mList.get(position));
		return view;
	}
}
