/*
 * Shows one topic passed in as the "topic" parcelable, with a grid of the specials that belong to
 * it. onCreate reads the topic and attaches to the application's shared SpecialEngine under the
 * key "topicdetail". It then binds the grid adapter to the engine's topic-special list and
 * requests page 1 of that list. The engine's MSG_GETTOPICSPECIAL message makes the handler redraw
 * the grid. The refresh button repeats the request, and tapping a cell opens SpecialDetailAct with
 * the whole list and the tapped index.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.SimpleSpecialAdapter;
import txke.control.MyGridView;
import txke.entity.Special;
import txke.entity.Topic;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class TopicDetailAct extends Activity implements View.OnClickListener {

	private Button btn_left;

	private Button btn_right;

	private MyGridView grid_special;

	private TextView txt_topic_title;

	private TextView txt_topic_time;

	private TextView txt_topic_intro;

	private ImageView img_topic;

	private TextView txt_rectitle;

	/** 标题栏目相关 */
	private TextView txt_title;

	private ImageManager mImgManager;

	private ArrayList<Special> mSpecialList;

	private SimpleSpecialAdapter mAdapter;

	private SpecialEngine mEngine;

	private Topic mTopic;

	/**
	 * Only MSG_GETTOPICSPECIAL is acted on; the message carries no data, so the adapter just
	 * redraws from the list it was handed in initData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_GETTOPICSPECIAL) {
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.topicdetail);
		mImgManager = new ImageManager(this);
		// If there are no extras or no "topic" entry, mTopic stays null: the header texts keep
		// their layout defaults and no download is requested.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTopic = bundle.getParcelable("topic");
		}
		// initEngine must run first because the next two lines read the engine's topic-special
		// list.
		initEngine();
		// The list reference is taken before reset(), so the adapter is bound to whatever object
		// specialList referred to at that moment.
		mSpecialList = mEngine.mTopicSpeicalList.specialList;
		mEngine.mTopicSpeicalList.reset();
		initControl();
		initData();
		if (mTopic != null) {
			mEngine.downTopicSpecial(this, 1, mTopic.getId(), true);
		}

	}

	/**
	 * Falls back to a new SpecialEngine when the application holds none. Either way the handler is
	 * registered under "topicdetail", the same key onDestroy removes.
	 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("topicdetail", mHandler);

	}

	/** 初始化各控件 */
	private void initControl() {
		initTitle();

		txt_topic_title = (TextView) this.findViewById(R.id.txt_topic_title);
		txt_topic_time = (TextView) this.findViewById(R.id.txt_topic_time);
		txt_topic_intro = (TextView) this.findViewById(R.id.txt_topic_intro);

		img_topic = (ImageView) this.findViewById(R.id.img_topic);

		txt_rectitle = (TextView) this.findViewById(R.id.txt_rectitle);

		grid_special = (MyGridView) this.findViewById(R.id.grid_special);

		// The topic image view is always hidden; nothing later makes it visible.
		img_topic.setVisibility(View.GONE);
	}

	private void initTitle() {
		View viewTitle = this.findViewById(R.id.inc_title);
		btn_left = (Button) viewTitle.findViewById(R.id.btn_left);
		btn_right = (Button) viewTitle.findViewById(R.id.btn_right);
		txt_title = (TextView) viewTitle.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		btn_right.setText("刷新");
		txt_title.setText("详情");

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		if (mTopic != null) {
			txt_topic_title.setText(mTopic.getTitle());
			String time = "活动时间：";
			// Start and end times are each formatted by UiUtils.Millis2Date and joined with a
			// hyphen after the label.
			time += UiUtils.Millis2Date(mTopic.getStartTime()) + "-"
					+ UiUtils.Millis2Date(mTopic.getEndTime());
			txt_topic_time.setText(time);

			txt_topic_intro.setText(mTopic.getContent());

			txt_rectitle.setText(mTopic.getRecTitle());
		}
		mAdapter = new SimpleSpecialAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mSpecialList);
		grid_special.setAdapter(mAdapter);
		grid_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The grid position indexes mSpecialList directly; the receiver gets the full
				// list, the tapped index and needsave set to true.
				bundle.putInt("special_index", arg2);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list", mSpecialList);
				intent.putExtras(bundle);
				intent.setClass(TopicDetailAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are released on every pause as well as here; the observer key must match the one
		// set in initEngine.
		mImgManager.clearBitmap();
		mEngine.removeObserver("topicdetail");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			this.finish();
		} else if (v == btn_right && mTopic != null) {
			mEngine.downTopicSpecial(this, 1, mTopic.getId(), true);
		}

	}

}
