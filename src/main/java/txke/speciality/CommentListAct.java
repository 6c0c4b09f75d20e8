/*
 * Shows the comments of one evaluation in a list and lets the user refresh it, load further pages,
 * reply to a comment or open its author's profile. mCommentList is the engine's own list object,
 * so the engine fills it. The handler, registered under "commentlistact", only redraws after each
 * MSG_GETCOMMENTNEW or MSG_GETCOMMENTNEXT message. mCurState gates requests: a header click starts
 * a refresh and reaching the bottom starts a next-page load only while it is 0, and each of those
 * messages sets it back to 0. New comments and replies are written in CommentPublishAct.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.CommentAdapter;
import txke.entity.Comment;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class CommentListAct extends Activity implements OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private Button btn_replay;
	private Button btn_usercenter;
	private Button btn_cancel;
	private ListView list_comment;
	//下拉加载
	private View header;
	/**
	 * Loading row under the list, visible only while a next-page load is running.
	 */
	private View footer;
	/**
	 * Bottom popup offering reply, user profile and cancel for the comment at mIndex.
	 */
	private PopupWindow mPopWindow;
	//列表中点击评论索引
	private int mIndex;
	private CommentAdapter mAdapter;
	private ArrayList<Comment> mCommentList;
	private SpecialEngine mEngine;
	private ImageManager mImgManager;
	//控件状态，正常--0，刷新中--1，加载中--2
	private int mCurState;
	//评测id
	private String mEvaluationId;
	//列表的其他一些属性
	private int getLastVisiblePosition = 0;//滚动ListView，最后一次停在屏幕的选项下标  
    private int lastVisiblePositionY = 0;//滚动ListView，最后一次停在屏幕的选项显示区域高度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取传递数据
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.commentlist);
		if (extras != null) {
			mEvaluationId = extras.getString("evaluationId");
		}
		mImgManager = new ImageManager(this);
		// The engine must exist before its comment list is read on the next line.
		initEngine();
		// Same list object as the engine's, not a copy, so anything the engine puts in it shows
		// once the adapter is told with notifyDataSetChanged.
		mCommentList = mEngine.mCommentList;
		initControl();
		initPopWindow();
		initData();
	}
	
	private void initControl() {
		initTitle();
		list_comment = (ListView)findViewById(R.id.list_comment);
		LayoutInflater factory = LayoutInflater.from(this);
		header = factory.inflate(R.layout.list_headerview, null);
		footer = factory.inflate(R.layout.list_rooterview, null);
		list_comment.addHeaderView(header);
		// The footer is added with no data and as not selectable, so tapping it opens no popup; it
		// still counts in the ListView's getCount, which the scroll listener compares against.
		list_comment.addFooterView(footer, null, false);
		footer.setVisibility(View.GONE);
		// The header is a list row and also a click target; a click on it reaches onClick and may
		// start a refresh.
		header.setOnClickListener(this);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("评论");
		txt_title.setText("评论列表");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initPopWindow() {
		View view = getLayoutInflater().inflate(R.layout.pop_comment, null);
		mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Being focusable and having a background drawable lets the back key or a touch outside
		// dismiss the popup.
		mPopWindow.setFocusable(true);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		
		btn_replay = (Button)view.findViewById(R.id.btn_reply);
		btn_usercenter = (Button)view.findViewById(R.id.btn_usercenter);
		btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		btn_replay.setOnClickListener(this);
		btn_usercenter.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	//初始化引擎
	private void initEngine() {
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		// Falls back to a screen-local engine when the application holds none; that engine is not
		// stored back in the application.
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		} 
		// Engine results reach mHandler under this key until onDestroy removes it.
		mEngine.setObserver("commentlistact", mHandler);
	}
	
	private void initData() {
		mAdapter = new CommentAdapter(this);
		mAdapter.setList(mCommentList);
		mAdapter.setImgManager(mImgManager);
		list_comment.setAdapter(mAdapter);
		list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id is kept rather than arg2, because ListView positions count the header
				// as row 0, while the id comes from the wrapped adapter's own numbering.
				mIndex = (int)arg3;
				mPopWindow.showAtLocation(list_comment, Gravity.BOTTOM, 0, 0);
			}
		});
		list_comment.setOnScrollListener(mScrollListener);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("evaluationId", mEvaluationId);
			intent.putExtras(extras);
			intent.setClass(this, CommentPublishAct.class);
			startActivity(intent);
		} else if (v == btn_replay) {
			Log.e("comment", "点击" + mIndex);
			// Clamps an index past the end to the last comment, e.g. with 3 comments mIndex 5
			// becomes 2.
			if (mIndex >= mCommentList.size()) {
				mIndex = mCommentList.size() - 1;
			}
			//回复当前评论
			Comment tComment = mCommentList.get(mIndex);
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			// A reply carries the target comment's user name and id besides the evaluation id.
			extras.putString("evaluationId", mEvaluationId);
			extras.putString("commentuser", tComment.getUserName());
			extras.putString("commentid", tComment.getId());
			intent.setClass(this, CommentPublishAct.class);
			intent.putExtras(extras);
			startActivity(intent);
			mPopWindow.dismiss();
		} else if (v == btn_usercenter) {
			//查看用户信息
			if (mCommentList != null && mCommentList.size() > mIndex) {
				Comment comment = mCommentList.get(mIndex);
				User user = new User();
				user.setUsername(comment.getUserName());
				user.setNickname(comment.getNickName());
				user.setAvatar(comment.getAvatar());
				user.setCity(comment.getCity());
				gotoUserCenter(user);
			}
		} else if (v == btn_cancel) {
			mPopWindow.dismiss();
		} else if (v == header) {
			//刷新最新评论
			if (mCurState == 0) {
				changeHeaderState(1);
			}
		}
	}
	
	//进入用户详情
	private void gotoUserCenter(User user) {
		if (user != null) {
			//若用户帐号等于当前用户，转到个人中心
			String username = user.getUsername();
			String mCurUser = UiUtils.getCurUserName(this);
			Intent intent = new Intent();
			// The current account goes to the personal center with no extras; any other user goes
			// to the user center with name, nickname, avatar and city, the city under the key
			// "hometown".
			if (username.equals(mCurUser)) {
				intent.setClass(this, PersonalCenterAct.class);
			} else {
				Bundle extras = new Bundle();
				extras.putString("username", user.getUsername());
				extras.putString("nickname", user.getNickname());
				extras.putString("avatar", user.getAvatar());
				extras.putString("hometown", user.getCity());
				intent.putExtras(extras);
				intent.setClass(this, UserCenterAct.class);
			}
			startActivity(intent);
		}
	}
	
	//修改header的状态, 0-正常状态，1-等待加载中
	private void changeHeaderState(int state) {
		// State 1 shows progress and sends the request for page 0; the handler later calls this
		// with 0, which restores the "click to refresh" text and stamps the current time.
		mCurState = state;
		ProgressBar headerProgress = (ProgressBar)header.findViewById(R.id.header_progress);
		TextView headerRefresh = (TextView)header.findViewById(R.id.header_refresh);
		TextView headerUpdate = (TextView)header.findViewById(R.id.header_updated);
		if (state == 1) {
			//显示刷新进度
			headerProgress.setVisibility(View.VISIBLE);
			headerRefresh.setVisibility(View.VISIBLE);
			headerUpdate.setVisibility(View.INVISIBLE);
			headerRefresh.setText("正在载入...");
			mEngine.getCommentList(mEvaluationId, 0, this, false);
		} else {
			headerProgress.setVisibility(View.INVISIBLE);
			headerRefresh.setVisibility(View.VISIBLE);
			headerUpdate.setVisibility(View.VISIBLE);
			headerRefresh.setText("点击刷新");
			String refreshTime = "刷新时间：" + UiUtils.getCurTime();
			headerUpdate.setText(refreshTime);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image memory is freed on each pause as well; on destroy the observer is also removed so
		// the engine stops posting to this screen.
		mImgManager.clearBitmap();
		mEngine.removeObserver("commentlistact");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_GETCOMMENTNEW) {
				//获取评论列表成功后的回调
				changeHeaderState(0);
				footer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				if (mCommentList.size() < 1) {
					Toast.makeText(CommentListAct.this, "暂无评论", Toast.LENGTH_SHORT).show();
				}
			}  else if (taskId == SpecialEngine.MSG_GETCOMMENTNEXT) {
				footer.setVisibility(View.GONE);
				// A next-page result resets the state directly, since the header was not changed
				// for it.
				mCurState = 0;
				mAdapter.notifyDataSetChanged();
				if (mCommentList.size() < 1) {
					Toast.makeText(CommentListAct.this, "暂无评论", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when the last visible row is the list's last row, header and footer
			// included.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				View v = view.getChildAt(view.getChildCount() - 1);  
	            int[] location = new int[2];  
	            v.getLocationOnScreen(location);//获取在当前屏幕内的绝对坐标  
	            int y =location[1];
	            Log.e("x"+location[0], "y"+location[1]);
	            // The first scroll-state change at the bottom only records the last row's position
	            // and screen Y and returns, skipping the reset below; a later change that finds
	            // both unchanged, e.g. position 12 at y 800 twice, starts a load if the state is
	            // 0.
	            if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
	            	getLastVisiblePosition = view.getLastVisiblePosition(); 
	                lastVisiblePositionY = y;
	                return;
	            } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y && mCurState == 0){   
	            	// Page argument 1 asks for the next page; the footer shows and state 2 blocks
	            	// further requests until MSG_GETCOMMENTNEXT arrives.
	            	mEngine.getCommentList(mEvaluationId, 1, CommentListAct.this, false);
	            	footer.setVisibility(View.VISIBLE);
	            	mCurState = 2;
	            }  
			}
			// Every other path clears the stored position and Y, so the two matching changes must
			// come back to back.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
		
	};
}
