/*
 * Lists the tags of one special group and returns the one the user taps. The group arrives as the
 * Parcelable extra "group"; its name becomes the title and its mTagList fills an AreaAdapter. A
 * tap sets RESULT_OK with the tag's key as typeId and its value as typeName, then finishes. The
 * back button finishes with no result.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import txke.adapter.AreaAdapter;
import txke.entity.NameValuePair;
import txke.entity.SpecialGroup;

/**
 * 二级子分类列表
 * 
 */
public class SpecialSubTypeAct extends Activity implements View.OnClickListener {
	private AreaAdapter mAdapter;
	private TextView txt_title;
	private Button btn_left;
	private Button btn_right;
	private ListView list_subType;

	private SpecialGroup mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialsubtype);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extra is missing, mGroup stays null; initData then leaves the title empty and
			// the list without an adapter or click handler.
			mGroup = extras.getParcelable("group");
		}

		initControl();

		initData();
	}

	private void initControl() {
		initTitle();

		list_subType = (ListView) findViewById(R.id.list_specialsubtype);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("");

		btn_left.setOnClickListener(this);
		// btn_right is made invisible above, so this listener only acts if a later change shows
		// the button.
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		if (mGroup != null) {
			String name = mGroup.getName();
			txt_title.setText(name);

			mAdapter = new AreaAdapter(this);
			mAdapter.setList(mGroup.mTagList);

			list_subType.setAdapter(mAdapter);
			list_subType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the row position; it indexes mTagList, the same list the adapter
					// shows.
					NameValuePair pair = mGroup.mTagList.get(arg2);
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("typeId", pair.getKey());
					extras.putString("typeName", pair.getValue());
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			Intent intent = new Intent();
			intent.setClass(this, SearchAct.class);
			startActivity(intent);
		}
	}
}
