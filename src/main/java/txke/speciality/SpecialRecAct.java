/*
 * Lists nearby specialities in a GalleryView inside a TScrollView, fed by the engine's home
 * speciality list. Loading is driven by mCurState: tapping the header while idle reloads page 1,
 * and reaching the bottom while idle asks for the next page. Each MSG_HOMESPECIAL from the engine
 * returns the screen to idle, hides the footer or resets the header, and switches between the list
 * and an empty prompt. Before starting SpecialDetailAct or AreaListAct, it stores its engine in
 * TxkeApplication.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import txke.control.GalleryView;
import txke.control.MBottomBar;
import txke.control.OnTScrollListener;
import txke.control.TScrollView;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

// 土特产周边
public class SpecialRecAct extends Activity implements View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;

	private View headerView;
	private View view_prompt;
	private TextView txt_prompt;

	private TScrollView scrollview;

	private GalleryView gallery_special;
	private View rooterView;

	private SpecialEngine mEngine;

	private ArrayList<Special> mSpecialList;

	private ImageManager mImgManager;

	// 0: 空闲, 1: 下拉刷新中, 2: 加载下一页中
	private int mCurState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speicallist);

		initEngine();
		// Here the reference is taken before reset, the reverse of the ranking screens. initData
		// hands this same reference to the gallery.
		mSpecialList = mEngine.mHomeSpecialList.specialList;
		mEngine.mHomeSpecialList.reset();

		mImgManager = new ImageManager(this);
		initControl();
		initData();

		// 第一次刷新数据
		mEngine.initHomeSpecial();
		// Puts the header in its idle form with the current time and sets mCurState to 0. Only
		// state 1 starts a download from changeHeaderState.
		changeHeaderState(0);
	}

	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		// A newly created engine is not stored in TxkeApplication here. That happens just before
		// another screen is started.
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("speicalrecact", mHandler);
	}

	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// Runs only when the layout contains the bottom bar.
		if (mb != null)
			mb.setParent(2, true);

		initTitle();

		gallery_special = (GalleryView) findViewById(R.id.gallery_special);

		scrollview = (TScrollView) findViewById(R.id.scrollview);

		headerView = findViewById(R.id.inc_header);
		headerView.setOnClickListener(this);

		rooterView = findViewById(R.id.inc_rooter);
		// INVISIBLE rather than GONE keeps the footer's space, so showing it during a next-page
		// load does not shift the layout.
		rooterView.setVisibility(View.INVISIBLE);

		initPrompt();
	}

	private void initPrompt() {
		view_prompt = findViewById(R.id.inc_prompt);
		view_prompt.setVisibility(View.GONE);
		txt_prompt = (TextView) view_prompt.findViewById(R.id.txt_prompt);
		txt_prompt.setText("\u6682\u65e0\u4fe1\u606f");
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setText("\u5404\u5730\u5173\u6ce8");
		txt_title.setText(" \u5468\u8fb9\u5173\u6ce8  ");
		btn_right.setPadding(5, 0, 5, 0);

		btn_right.setOnClickListener(this);
	}

	private void initData() {
		gallery_special.setImgManager(mImgManager);
		gallery_special.setList(mSpecialList);
		gallery_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TxkeApplication app = (TxkeApplication) getApplication();
				app.setSpecialEngine(mEngine); // 保存我们的数据

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list",
						mEngine.mHomeSpecialList.specialList);
				intent.putExtras(bundle);
				intent.setClass(SpecialRecAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});

		// 滚动到底部时加载下一页
		scrollview.setOnTScrollListneer(new OnTScrollListener() {
			public void onBottom() {
				// Bottom hits while a next page or a header refresh is pending are ignored.
				if (mCurState == 0) {
					mCurState = 2;
					rooterView.setVisibility(View.VISIBLE);
					// Continues from the page and timestamp the engine holds. If page is 3, the
					// request is for page 4 with the stored ts.
					int page = mEngine.mHomeSpecialList.page;
					long ts = mEngine.mHomeSpecialList.getTs();
					mEngine.downHomeSpecial(page + 1, ts);
				}
			}

			public void onScroll() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_right) {
			TxkeApplication app = (TxkeApplication) getApplication();
			app.setSpecialEngine(mEngine); // 保存我们的数据

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAttention", true);
			intent.putExtras(bundle);
			intent.setClass(this, AreaListAct.class);
			startActivity(intent);
		} else if (v == headerView) {
			// Header taps while a load is pending are ignored.
			if (mCurState == 0)
				changeHeaderState(1);
		}
	}

	private void changeHeaderState(int curState) {
		mCurState = curState;
		ProgressBar progress = (ProgressBar) headerView
				.findViewById(R.id.header_progress);
		TextView txt_prompt = (TextView) headerView
				.findViewById(R.id.header_refresh);
		TextView txt_time = (TextView) headerView
				.findViewById(R.id.header_updated);
		// State 1 shows the spinner and requests page 1 with ts 0L, unlike next-page loads, which
		// pass the stored timestamp. Any other state shows the idle prompt and stamps the time of
		// this call.
		if (curState == 1) {
			progress.setVisibility(View.VISIBLE);
			txt_prompt.setVisibility(View.VISIBLE);
			txt_time.setVisibility(View.INVISIBLE);
			txt_prompt.setText("\u6b63\u5728\u8f7d\u5165...");
			mEngine.downHomeSpecial(1, 0L);
		} else {
			progress.setVisibility(View.INVISIBLE);
			txt_prompt.setVisibility(View.VISIBLE);
			txt_time.setVisibility(View.VISIBLE);
			txt_prompt.setText("\u70b9\u51fb\u5237\u65b0");
			String timeStr="\u5237\u65b0\u65f6\u95f4\uff1a"+UiUtils.getCurTime();
			txt_time.setText(timeStr);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the image loads: the cells are built again so each asks for its picture.
		gallery_special.setList(null);
		gallery_special.setList(mSpecialList);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgManager.clearBitmap();
		mEngine.removeObserver("speicalrecact");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SpecialEngine.MSG_HOMESPECIAL:
				// An empty list replaces the scroll view with the prompt text set in initPrompt.
				if (mSpecialList.size() < 1) {
					view_prompt.setVisibility(View.VISIBLE);
					scrollview.setVisibility(View.GONE);
				} else {
					view_prompt.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
				}
				if (mCurState == 1)
					changeHeaderState(0);
				else if (mCurState == 2)
					rooterView.setVisibility(View.INVISIBLE);
				// Cleared on every reply, so header taps and bottom loads are both enabled again.
				mCurState = 0;
				// The gallery is rebound only when arg1 is not 1.
				if (msg.arg1 != 1)
					gallery_special.setList(mSpecialList);
				break;
			}
		}
	};
}
