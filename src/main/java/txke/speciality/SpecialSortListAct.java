/*
 * Shows the top-level special groups in a list and relays the subtype the user picks back to its
 * caller. onCreate gets a SpecialEngine, registers the handler with it under "specialsortlist",
 * and binds the engine's group list to a MainGroupAdapter. A MSG_GETSPECIALGROUP message redraws
 * the list. Tapping a group opens SpecialSubTypeAct with request code 1, and a RESULT_OK reply
 * from it is forwarded as this activity's own result.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.MainGroupAdapter;
import txke.control.MBottomBar;
import txke.entity.SpecialGroup;
import txke.functionEngine.SpecialEngine;

/**
 * 一级大分类列表
 * 
 */
public class SpecialSortListAct extends Activity implements View.OnClickListener {
	private MainGroupAdapter mAdapter;
	private TextView txt_title;
	private Button btn_left;
	private Button btn_right;

	private ListView list_mainType;

	private ArrayList<SpecialGroup> mSpecialGroupList;
	private SpecialEngine mEngine;

	/**
	 * Runs on the main thread; any message other than MSG_GETSPECIALGROUP is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SpecialEngine.MSG_GETSPECIALGROUP) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialmaintype);

		initEngine();
		// Must follow initEngine and precede initData, because the adapter and the row click
		// handler both read this reference to the engine's list.
		mSpecialGroupList = mEngine.mSpecialGroupList;

		initControl();

		initData();
	}

	/**
	 * Reuses the engine kept on the application if there is one, else builds a new one; in both
	 * cases this activity's handler is registered so the engine can post back to it.
	 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();

		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}

		mEngine.setObserver("specialsortlist", mHandler);
	}

	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(3, true);
		}

		initTitle();

		View view = findViewById(R.id.inc_area);
		view.setVisibility(View.GONE);

		list_mainType = (ListView) findViewById(R.id.list_specialmaintype);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("分类");

		btn_left.setOnClickListener(this);
	}

	private void initData() {
		mAdapter = new MainGroupAdapter(this);
		mAdapter.setList(mSpecialGroupList);

		list_mainType.setAdapter(mAdapter);
		list_mainType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, used directly as the index into the same list
				// the adapter was given.
				SpecialGroup group = mSpecialGroupList.get(arg2);
				if (group != null) {
					TxkeApplication app = (TxkeApplication) getApplication();
					// Stores the engine on the application so a later initEngine finds this
					// instance instead of creating another.
					app.setSpecialEngine(mEngine);

					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putParcelable("group", group);
					intent.putExtras(extras);

					intent.setClass(SpecialSortListAct.this,
							SpecialSubTypeAct.class);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only replies to the request above that end in RESULT_OK are relayed; a cancel leaves
		// this list open. The extras hold the typeId and typeName set by SpecialSubTypeAct.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);

			finish();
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

	protected void onDestroy() {
		super.onDestroy();
		// Same key as setObserver, so the engine stops posting to this activity's handler once it
		// is gone.
		mEngine.removeObserver("specialsortlist");
	}
}
