/*
 * Shows the day, week and month speciality rankings as three grid pages in a MyViewPager, with
 * three tab buttons above them. Each grid's adapter is bound to one of the engine's three rank
 * lists, which onCreate resets. At start only the day ranking (type 1) is requested. The week
 * (type 2) and month (type 3) lists are fetched the first time their page is selected while still
 * empty. mSelect ties together the highlighted tab, the current page and the request type (mSelect
 * + 1), and mHandler refreshes the adapter that matches each finished download.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.SimpleSpecialAdapter;
import txke.adapter.ViewPageNoCircleAdapter;
import txke.control.MyViewPager;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

// 土特产热销天，周，月。
public class SpecialRankOldAct extends Activity implements View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private Button btn_dayrank;
	private Button btn_weekrank;
	private Button btn_monthrank;

	private GridView grid_dayrank;
	private GridView grid_weekrank;
	private GridView grid_monthrank;

	private MyViewPager vp_rank;

	private SpecialEngine mEngine;
	private SimpleSpecialAdapter mDayAdapter;
	private SimpleSpecialAdapter mWeekAdapter;
	private SimpleSpecialAdapter mMonthAdapter;

	private ArrayList<Special> mDayRankList;
	private ArrayList<Special> mWeekRankList;
	private ArrayList<Special> mMonthRankList;

	/**
	 * Index of the highlighted tab and the current page: 0 day, 1 week, 2 month. setCurSelect
	 * indexes a three-button array with it, so it must stay in 0..2.
	 */
	private int mSelect;
	private ImageManager mImgManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranklist);
		mImgManager = new ImageManager(this);

		// initEngine must run first because mEngine may only be created there.
		initEngine();
		mEngine.mDayRankSpecialList.reset();
		mEngine.mWeekRankSpecialList.reset();
		mEngine.mMonthRankSpecialList.reset();

		mDayRankList = mEngine.mDayRankSpecialList.specialList;
		mWeekRankList = mEngine.mWeekRankSpecialList.specialList;
		mMonthRankList = mEngine.mMonthRankSpecialList.specialList;

		// initControl finds the buttons and inflates the grids that initData then binds and
		// recolours, so this order is required.
		initControl();
		initData();
		// 第一次刷新数据
		mEngine.downSpecialRank(1, this);
	}

	private void initControl() {
		initTitle();
		btn_dayrank = (Button) findViewById(R.id.btn_dayrank);
		btn_weekrank = (Button) findViewById(R.id.btn_weekrank);
		btn_monthrank = (Button) findViewById(R.id.btn_monthrank);
		vp_rank = (MyViewPager) findViewById(R.id.vp_rank);
		initViewPager();
		btn_dayrank.setOnClickListener(this);
		btn_weekrank.setOnClickListener(this);
		btn_monthrank.setOnClickListener(this);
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

	private void initViewPager() {
		ArrayList<View> viewList = new ArrayList<View>();
		LayoutInflater mLayoutInflater = getLayoutInflater();
		// There are three pages, one per ranking. Their order in viewList fixes the positions that
		// onPageSelected and the tab buttons map to: 0 day, 1 week, 2 month.
		for (int i = 0; i < 3; i++) {
			View view = mLayoutInflater.inflate(R.layout.item_rank, null);
			viewList.add(view);
		}
		// Each inflated page holds its own grid_special, so the same id resolves to a different
		// grid on each page.
		grid_dayrank = (GridView) viewList.get(0).findViewById(
				R.id.grid_special);
		grid_weekrank = (GridView) viewList.get(1).findViewById(
				R.id.grid_special);
		grid_monthrank = (GridView) viewList.get(2).findViewById(
				R.id.grid_special);

		ViewPageNoCircleAdapter mVPAdapter = new ViewPageNoCircleAdapter(
				viewList);
		vp_rank.setAdapter(mVPAdapter);
	}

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
		// mSelect is still 0 here, so setCurSelect turns the day button black and then red,
		// leaving it highlighted. The assignment after it repeats the value setCurSelect already
		// stored.
		setCurSelect(0);
		mSelect = 0;

		mDayAdapter = new SimpleSpecialAdapter(this);
		mDayAdapter.setImgManager(mImgManager);
		mDayAdapter.setList(mDayRankList);
		grid_dayrank.setAdapter(mDayAdapter);
		grid_dayrank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				// Each listener sends its own list, so the detail screen receives the ranking that
				// the tapped grid shows.
				bundle.putParcelableArrayList("list", mDayRankList);
				intent.putExtras(bundle);
				intent.setClass(SpecialRankOldAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});

		mWeekAdapter = new SimpleSpecialAdapter(this);
		mWeekAdapter.setImgManager(mImgManager);
		mWeekAdapter.setList(mWeekRankList);
		grid_weekrank.setAdapter(mWeekAdapter);
		grid_weekrank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list", mWeekRankList);
				intent.putExtras(bundle);
				intent.setClass(SpecialRankOldAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});

		mMonthAdapter = new SimpleSpecialAdapter(this);
		mMonthAdapter.setImgManager(mImgManager);
		mMonthAdapter.setList(mMonthRankList);
		grid_monthrank.setAdapter(mMonthAdapter);
		grid_monthrank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list", mMonthRankList);
				intent.putExtras(bundle);
				intent.setClass(SpecialRankOldAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});

		vp_rank.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// The page position maps to request type position + 1. For example, swiping to page 2
			// while the month list is empty calls downSpecialRank(3, ...). A page that already has
			// rows is not reloaded here; the refresh button does that.
			@Override
			public void onPageSelected(int position) {
				// 该页还没有数据时才下载
				if (position == 0) {
					if (mDayRankList.size() < 1)
						mEngine.downSpecialRank(1,
								SpecialRankOldAct.this);
				} else if (position == 1) {
					if (mWeekRankList.size() < 1)
						mEngine.downSpecialRank(2,
								SpecialRankOldAct.this);
				} else if (position == 2) {
					if (mMonthRankList.size() < 1)
						mEngine.downSpecialRank(3,
								SpecialRankOldAct.this);
				}
				// ViewPager also reports page changes made through setCurrentItem, so tab taps
				// reach this highlight too.
				setCurSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Unhighlights the previously selected button before highlighting the new one. A select
	 * outside 0..2 makes the array access throw.
	 */
	private void setCurSelect(int select) {
		Button[] btns = { btn_dayrank, btn_weekrank, btn_monthrank };
		btns[mSelect].setTextColor(this.getResources().getColor(R.color.black));
		btns[select].setTextColor(this.getResources().getColor(R.color.red));
		mSelect = select;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			// Loads the page already shown again.
			vp_rank.setCurrentItem(mSelect);
			// The type is mSelect + 1: on the week page (mSelect 1) this requests type 2. Unlike
			// onPageSelected, it does not depend on the list being empty.
			mEngine.downSpecialRank(mSelect + 1, this);
		} else if (v == btn_dayrank) {
			vp_rank.setCurrentItem(0);
		} else if (v == btn_weekrank) {
			vp_rank.setCurrentItem(1);
		} else if (v == btn_monthrank) {
			vp_rank.setCurrentItem(2);
		}
	}

	/**
	 * Each download type reports with its own message code, so only the grid whose list changed is
	 * notified.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SpecialEngine.MSG_GETSPECIALDAYRANK:
				mDayAdapter.notifyDataSetChanged();
				break;
			case SpecialEngine.MSG_GETSPECIALWEEKRANK:
				mWeekAdapter.notifyDataSetChanged();
				break;
			case SpecialEngine.MSG_GETSPECIALMONTHRANK:
				mMonthAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initEngine, passing both the key and the handler.
		mEngine.removeObserver("specialrank", mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
