/*
 * Builds one item_sort row per SpecialGroup, each holding a MyGridView fed by its own TypeAdapter
 * over the group's mTagList. A tap on a cell reads the tag at that index from the same mTagList,
 * so grid and handler must see one unchanged list. The click starts SpecialListAct with a
 * getSpecialsBySort URL under SResources.HOST_NAME carrying the tag's key, and with the tag's
 * value as title.
 */
package txke.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import txke.control.MyGridView;
import txke.entity.NameValuePair;
import txke.entity.SpecialGroup;
import txke.resource.SResources;
import txke.speciality.R;
import txke.speciality.SpecialListAct;

/**
 * One row per special group: its name over a grid of its tags. Tapping a tag opens the list of
 * specials of that sort.
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SpecialGroup> mList;

	public SortAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<SpecialGroup> list) {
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
		View view = factory.inflate(R.layout.item_sort, null);
		TextView txt_maintype = (TextView) view.findViewById(R.id.txt_maintype);
		MyGridView grid_sort = (MyGridView) view.findViewById(R.id.grid_sort);
		// Final so the anonymous click listener can read this row's group.
		final SpecialGroup group = mList.get(position);
		txt_maintype.setText(group.getName());
		// A new TypeAdapter and a new listener are made on every getView call, because each row is
		// inflated fresh.
		TypeAdapter adapter = new TypeAdapter(mContext);
		adapter.setList(group.mTagList);
		grid_sort.setAdapter(adapter);
		grid_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NameValuePair pair = group.mTagList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", pair.getValue());
				String url = SResources.HOST_NAME
						+ "/special/special/getSpecialsBySort.html";
				// A tag with key 3 yields "...getSpecialsBySort.html?type=3"; the key is appended
				// as it is, without URL encoding.
				url += "?type=" + pair.getKey();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intent.setClass(mContext, SpecialListAct.class);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
