/*
 * Category screen with a list of main special groups and a grid of areas. onCreate takes the
 * engine, shares its mSpecialGroupList with the list adapter, builds the views, then asks the
 * engine for regions and groups. MSG_GETSPECIALGROUP refreshes the list. MSG_REGION rebuilds the
 * area grid as a local entry followed by the engine's regions and reveals that section. Tapping an
 * area opens SpecialListAct with a title and a URL built for that entry.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.SortAdapter;
import txke.adapter.TypeAdapter;
import txke.control.MBottomBar;
import txke.control.MyGridView;
import txke.control.MyListView;
import txke.entity.NameValuePair;
import txke.entity.SpecialGroup;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;

/**
 * 大分类列表
 * 
 */
public class SpecialMainTypeAct extends Activity implements View.OnClickListener {
	private Button btn_left, btn_right;
	// 标题
	private TextView txt_title;
	// 地区布局以及控件
	private View inc_area;
	private MyGridView grid_area;
	// 主分类
	private MyListView list_mainType;

	// 引擎以及分类数据
	private SpecialEngine mEngine;
	private ArrayList<SpecialGroup> mSpecialGroupList;
	/**
	 * Index 0 holds the local entry and index i+1 holds engine region i; stays empty until
	 * MSG_REGION arrives.
	 */
	private ArrayList<NameValuePair> mAreaList = new ArrayList<NameValuePair>();
	private TypeAdapter mAreaAdapter;
	private SortAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialmaintype);
		initEngine();
		mSpecialGroupList = mEngine.mSpecialGroupList;
		initControl();
		initData();
		// Requests go out after the adapters exist, because the handler calls notifyDataSetChanged
		// on them.
		mEngine.initRegion();
		mEngine.initSpecialGroup();
	}

	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("specialgroup", mHandler);
	}

	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(3, true);
		}
		initTitle();
		inc_area = findViewById(R.id.inc_area);
		initAreaView();
		// The area section stays hidden until a non-empty region list arrives.
		inc_area.setVisibility(View.GONE);
		list_mainType = (MyListView) findViewById(R.id.list_specialmaintype);
	}

	private void initAreaView() {
		TextView txt_name = (TextView) inc_area.findViewById(R.id.txt_maintype);
		txt_name.setText("各地食品");
		grid_area = (MyGridView) inc_area.findViewById(R.id.grid_sort);
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_title);
		btn_left = (Button) v.findViewById(R.id.btn_left);
		btn_right = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		// The back button is hidden; its listener is set, but onClick acts only on the right
		// button.
		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setText("搜索");
		txt_title.setText("分类");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		mAreaAdapter = new TypeAdapter(this);
		mAreaAdapter.setList(mAreaList);
		grid_area.setAdapter(mAreaAdapter);
		grid_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the local entry added in mHandler; it has no key, so it uses a
				// fixed local URL with the location flag that enables filtering.
				if (position == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String title = "本地食品";
					bundle.putString("title", title);
					String url = SResources.HOST_NAME
							+ "/special/special/getSpecialsBySort.html";
					// Concatenating the int gives the query "?area=-1".
					url += "?area=" + -1;
					bundle.putString("url", url);
					bundle.putBoolean("location", true);
					intent.putExtras(bundle);
					intent.setClass(SpecialMainTypeAct.this,
							SpecialListAct.class);
					startActivity(intent);

				} else {
					// Only the area branch stores the engine in the application.
					TxkeApplication app = (TxkeApplication) getApplication();
					app.setSpecialEngine(mEngine);
					NameValuePair pair = mAreaList.get(position);
					Intent intent = new Intent();
					// 各个地区
					Bundle bundle = new Bundle();
					String title = pair.getValue();
					bundle.putString("title", title);
					String url = SResources.HOST_NAME
							+ "/special/special/getSpecialsByTag.html";
					// For a region keyed "12" the query is "?type=area&typeId=12"; no location
					// flag is sent, so the list shows no filter button.
					url += "?type=area&typeId=" + pair.getKey();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					intent.setClass(SpecialMainTypeAct.this,
							SpecialListAct.class);
					startActivity(intent);
				}
			}
		});

		mAdapter = new SortAdapter(this);
		mAdapter.setList(mSpecialGroupList);
		list_mainType.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_right) {
			// 搜索
			Intent intent = new Intent();
			intent.setClass(SpecialMainTypeAct.this, SearchAct.class);
			startActivity(intent);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int command = msg.what;
			if (command == SpecialEngine.MSG_GETSPECIALGROUP) {
				mAdapter.notifyDataSetChanged();
			} else if (command == SpecialEngine.MSG_REGION) {
				// The entry is inserted only when regions exist.
				if (mEngine.mRegionList.size() > 0) {
					NameValuePair pair = new NameValuePair();
					pair.setValue("本地");
					// Clearing first keeps a repeated MSG_REGION from duplicating entries.
					mAreaList.clear();
					mAreaList.add(pair);
					mAreaList.addAll(mEngine.mRegionList);
					inc_area.setVisibility(View.VISIBLE);
					mAreaAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the engine posting group and region replies to this finished screen.
		mEngine.removeObserver("specialgroup");
	}
}
