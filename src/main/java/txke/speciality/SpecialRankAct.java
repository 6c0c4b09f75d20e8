/*
 * Shows one hot-sales ranking of specialities in a grid, backed by a list that the shared
 * SpecialEngine fills. onCreate fetches the engine from TxkeApplication, or creates and stores
 * one, and registers mHandler under the key "specialrank". It then resets the engine's rank list
 * and binds that list to the adapter before asking for the first download, so a finished download
 * only needs notifyDataSetChanged from mHandler. Tapping a cell opens SpecialDetailAct with the
 * whole list and the tapped index.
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
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.SpecialBankAdapter;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

// 土特产热销新版排行
public class SpecialRankAct extends Activity implements View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;

	private GridView grid_rank;

	private SpecialEngine mEngine;
	private SpecialBankAdapter mAdapter;
	private ArrayList<Special> mRankList;

	/**
	 * The adapter draws its pictures through this manager; its bitmaps are cleared in both onPause
	 * and onDestroy.
	 */
	private ImageManager mImgManager; // 需要释放

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranknewlist);

		mImgManager = new ImageManager(this);
		initEngine();
		// The list is read after reset, so the activity and the adapter hold whatever list the
		// engine keeps once cleared.
		mEngine.mRankList.reset();
		mRankList = mEngine.mRankList.specialList;

		initControl();
		// initData runs before the first download, so mAdapter already exists when
		// MSG_GETSPECIALRANK arrives.
		initData();
		// 第一次刷新数据
		mEngine.downSpecialRank(1, this);
	}

	private void initControl() {
		initTitle();
		// 初始化控件
		grid_rank = (GridView) findViewById(R.id.grid_rank);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_left.setText("\u8fd4\u56de");
		btn_right.setText("\u5237\u65b0");
		txt_title.setText("\u70ed\u9500\u699c");

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * SpecialRankOldAct registers under the same "specialrank" key.
	 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
			app.setSpecialEngine(mEngine);
		}
		mEngine.setObserver("specialrank", mHandler);
	}

	private void initData() {
		mAdapter = new SpecialBankAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mRankList);

		grid_rank.setAdapter(mAdapter);
		grid_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The detail screen gets the tapped position together with the full list it
				// indexes into.
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list", mRankList);
				intent.putExtras(bundle);
				intent.setClass(SpecialRankAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			// Refresh repeats the type 1 request made in onCreate.
			mEngine.downSpecialRank(1, this);
		}
	}

	/**
	 * Built by a field initializer, so it exists before onCreate registers it with the engine;
	 * other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SpecialEngine.MSG_GETSPECIALRANK:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.removeObserver("specialrank");
		mImgManager.clearBitmap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the cells after onPause cleared the bitmaps.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
}
