/*
 * Lists recommended users, each with a name, a reason and a gallery of their evaluation albums,
 * for the current round or for past rounds. The list shown is one of two objects held by the
 * engine, picked by the type extra, and the screen reads it directly. Downloads fill that list,
 * and the handler, registered under "darenrec", rebuilds every row with updateContent. mCurState
 * is 0 when idle and 2 while a further page loads, so reaching the bottom asks for one page at a
 * time.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.SimpleSpecialAdapter;
import txke.control.OnTScrollListener;
import txke.control.TScrollView;
import txke.entity.Daren;
import txke.entity.DarenList;
import txke.entity.Special;
import txke.entity.SpecialList;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

//达人推荐
public class DarenRecAct extends Activity implements OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private LinearLayout lin_content;
	private TScrollView scrollview;
	private DarenList mDarenList;
	private int mCurState;
	private SpecialEngine mEngine;
	//页面类型,1-本期，2-往期
	private int mType;
	private final int TYPE_CUR = 1;
	private final int TYPE_PRIVOUS = 2;
	private ImageManager mImgManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daren_rec);
		mImgManager = new ImageManager(this);
		Bundle extras = getIntent().getExtras();
		mCurState = 0;
		mType = TYPE_CUR;
		if (extras != null) {
			// A bundle without "type" gives 0, which takes the same current-round branches as 1.
			mType = extras.getInt("type");
		}
		initEngine();
		if (mType == TYPE_PRIVOUS) {
			mDarenList = mEngine.mPreviousDarenList;
		} else {
			mDarenList = mEngine.mCurDarenList;
		}
		initControl();
		initData();
		// Only an empty list triggers a download of its stored page; a list filled on an earlier
		// visit is shown as it is.
		if (mDarenList.darenList.size() < 1) {
			mEngine.downDarenRec(this, mType, mDarenList.page, true);
		}
	}
	
	//初始化引擎
	private void initEngine() {
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		} 
		mEngine.setObserver("darenrec", mHandler);
	}
	
	private void initControl() {
		initTitle();
		lin_content = (LinearLayout)findViewById(R.id.lin_content);
		scrollview = (TScrollView)findViewById(R.id.scrollview);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		if (mType == TYPE_PRIVOUS) {
			btn_left.setText("返回");
			btn_right.setVisibility(View.INVISIBLE);
			txt_title.setText("往期推荐");
		} else {
			btn_left.setText("返回");
			btn_right.setText("往期推荐");
			txt_title.setText("达人推荐");
		}
		// Padding is in pixels, 5 on the left and right.
		btn_right.setPadding(5, 0, 5, 0);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initData() {
		//更新内容
		updateContent();
		//滚动到底部时加载更多
		scrollview.setOnTScrollListneer(new OnTScrollListener(){
			@Override
			public void onScroll() {
				
			}

			@Override
			public void onBottom() {
				// Loads only while idle and sets 2 first, so further bottom events wait for the
				// handler to reset it; it asks for the page after the stored one, e.g. page 3 when
				// page is 2.
				if (mCurState == 0) {
					if (mDarenList != null) {
						mCurState = 2;
						mEngine.downDarenRec(DarenRecAct.this, mType, mDarenList.page + 1, true);
					}
				}
			}
		});
	}
	
	//更新内容
	private void updateContent() {
		// Rows are rebuilt from scratch each time, so the whole list, not only the newest page, is
		// inflated again.
		lin_content.removeAllViews();
		if (mDarenList == null || mDarenList.darenList.size() < 1) {
			return;
		}
		for (int i = 0; i < mDarenList.darenList.size(); i++) {
			final Daren daren = mDarenList.darenList.get(i);
			getDarenView(daren);
		}
	}
	
	//更新某一推荐人
	private void getDarenView(final Daren daren) {
		if (daren == null) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.item_daren, null);
		LinearLayout lin_daren = (LinearLayout)view.findViewById(R.id.lin_daren);
		TextView txt_name = (TextView)view.findViewById(R.id.txt_name);
		TextView txt_reason = (TextView)view.findViewById(R.id.txt_reason);
		Gallery gallery_special = (Gallery)view.findViewById(R.id.gallery_special);
		//更新上内容
		String name = daren.getNickName();
		// A null or empty nickname falls back to the user name.
		if (name == null || name.length() < 1) {
			name = daren.getUserName();
		}
		txt_name.setText(name);
		String reason = daren.getRecReason();
		txt_reason.setText(reason);
		lin_daren.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String username =  daren.getUserName();
				String mCurUser = UiUtils.getCurUserName(DarenRecAct.this);
				Intent intent = new Intent();
				// The current account goes to the personal center with no extras; any other user
				// goes to the user center, the city under the key "hometown".
				if (username.equals(mCurUser)) {
					intent.setClass(DarenRecAct.this, PersonalCenterAct.class);
				} else {
					Bundle extras = new Bundle();
					extras.putString("username", username);
					extras.putString("nickname", daren.getNickName());
					extras.putString("avatar", daren.getAvatar());
					extras.putString("hometown", daren.getCity());
					intent.putExtras(extras);
					intent.setClass(DarenRecAct.this, UserCenterAct.class);
				}
				startActivity(intent);
			}
		});
		//设置最前那个下面的评测专辑
		ArrayList<Special> specialList = null;
		final SpecialList list = daren.getSpecialList();
		if (list == null) {
			specialList = null;
		} else {
			specialList = list.specialList;
		}
		// The gallery gets an adapter only when the user has at least one album.
		if (specialList != null && specialList.size() > 0) {
			SimpleSpecialAdapter adapter = new SimpleSpecialAdapter(this);
			adapter.setImgManager(mImgManager);
			adapter.setList(specialList);
			gallery_special.setAdapter(adapter);
			if (specialList.size() > 1) {
				// With two or more albums the gallery starts on the second one.
				gallery_special.setSelection(1);
			}
			gallery_special.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					//进入专辑详情
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The detail screen gets the tapped index and the whole album list, with
					// needsave set to true.
					bundle.putInt("special_index", arg2);
					bundle.putParcelableArrayList("list", list.specialList);
					bundle.putBoolean("needsave", true);
					intent.putExtras(bundle);
					intent.setClass(DarenRecAct.this, SpecialDetailAct.class);
					startActivity(intent);
				}
			});
		}
		
		//将这个视图加进去
		lin_content.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			//往期推荐
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			// Opens another instance of this screen in past-rounds mode, where the right button is
			// invisible and so takes no clicks.
			extras.putInt("type", TYPE_PRIVOUS);
			intent.putExtras(extras);
			intent.setClass(this, DarenRecAct.class);
			startActivity(intent);
		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_GETEXPERTCURREC) {
				// Both round types end the same way: idle again and a full redraw.
				mCurState = 0;
				updateContent();
			} else if (taskId == SpecialEngine.MSG_GETEXPERTPREVIOUS) {
				mCurState = 0;
				updateContent();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgManager.clearBitmap();
		// Unregisters the handler so the engine stops posting to this finished screen.
		mEngine.removeObserver("darenrec", mHandler);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first display the rows are built twice.
		super.onResume();
		// The past-rounds screen shares the key, so this screen takes it back on its return.
		mEngine.setObserver("darenrec", mHandler);
		// onPause stopped the image loads: the rows are built again so each asks for its pictures.
		updateContent();
	}
}
