/*
 * Base for adapters whose rows carry one TextView with id txt_name. A subclass supplies only
 * getText, and getView inflates the chosen layout and writes getText of the item at that position.
 * The one-argument constructor uses layout_item, and any layout passed to the other one must
 * contain txt_name.
 */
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
 * Rows of one text each (txt_name), for lists of areas, groups, brands, search results and words.
 */
public abstract class TextAdapter<T> extends BaseAdapter {
	private Context mContext;
	private ArrayList<T> mList;
	private int mLayout;

	public TextAdapter(Context context, int layout) {
		mContext = context;
		mLayout = layout;
	}

	public TextAdapter(Context context) {
		this(context, R.layout.layout_item);
	}

	public void setList(ArrayList<T> list) {
		mList = list;
	}

	/**
	 * Maps one list element to the string shown. It runs on the UI thread once for each row built.
	 */
	protected abstract String getText(T item);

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
		View view = factory.inflate(mLayout, null);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_name.setText(getText(mList.get(position)));
		return view;
	}
}
