/*
 * Lists evaluations for the item whose specialId and specialName come from the launching intent,
 * and loads more as the user scrolls. The list shown is the engine's own mEvaList.evaluationList,
 * not a copy, so the engine fills it and mHandler only refreshes the adapter, hides the footer and
 * warns when totalNum is zero or less. downEvaluation gets a third argument of 0 for the first
 * load and for refresh, and 1 for the next page.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.EvaluationAdapter;
import txke.entity.Evaluation;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

/**
 * 专柜点评页面
 */
public class SpecialEvaluationAct extends Activity implements
		OnClickListener {
	private Button btn_left, btn_right;
	private TextView txt_title;
	/** 列表 */
	private ListView list_evaluation;
	/** 点评，刷新 */
	private ImageButton btn_evaluation, btn_refresh;
	/** 管理器 */
	private ImageManager mImgManager;
	/** 专柜专柜名和id */
	private String mSpecialId;
	private String mSpecialName;
	/** 引用 */
	private SpecialEngine mEngine;
	/** 列表对象 */
	private ArrayList<Evaluation> mEvaList;
	/** 适配器 */
	private EvaluationAdapter mAdapter;
	/** 尾部 */
	private View mRooter;
	/** 尾部滚动状态 */
	private int mCurState, getLastVisiblePosition = 0, lastVisiblePositionY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluationlist);
		mImgManager = new ImageManager(this);
		// Without extras, mSpecialId and mSpecialName stay null and are passed on to requests and
		// the publish screen as null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSpecialId = extras.getString("specialId");
			mSpecialName = extras.getString("specialName");
		}
		initEngine();
		// Aliases the engine's list so the adapter sees whatever the engine puts into it; reset()
		// is called on the engine's holder before the list is bound.
		mEvaList = mEngine.mEvaList.evaluationList;
		mEngine.mEvaList.reset();
		initControl();
		initData();
		// Same request that the refresh button sends.
		mEngine.downEvaluation(mSpecialId, 0, 0, this);
	}

	/** 初始化 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		// This key must match the one passed to removeObserver in onDestroy.
		mEngine.setObserver("evalisthandler", mHandler);
	}

	/** 初始化控件 */
	private void initControl() {
		initTitle();
		list_evaluation = (ListView) findViewById(R.id.list_evaluation);
		btn_evaluation = (ImageButton) findViewById(R.id.btn_evaluation);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);

		mRooter = LayoutInflater.from(this)
				.inflate(R.layout.list_rooterview, null);
		// Added as not selectable so item positions index mEvaList directly.
		list_evaluation.addFooterView(mRooter, null, false);
		mRooter.setVisibility(View.INVISIBLE);

		btn_evaluation.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("点评列表");
		btn_left.setOnClickListener(this);
	}

	private void initData() {
		mAdapter = new EvaluationAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mEvaList);
		list_evaluation.setAdapter(mAdapter);
		list_evaluation.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putParcelable("evaluation", mEvaList.get(arg2));
				intent.putExtras(extras);
				intent.setClass(SpecialEvaluationAct.this,
						EvaluationDetailAct.class);
				startActivity(intent);
			}
		});
		list_evaluation.setOnScrollListener(mScrollListener);
	}

	/** 页面跳转 */
	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_evaluation) {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			// The publish screen gets the same id and name this screen was opened with.
			extras.putString("specialId", mSpecialId);
			extras.putString("specialName", mSpecialName);
			intent.putExtras(extras);
			intent.setClass(this, SpecialEvaluationPublishAct.class);
			startActivity(intent);
		} else if (v == btn_refresh) {
			mEngine.downEvaluation(mSpecialId, 0, 0, this);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_GETEVANEW) {
				mAdapter.notifyDataSetChanged();
				// A totalNum of zero or less is treated as no evaluations and shown as a toast.
				if (mEngine.mEvaList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationAct.this, "暂无点评",
							Toast.LENGTH_SHORT).show();
				}
			} else if (taskId == SpecialEngine.MSG_GETEVANEXT) {
				// Only the next-page reply clears mCurState, so scroll loads stay blocked until it
				// arrives.
				mCurState = 0;
				mAdapter.notifyDataSetChanged();
				mRooter.setVisibility(View.INVISIBLE);
				if (mEngine.mEvaList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationAct.this, "暂无点评",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (mCurState == 2) {
					return;
				}
				View v = view.getChildAt(view.getChildCount() - 1);
				// getChildAt returns null when no rows are laid out, and the check is then
				// skipped.
				if (v == null) {
					return;
				}
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				Log.e("x" + location[0], "y" + location[1]);
				// The first stop at the footer records position and y; a second stop with the same
				// values sends the next-page request with 1 as the third argument.
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y && mCurState == 0) {
					mEngine.downEvaluation(mSpecialId, 0, 1,
							SpecialEvaluationAct.this);
					mRooter.setVisibility(View.VISIBLE);
					mCurState = 2;
				}
			}
			// A stop that did not record a position clears the record, so the matching stops must
			// be consecutive.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.removeObserver("evalisthandler");
		mImgManager.clearBitmap();
		// Set to null after its bitmaps are freed, once this screen is destroyed.
		mImgManager = null;
	}
}
