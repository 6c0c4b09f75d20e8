/*
 * Lists the home group-buy deals held in the shared engine's mHomeTuanList and loads further pages
 * as the user scrolls to the bottom. It registers mHandler with the engine under "tuanlistact" and
 * requests page 1 on creation and on the refresh button. On each MSG_GETTUAN it shows either the
 * list or the empty prompt and redraws the adapter, which reads the same tuanList. mCurState
 * blocks a second page request while one is pending. Tapping a row opens TuanDetailAct with the
 * deal and its position, which that screen uses to find neighbours in the same list.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import txke.adapter.TuanAdapter;
import txke.entity.Tuan;
import txke.entity.TuanList;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

public class TuanListAct extends Activity implements View.OnClickListener {
	
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private TextView txt_prompt;
	private ListView list_tuan;
	private TuanAdapter mAdapter;
	private View footer;
	/**
	 * Starts at 0, so the first scroll to the bottom may request a page.
	 */
	private int mCurState;
	
	private TuanList mTuanList;
	private ImageManager mImgManager;
	private SpecialEngine mEngine;
	
	/**
	 * Last visible position and on-screen y of the bottom child at the previous scroll-state
	 * change; matching values twice in a row mean the list rests at the bottom.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuanlist);
		mImgManager = new ImageManager(this);
		initEngine();
		// The list object is shared with the engine and TuanDetailAct; downloads that fill it
		// appear here after notifyDataSetChanged.
		mTuanList = mEngine.mHomeTuanList;
		initControl();
		initData();
		mEngine.downHomeTuan(this, 1, true);
	}
	
	private void initEngine()
	{
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine == null){
			mEngine = new SpecialEngine(this);
			// Storing the engine on the application lets TuanDetailAct reuse it and its home list.
			app.setSpecialEngine(mEngine);
		}
		// The key must match the removeObserver call in onDestroy.
		mEngine.setObserver("tuanlistact", mHandler);
	}
	private void initControl(){
		initTitle();
		footer = this.getLayoutInflater().inflate(R.layout.list_rooterview, null);
		list_tuan = (ListView)findViewById(R.id.list_tuan);
		footer.setVisibility(View.INVISIBLE);
		// Non-selectable loading footer, kept invisible until a next-page request is made.
		list_tuan.addFooterView(footer, null, false); 
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
	}

	private void initTitle() {
		View titleView = findViewById(R.id.inc_title);
		btn_left = (Button) titleView.findViewById(R.id.btn_left);
		btn_right = (Button) titleView.findViewById(R.id.btn_right);
		txt_title = (TextView) titleView.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("刷新");
		txt_title.setText("团购列表");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initData() {
		mAdapter = new TuanAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mTuanList.tuanList);
		list_tuan.setAdapter(mAdapter);
		list_tuan.setOnScrollListener(mScrollListener);
		list_tuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes tuanList directly because the list has no header views.
				Tuan entity = mTuanList.tuanList.get(arg2);
				if(entity != null)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("tuan", entity);
					bundle.putInt("index", arg2);
					intent.putExtras(bundle);
					intent.setClass(TuanListAct.this, TuanDetailAct.class);
					TuanListAct.this.startActivity(intent);
				}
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
		mEngine.removeObserver("tuanlistact");
		mImgManager.clearBitmap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// home group-buy list downloaded
			if (msg.what == SpecialEngine.MSG_GETTUAN)
			 {
				    // One or more deals shows the list; otherwise the prompt replaces it.
				    if(mTuanList.tuanList != null && mTuanList.tuanList.size() >= 1 )
					{
						txt_prompt.setVisibility(View.GONE);
						list_tuan .setVisibility(View.VISIBLE);
					}else
					{
						txt_prompt.setVisibility(View.VISIBLE);
						list_tuan .setVisibility(View.GONE);
					}
					// 0 = loaded, 2 = loading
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
			// getCount includes the footer, so this holds only when the footer row is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if(mCurState == 2) {
					return;
				}
				View v = view.getChildAt(view.getChildCount() - 1);   
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				
				int x = location[0];
				int y = location[1];
				Log.e("x"+x, "y"+y);
				
				// The first state change at the bottom only records position and y; a later one
				// with both unchanged triggers the load, and any other outcome clears the record
				// below.
				if(view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y)
				{
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				}else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y)
				{
					if (mCurState == 0) {
						// Requests the page after the last one loaded, e.g. page 3 loaded gives a
						// request for 4.
						int nextPage = mTuanList.page + 1;
						mEngine.downHomeTuan(TuanListAct.this,
								nextPage, false);
						footer.setVisibility(View.VISIBLE);
						mCurState = 2;
					}
				}
			}
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	};
	
	@Override
	public void onClick(View v) {
		
		if (v == btn_left) {
			this.finish();
		}else 
		if(v == btn_right)
		{
				// Reloads from page 1 with the same arguments as onCreate.
				mEngine.downHomeTuan(this, 1, true);
		}
	}
}
