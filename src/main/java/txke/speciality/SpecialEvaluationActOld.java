/*
 * Shows the evaluations for one item, identified by specialId, split across three tabs: good,
 * ordinary and bad. Each tab is a ListView whose EvaluationAdapter reads a list held by
 * SpecialEngine. onCreate registers mHandler with the engine, builds the views and asks for the
 * good tab's first page. Tab clicks, the refresh button and the shared scroll listener call
 * downEvaluation with type 1 (good), 3 (ordinary) or 2 (bad); the engine answers through mHandler,
 * which updates that tab's count label and redraws its list.
 */
package txke.speciality;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.EvaluationAdapter;
import txke.entity.Evaluation;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

/**
 * One onClick serves the back button, the three tab headers, publish and refresh, telling them
 * apart by comparing view references.
 */
public class SpecialEvaluationActOld extends TabActivity implements
		View.OnClickListener {

	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private ImageButton btn_refresh;
	private ImageButton btn_evaluation;

	private TabHost tabHost;

	/**
	 * Set in onCreate from the engine's evaluationList fields and read by the adapters and
	 * item-click handlers. mHandler only calls notifyDataSetChanged, so new data appears only if
	 * the engine fills these same list objects.
	 */
	private ArrayList<Evaluation> mEvaGoodList;
	private ArrayList<Evaluation> mEvaBadList;
	private ArrayList<Evaluation> mEvaordinaryList;

	private EvaluationAdapter mGoodAdapter;
	private EvaluationAdapter mBadAdapter;
	private EvaluationAdapter mOrdinaryAdapter;

	/**
	 * Each tag is used both when the tab is added and in setCurrentTabByTag, so the two uses must
	 * match.
	 */
	private static final String TAB_TAG_GOOD = "goodeva";
	private static final String TAB_TAG_ordinary = "ordinaryeva";
	private static final String TAB_TAG_BAD = "badeva";

	private String mSpecialId;
	private String mSpecialName;

	private ListView list_tab_good;
	private ListView list_tab_ordinary;
	private ListView list_tab_bad;

	private TextView txt_goodnum;
	private TextView txt_badnum;
	private TextView txt_ordinarynum;

	private TextView txt_tag_good;
	private TextView txt_tag_ordinary;
	private TextView txt_tag_bad;

	/**
	 * A footer row for each list, hidden at first. The scroll listener shows it when it asks for a
	 * next page, and the matching NEXT message hides it again.
	 */
	private View mRooterGood;
	private View mRooterOrdinary;
	private View mRooterBad;

	private LinearLayout main_tab_goodeva;
	private LinearLayout main_tab_ordinaryeva;
	private LinearLayout main_tab_badeva;

	/**
	 * 0 is good, 1 is ordinary and 2 is bad, the same order as the tabs in initTabHost and the
	 * arrays in reFreshTab.
	 */
	private int mCurTab = 0;

	private SpecialEngine mEngine;
	private ImageManager mImgManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluationlistold);
		mImgManager = new ImageManager(this);

		// With no extras, mSpecialId and mSpecialName stay null and are still passed to
		// downEvaluation and the publish screen.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			mSpecialId = bd.getString("specialId");
			mSpecialName = bd.getString("specialName");
		}

		// The order matters. The observer is registered before any download is requested. The
		// lists are taken before initData hands them to the adapters. initControl finds the
		// ListViews that initData then uses.
		initEngine();
		mEvaGoodList = mEngine.mEvaGoodList.evaluationList;
		mEvaordinaryList = mEngine.mEvaordinaryList.evaluationList;
		mEvaBadList = mEngine.mEvaBadList.evaluationList;
		mEngine.mEvaGoodList.reset();
		mEngine.mEvaordinaryList.reset();
		mEngine.mEvaBadList.reset();
		initControl();
		initData();
		mCurTab = 0;
		// The third argument is 0 for first loads and refreshes, and 1 when the scroll listener
		// asks for more.
		mEngine.downEvaluation(mSpecialId, 1, 0, this);
		reFreshTab(mCurTab);
	}

	/**
	 * Uses the engine held by the application if there is one, otherwise creates a private one.
	 * The handler is registered under a key that onDestroy must remove with the same string.
	 */
	private void initEngine() {
		TxkeApplication ctx = (TxkeApplication) this.getApplication();
		mEngine = ctx.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("evalisthandler", mHandler);
	}

	private void initControl() {
		initTitle();
		initTabHost();
		btn_evaluation = (ImageButton) findViewById(R.id.btn_evaluation);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_evaluation.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	private void initTitle() {
		View title = findViewById(R.id.inc_title);
		btn_left = (Button) title.findViewById(R.id.btn_left);
		btn_right = (Button) title.findViewById(R.id.btn_right);
		txt_title = (TextView) title.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where it was
		// laid out.
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("点评列表");
		btn_left.setOnClickListener(this);
	}

	private void reFreshTab(int curTab) {
		// Indexes outside 0..2 leave all colours unchanged.
		if (curTab < 0 || curTab > 2) {
			return;
		}
		// Both arrays follow the tab order. For curTab 1, the ordinary label turns dark green and
		// its count red, while the good and bad entries turn gray.
		TextView[] tab_tags = { txt_tag_good, txt_tag_ordinary, txt_tag_bad };

		TextView[] numTab = { txt_goodnum, txt_ordinarynum, txt_badnum };
		for (int i = 0; i < tab_tags.length; i++) {
			if (i == curTab) {
				tab_tags[i].setTextColor(getResources().getColor(
						R.color.dark_green));
				numTab[i].setTextColor(getResources().getColor(R.color.red));
			} else {
				tab_tags[i].setTextColor(getResources().getColor(R.color.gray));
				numTab[i].setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}

	private void initTabHost() {
		main_tab_goodeva = (LinearLayout) findViewById(R.id.main_tab_goodeva);
		main_tab_ordinaryeva = (LinearLayout) findViewById(R.id.main_tab_ordinaryeva);
		main_tab_badeva = (LinearLayout) findViewById(R.id.main_tab_badeva);
		main_tab_goodeva.setOnClickListener(this);
		main_tab_ordinaryeva.setOnClickListener(this);
		main_tab_badeva.setOnClickListener(this);
		txt_tag_good = (TextView) findViewById(R.id.txt_tag_good);
		txt_tag_ordinary = (TextView) findViewById(R.id.txt_tag_ordinary);
		txt_tag_bad = (TextView) findViewById(R.id.txt_tag_bad);
		txt_goodnum = (TextView) findViewById(R.id.txt_goodnum);
		txt_ordinarynum = (TextView) findViewById(R.id.txt_ordinarynum);
		txt_badnum = (TextView) findViewById(R.id.txt_badnum);

		list_tab_good = (ListView) findViewById(R.id.list_tab_good);
		list_tab_ordinary = (ListView) findViewById(R.id.list_tab_ordinary);
		list_tab_bad = (ListView) findViewById(R.id.list_tab_bad);

		// The footers are added here, before initData sets the adapters, which older ListView
		// versions require.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		mRooterGood = mLayoutInflater.inflate(R.layout.list_rooterview, null);
		mRooterOrdinary = mLayoutInflater.inflate(R.layout.list_rooterview,
				null);
		mRooterBad = mLayoutInflater.inflate(R.layout.list_rooterview, null);
		list_tab_good.addFooterView(mRooterGood);
		list_tab_ordinary.addFooterView(mRooterOrdinary);
		list_tab_bad.addFooterView(mRooterBad);
		mRooterGood.setVisibility(View.GONE);
		mRooterOrdinary.setVisibility(View.GONE);
		mRooterBad.setVisibility(View.GONE);

		tabHost = getTabHost();
		tabHost.setup();
		// The good tab gets its content from a factory that returns the existing ListView, while
		// the other two use view ids; all three reuse ListViews from the layout. The indicators
		// are empty because the LinearLayout headers switch tabs in onClick.
		TabHost.TabContentFactory goodTabContent = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return list_tab_good;
			}
		};
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_GOOD).setIndicator("")
				.setContent(goodTabContent));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_ordinary).setIndicator("")
				.setContent(R.id.list_tab_ordinary));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_BAD).setIndicator("")
				.setContent(R.id.list_tab_bad));
	}

	private void initData() {
		mGoodAdapter = new EvaluationAdapter(this);
		mGoodAdapter.setImgManager(mImgManager);
		mGoodAdapter.setList(mEvaGoodList);
		list_tab_good.setAdapter(mGoodAdapter);
		list_tab_good
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer sits at position size(). With 10 items, tapping the footer
						// gives position 10, and 10 >= 10 returns before get() is called.
						if (position >= mEvaGoodList.size())
							return;
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putParcelable("evaluation",
								mEvaGoodList.get(position));
						intent.putExtras(bd);
						intent.setClass(SpecialEvaluationActOld.this,
								EvaluationDetailAct.class);
						SpecialEvaluationActOld.this.startActivity(intent);
					}
				});
		// One listener object is attached to all three lists, so its recorded position and y are
		// shared between tabs.
		list_tab_good.setOnScrollListener(mScrollListener);
		mOrdinaryAdapter = new EvaluationAdapter(this);
		mOrdinaryAdapter.setImgManager(mImgManager);
		mOrdinaryAdapter.setList(mEvaordinaryList);
		list_tab_ordinary.setAdapter(mOrdinaryAdapter);
		list_tab_ordinary.setOnScrollListener(mScrollListener);
		list_tab_ordinary
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position >= mEvaordinaryList.size())
							return;
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putParcelable("evaluation",
								mEvaordinaryList.get(position));
						intent.putExtras(bd);
						intent.setClass(SpecialEvaluationActOld.this,
								EvaluationDetailAct.class);
						SpecialEvaluationActOld.this.startActivity(intent);
					}
				});

		mBadAdapter = new EvaluationAdapter(this);
		mBadAdapter.setImgManager(mImgManager);
		mBadAdapter.setList(mEvaBadList);
		list_tab_bad.setAdapter(mBadAdapter);
		list_tab_bad.setOnScrollListener(mScrollListener);
		list_tab_bad
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position >= mEvaBadList.size())
							return;
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putParcelable("evaluation",
								mEvaBadList.get(position));
						intent.putExtras(bd);
						intent.setClass(SpecialEvaluationActOld.this,
								EvaluationDetailAct.class);
						SpecialEvaluationActOld.this.startActivity(intent);
					}
				});
	}

	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == main_tab_goodeva) {
			tabHost.setCurrentTabByTag(TAB_TAG_GOOD);
			mCurTab = 0;
			reFreshTab(mCurTab);
			// Switching to a tab downloads only when its list is empty; going back to a loaded tab
			// keeps its rows. Refresh always downloads again.
			if (mEvaGoodList.size() < 1) {
				mEngine.downEvaluation(mSpecialId, 1, 0, this);
			}
		} else if (v == main_tab_ordinaryeva) {
			tabHost.setCurrentTabByTag(TAB_TAG_ordinary);
			mCurTab = 1;
			reFreshTab(mCurTab);
			if (mEvaordinaryList.size() < 1) {
				mEngine.downEvaluation(mSpecialId, 3, 0, this);
			}
		} else if (v == main_tab_badeva) {
			tabHost.setCurrentTabByTag(TAB_TAG_BAD);
			mCurTab = 2;
			reFreshTab(mCurTab);
			if (mEvaBadList.size() < 1) {
				mEngine.downEvaluation(mSpecialId, 2, 0, this);
			}
		} else if (v == btn_evaluation) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("specialId", mSpecialId);
			bd.putString("specialName", mSpecialName);
			intent.putExtras(bd);
			intent.setClass(this, SpecialEvaluationPublishAct.class);
			startActivity(intent);
		} else if (v == btn_refresh) {
			// Reloads the first page of whichever category mCurTab points at.
			if (mCurTab == 0) {
				mEngine.downEvaluation(mSpecialId, 1, 0, this);
			} else if (mCurTab == 1) {
				mEngine.downEvaluation(mSpecialId, 3, 0, this);
			} else if (mCurTab == 2) {
				mEngine.downEvaluation(mSpecialId, 2, 0, this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Bitmaps are cleared whenever the screen is paused, so images are loaded again when it is
		// shown.
		mImgManager.clearBitmap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer stops the engine, which may be shared through the application,
		// from sending messages to this destroyed activity.
		mEngine.removeObserver("evalisthandler");
		mImgManager.clearBitmap();
		mImgManager = null;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A NEW message only redraws. A NEXT message also hides the footer that the scroll
			// listener showed.
			case SpecialEngine.MSG_GETGOODEVANEW:
				String numstr;
				// The count uses the engine's totalNum, not the size of the list shown, so it can
				// be larger than the rows loaded so far.
				numstr = "（" + mEngine.mEvaGoodList.totalNum + "）";
				txt_goodnum.setText(numstr);
				mGoodAdapter.notifyDataSetChanged();
				// A toast appears whenever the total is zero or less, whichever kind of message
				// reported it.
				if (mEngine.mEvaGoodList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无好评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SpecialEngine.MSG_GETGOODEVANEXT:
				numstr = "（" + mEngine.mEvaGoodList.totalNum + "）";
				txt_goodnum.setText(numstr);
				mGoodAdapter.notifyDataSetChanged();
				mRooterGood.setVisibility(View.GONE);
				if (mEngine.mEvaGoodList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无好评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SpecialEngine.MSG_GETBADEVANEW:
				numstr = "（" + mEngine.mEvaBadList.totalNum + "）";
				txt_badnum.setText(numstr);
				mBadAdapter.notifyDataSetChanged();
				if (mEngine.mEvaBadList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无差评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SpecialEngine.MSG_GETBADEVANEXT:
				numstr = "（" + mEngine.mEvaBadList.totalNum + "）";
				txt_badnum.setText(numstr);
				mBadAdapter.notifyDataSetChanged();
				mRooterBad.setVisibility(View.GONE);
				if (mEngine.mEvaBadList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无差评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SpecialEngine.MSG_GETMIDDLENEW:
				numstr = "（" + mEngine.mEvaordinaryList.totalNum + "）";
				txt_ordinarynum.setText(numstr);
				mOrdinaryAdapter.notifyDataSetChanged();
				if (mEngine.mEvaordinaryList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无中评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SpecialEngine.MSG_GETMIDDLENEXT:
				numstr = "（" + mEngine.mEvaordinaryList.totalNum + "）";
				txt_ordinarynum.setText(numstr);
				mOrdinaryAdapter.notifyDataSetChanged();
				mRooterOrdinary.setVisibility(View.GONE);
				if (mEngine.mEvaordinaryList.totalNum <= 0) {
					Toast.makeText(SpecialEvaluationActOld.this, "暂无中评",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The last visible position and on-screen y of the bottom row recorded at the previous scroll
	 * state change, or 0 when nothing is recorded.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

	// Loads the next page when the last row stays at the same place across
	// two scroll state changes at the bottom of the list.
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this holds when the footer row is the last visible
			// row.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// With no child views there is nothing to measure, so the method returns without
				// resetting the recorded values.
				View v = view.getChildAt(view.getChildCount() - 1);
				if (v == null)
					return;
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				Log.e("x" + location[0], "y" + location[1]);
				// The first call at the bottom records the position and y, then returns early,
				// skipping the reset at the end so the values survive until the next call.
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {
					if (mCurTab == 0) {
						mEngine.downEvaluation(mSpecialId, 1, 1,
								SpecialEvaluationActOld.this);
						mRooterGood.setVisibility(View.VISIBLE);
					} else if (mCurTab == 1) {
						mEngine.downEvaluation(mSpecialId, 3, 1,
								SpecialEvaluationActOld.this);
						mRooterOrdinary.setVisibility(View.VISIBLE);
					}
					// A plain if rather than else if, but mCurTab holds one value, so at most one
					// request is made.
					if (mCurTab == 2) {
						mEngine.downEvaluation(mSpecialId, 2, 1,
								SpecialEvaluationActOld.this);
						mRooterBad.setVisibility(View.VISIBLE);
					}
				}
			}
			// Reached after a page request, when only one of position and y changed, or when the
			// bottom is not visible. Clearing both means the next request again needs two matching
			// calls.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};
}
