/*
 * Lists the reviews written by one user, page by page, in a list owned by the shared
 * SpecialEngine. onCreate takes that engine list, empties it, binds an adapter to it and requests
 * the first page. The handler reacts to the first-page and next-page messages by refreshing the
 * adapter and switching between the list and an empty-state prompt. A scroll listener asks for the
 * next page when the end of the list is reached, and mCurState together with a footer keeps
 * requests from overlapping. The handler is re-registered in onResume and removed by key in
 * onDestroy.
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

import java.util.ArrayList;

import txke.adapter.EvaluationAdapter;
import txke.entity.Evaluation;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class UserEvaluationListAct extends Activity implements View.OnClickListener {
	private String mUsername;
	
	/**
	 * These hold the last visible position and the screen y of the last child, recorded at the
	 * previous scroll-state change. Both are reset to 0 unless a first end-of-list sighting was
	 * just recorded.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	
	private ListView list_eva;
	private ArrayList<Evaluation> mEvaList;
	private EvaluationAdapter mAdapter;
	
	private TextView txt_prompt;
	private View view_prompt;
	private View footer;
	
	/**
	 * 0 means idle and 2 means a next-page request is in flight; only the handler sets it back to
	 * 0.
	 */
	private int mCurState;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			// Both branches read the size of the engine-owned list directly, because the adapter
			// was given that same list object and the handler never replaces it.
			if(code == SpecialEngine.MSG_GETUSEREVALISTNEXT) {
				if(mEvaList.size() < 1) {
					view_prompt.setVisibility(View.VISIBLE);
					list_eva.setVisibility(View.GONE);
				} else {
					view_prompt.setVisibility(View.GONE);
					list_eva.setVisibility(View.VISIBLE);
				}
				mCurState = 0;
				mAdapter.notifyDataSetChanged();
				footer.setVisibility(View.INVISIBLE);
				return;
			}
			if(code == SpecialEngine.MSG_GETUSEREVALISTNEW) {
				if(mEvaList.size() < 1) {
					view_prompt.setVisibility(View.VISIBLE);
					list_eva.setVisibility(View.GONE);
				} else {
					view_prompt.setVisibility(View.GONE);
					list_eva.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				mCurState = 0;
				footer.setVisibility(View.INVISIBLE);
				return;
			}
		};
	};
	
	private SpecialEngine mEngine;
	private ImageManager mImgManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userevaluationlist);
		
		mImgManager = new ImageManager(this);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mUsername = extras.getString("username");
		}
		
		initEngine();
		// This activity works on the engine's own list, not a copy. Clearing it drops any reviews
		// left from an earlier use, so they are not shown before the first page arrives.
		mEvaList = mEngine.mUserEvaList.evaluationList;
		mEvaList.clear();
		
		initControl();
		initData();
		
		// The second argument is 0 for the first load and for refresh, and 1 for the next page.
		mEngine.getUserEvaluationList(mUsername, 0, this, true);
	}
	
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("userevaluationlist", mHandler);
	}
	
	private void initControl() {
		initTitle();
		
		list_eva = (ListView) findViewById(R.id.list_eva);
		footer = getLayoutInflater().inflate(R.layout.list_rooterview, null);
		footer.setVisibility(View.INVISIBLE);
		// The footer is added as non-selectable and stays invisible except while a next page is
		// loading.
		list_eva.addFooterView(footer, null, false);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		btn_right.setText("刷新");
		String title = "TA的点评";
		// The own-reviews title is used only when the username matches the signed-in user.
		if((mUsername != null) && (mUsername.equals(UiUtils.getCurUserName(this)))) {
			title = "我的点评";
		}
		txt_title.setText(title);
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initPrompt() {
		view_prompt = findViewById(R.id.inc_prompt);
		txt_prompt = (TextView) view_prompt.findViewById(R.id.txt_prompt);
		txt_prompt.setText("暂无点评");
	}
	
	private void initData() {
		// initPrompt has to run here because the handler toggles view_prompt.
		initPrompt();
		mAdapter = new EvaluationAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mEvaList);
		list_eva.setAdapter(mAdapter);
		list_eva.setOnScrollListener(mScrollListener);
	    list_eva.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// There are no header views, so position indexes mEvaList directly.
				extras.putParcelable("evaluation", mEvaList.get(position));
				intent.putExtras(extras);
				intent.setClass(UserEvaluationListAct.this, EvaluationDetailAct.class);
				startActivity(intent);
			}
		});
	}
	
	// Loads the next page once the list end stays at the same position across two scroll-state changes
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so this holds when the footer row is the last visible
            // one.
            if (view.getLastVisiblePosition() == view.getCount()-1) {
            	if(mCurState == 2) {
            		return;
            	}
                View v = view.getChildAt(view.getChildCount()-1);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                Log.e("x"+location[0], "y"+location[1]);
                // The first state change at the end might see position 20 and y 600 against the
                // reset values 0 and 0; it records them and returns. If the next state change
                // still sees 20 and 600, the values match and the load starts. If only one of the
                // two values matches, neither branch runs and the record is reset.
                if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
                    getLastVisiblePosition = view.getLastVisiblePosition();
                    lastVisiblePositionY = y;
                    return;
                } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
                	// Setting the state to 2 blocks further requests until a handler message
                	// resets it.
                	if(mCurState == 0) {
                		mEngine.getUserEvaluationList(mUsername, 1, UserEvaluationListAct.this, false);
                		footer.setVisibility(View.VISIBLE);
                		mCurState = 2;
                	}
                } 
            }
            getLastVisiblePosition = 0;
            lastVisiblePositionY = 0;
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
	
	@Override
	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		} else if(v == btn_right) {
			// Refresh asks for the first page again without clearing the list or changing
			// mCurState.
			mEngine.getUserEvaluationList(mUsername, 0, this, true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.removeObserver("userevaluationlist");
		mImgManager.clearBitmap();
		mImgManager = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Bitmaps are released whenever the activity leaves the foreground; onDestroy also drops
		// the manager.
		mImgManager.clearBitmap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered again on every return to the foreground.
		mEngine.setObserver("userevaluationlist", mHandler);
	}
}
