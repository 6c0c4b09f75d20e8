/*
 * Lists topics page by page, in one of two modes. With no extras it shows the home
 * recommendations; with extras it shows a list fetched from a URL, under a given title. Both modes
 * bind the adapter to a TopicList owned by the application's shared SpecialEngine. The activity
 * registers with that engine under "topiclistact" and stores it on the application if it had to
 * create it. Reaching the bottom twice in a row asks the engine for the next page, and mCurState
 * blocks further requests until the handler sees the engine's finished message, which also hides
 * the loading footer.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import txke.adapter.TopicAdapter;
import txke.entity.Topic;
import txke.entity.TopicList;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

public class TopicListAct extends Activity implements View.OnClickListener {

	private Button btn_left;

	private Button btn_right;

	/** 标题栏目相关 */
	private TextView txt_title;

	private ListView list_topic;

	private View footer;

	private SpecialEngine mEngine;

	private TopicAdapter mAdapter;

	/** 专题列表数据 */
	private TopicList mTopicList;

	/** 0正常 2正在加载中,没有加载结束 */
	private int mCurState;
	private ImageManager mImgManager;
	
	private String mTitle;
	
	private boolean mIsHome;
	
	private String mTopicUrl;

	/**
	 * Position and on-screen Y of the last visible row, remembered from the previous bottom hit; 0
	 * and 0 mean nothing is remembered.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

	/**
	 * Both messages end a load the same way: state back to 0, list redrawn, loading footer hidden.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_GETTOPIC) {
				mCurState = 0;
				mAdapter.notifyDataSetChanged();
				footer.setVisibility(View.INVISIBLE);
			} else if (taskId == SpecialEngine.MSG_GETTOPICFROMURL) {
				mCurState = 0;
				mAdapter.notifyDataSetChanged();
				footer.setVisibility(View.INVISIBLE);
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// getCount includes the footer, so this holds when the footer row itself is the last
			// visible one.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// 已加载最后一项
				if (mCurState == 2) {
					// 正在加载，不需响应
					return;
				}

				View lastView = view.getChildAt(view.getChildCount()
						- 1);
				int[] location = new int[2];
				lastView.getLocationOnScreen(location);

				int y = location[1];

				// Two-step trigger, for example with 20 topics, where the footer is position 20.
				// The first scroll stop there, with the footer at y=900, only records 20 and 900
				// and returns, skipping the reset below.
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					// 第一次拖至底部
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {
					// 第二次拖至底部
					if (mCurState == 0) {
						int page = mTopicList.page + 1;
						if (mIsHome) {
							mEngine.downHomeTopic(TopicListAct.this, page, false);
						} else {
							mEngine.downTopicFromUrl(mTopicUrl, TopicListAct.this, page, false);
						}
						
						// 加载
						footer.setVisibility(View.VISIBLE);
						mCurState = 2;
					}
				}
			}
			// 重置状态
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.topiclist);
		initEngine();
		mImgManager = new ImageManager(this);
		// Any extras switch to URL mode, even if "url" is absent.
		mIsHome = true;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mTopicUrl = bundle.getString("url");
			mIsHome = false;
		}
		if (mIsHome) {
			mTopicList = mEngine.mHomeTopicList;
		} else {
			mTopicList = mEngine.mTopicList;
		}
		initControl();
		initData();
		// Only URL mode downloads page 1 here; home mode shows what mHomeTopicList already holds
		// until refresh is pressed.
		if (!mIsHome) {
			mEngine.downTopicFromUrl(mTopicUrl, this, 1, true);
		}
	}

	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
			app.setSpecialEngine(mEngine);
		}
		mEngine.setObserver("topiclistact", mHandler);
	}

	/** 初始化各控件 */
	private void initControl() {
		initTitle();
		footer = this.getLayoutInflater().inflate(
				R.layout.list_rooterview, null);
		list_topic = (ListView) this.findViewById(R.id.list_topic);
		// The footer is added before setAdapter and is not selectable, so item clicks never reach
		// it and positions map straight onto topicList.
		list_topic.addFooterView(footer, null, false);
		footer.setVisibility(View.INVISIBLE);
	}

	private void initTitle() {
		View viewTitle = this.findViewById(R.id.inc_title);
		btn_left = (Button) viewTitle.findViewById(R.id.btn_left);
		btn_right = (Button) viewTitle.findViewById(R.id.btn_right);
		txt_title = (TextView) viewTitle.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		btn_right.setText("刷新");
		if (mIsHome) {
			txt_title.setText("精彩推荐");
		} else {
			txt_title.setText(mTitle);
		}

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		mAdapter = new TopicAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mTopicList.topicList);
		list_topic.setAdapter(mAdapter);
		list_topic.setOnScrollListener(mScrollListener);
		list_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Topic topic = mTopicList.topicList.get(arg2);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("topic", topic);
				intent.putExtras(bundle);
				intent.setClass(TopicListAct.this, TopicDetailAct.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgManager.clearBitmap();
		// Removes the same key registered in initEngine; bitmaps are also dropped on each pause.
		mEngine.removeObserver("topiclistact");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			this.finish();
		} else if (v == btn_right) {
			// Refresh requests page 1 again with the last flag true, in whichever mode the
			// activity was opened.
			if (!mIsHome) {
				mEngine.downTopicFromUrl(mTopicUrl, this, 1, true);
			} else {
				mEngine.downHomeTopic(this, 1, true);
			}			
		}

	}

}
