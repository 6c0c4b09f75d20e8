/*
 * Shows the current season topic and the specials recommended under it. onCreate resets the
 * engine's topic-special list, sets up the views and requests the season topics. When
 * MSG_GETSEASONREC arrives, mHandler takes the first topic, binds it through initData and then
 * requests that topic's specials, whose arrival (MSG_GETTOPICSPECIAL) refreshes the grid. The
 * right title button opens TopicListAct for earlier topics, and bitmaps held by the image manager
 * are cleared on pause and on destroy.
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
import txke.resource.SResources;
import txke.tools.UiUtils;

public class SeasonRecAct extends Activity implements View.OnClickListener{

	private Topic mTopic;
	private ArrayList<Special> mSpecialList;
	private SpecialEngine mEngine;
	private SimpleSpecialAdapter mAdapter;
	private ImageManager mImgManager;
	
	
	private Button btn_left,btn_right;
	private TextView txt_title,txt_topic_title,txt_topic_time,txt_topic_intro;
	private TextView txt_rectitle;
	private ImageView img_topic;
	private MyGridView grid_special;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicdetail);
		mImgManager = new ImageManager(this);
		initEngine();
		mSpecialList = mEngine.mTopicSpeicalList.specialList;
		mEngine.mTopicSpeicalList.reset();
		initControl();
		// Only the season topics are requested here; the topic-special download waits for the
		// handler, because it needs the topic id.
		mEngine.downSeasonTopic(this);
	}
	
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine==null)
			mEngine = new SpecialEngine(this);
		mEngine.setObserver("seasonrec", mHandler);
	}
	
	private void initControl(){
		initTitle();
		txt_topic_title = (TextView)findViewById(R.id.txt_topic_title);
		txt_topic_time = (TextView)findViewById(R.id.txt_topic_time);
		txt_topic_intro = (TextView)findViewById(R.id.txt_topic_intro);
		img_topic = (ImageView)findViewById(R.id.img_topic);
		txt_rectitle = (TextView)findViewById(R.id.txt_rectitle);
		grid_special = (MyGridView)findViewById(R.id.grid_special);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		btn_right.setText("往期推荐");
		txt_title.setText("时令推荐");
		
		btn_right.setPadding(5, 0, 5, 0);
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	/**
	 * Creates mAdapter, so it must run before MSG_GETTOPICSPECIAL is handled; the handler keeps
	 * this order by requesting the specials only after calling initData. The grid shares
	 * mSpecialList with the engine, and an item click passes that list on with the tapped
	 * position.
	 */
	private void initData(){
		if(mTopic!=null){
			txt_topic_title.setText(mTopic.getTitle());
			String time = "活动时间：";
			// Both times are millisecond values that UiUtils.Millis2Date turns into dates, joined
			// as label, start date, "-", end date.
			time += UiUtils.Millis2Date(mTopic.getStartTime())+"-"+UiUtils.Millis2Date(mTopic.getEndTime());
			txt_topic_time.setText(time);
			txt_topic_intro.setText(mTopic.getContent());
			txt_rectitle.setText(mTopic.getRecTitle());
			String imgUrl = mTopic.getImgUrl();
			if(imgUrl!=null&&imgUrl.length()>0)
				mImgManager.fetchDrawableOnThread(imgUrl, img_topic);
		}
		mAdapter = new SimpleSpecialAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mSpecialList);
		grid_special.setAdapter(mAdapter);
		grid_special.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();				
				bundle.putInt("special_index", position);
				bundle.putBoolean("needsave", true);
				bundle.putParcelableArrayList("list", mSpecialList);
				intent.putExtras(bundle);
				intent.setClass(SeasonRecAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
			
		});
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mImgManager.clearBitmap();
		mEngine.removeObserver("seasonrec");
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Clearing bitmaps on pause as well as on destroy drops the loaded images whenever the
		// screen leaves the foreground.
		mImgManager.clearBitmap();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if(taskId==SpecialEngine.MSG_GETSEASONREC){
				// With an empty topic list nothing is bound, no adapter is created and no specials
				// are requested, so the screen keeps its empty layout.
				if(mEngine.mSeasonRecList.topicList.size()>0){
					mTopic = mEngine.mSeasonRecList.topicList.get(0);
					initData();		
					if(mTopic!=null){
						mEngine.downTopicSpecial(SeasonRecAct.this, 1, mTopic.getId(),false);
					}
				}
			}
			else if(taskId==SpecialEngine.MSG_GETTOPICSPECIAL){
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v==btn_left){
			finish();
		}
		else if(v==btn_right){
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("title", "往期推荐");
			// The earlier-topics list comes from a server path under SResources.HOST_NAME, with
			// type=season and before=-1 in the query. It is passed to TopicListAct as "url" along
			// with its title.
			String url = SResources.HOST_NAME+"/special/special/getActiveList.html";
			url += "?type=season&before=-1";
			extras.putString("url", url);
			intent.putExtras(extras);
			intent.setClass(this, TopicListAct.class);
			startActivity(intent);
		}
	}
}
