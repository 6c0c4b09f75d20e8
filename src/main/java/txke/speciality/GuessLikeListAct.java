/*
 * Shows one of two special lists held by SpecialEngine in a gallery, picked by the "tag" extra
 * ("guesslike" or "evaother"). Scrolling to the bottom shows a footer and asks the engine for the
 * next page. The engine answers through the handler registered under "guesslikespecial", which
 * hides the footer and binds the gallery again. mSpecialList keeps the reference read in onCreate,
 * and each rebind passes that same reference. Tapping an item opens SpecialDetailAct with the
 * whole list and the tapped index.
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
import android.widget.TextView;

import java.util.ArrayList;

import txke.control.GalleryView;
import txke.control.OnTScrollListener;
import txke.control.TScrollView;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;

/***
 * “猜你喜欢”和“TA点评的其他食品”列表
 *
 */
public class GuessLikeListAct extends Activity implements View.OnClickListener{
	/**
	 * Extra key for the special id; that id is passed as an argument to both page requests.
	 */
	public static final String SPECIAL_ID = "special_id";
	private TextView txt_title;
	private Button btn_left,btn_right;
	private GalleryView gallery_special;
	private TScrollView scrollview;
	private View rooterView;
	/** 请求哪一个列表 */
	private int mListType = 0;
	
	/**
	 * 0 means idle and 2 means a page request is pending; onBottom ignores further calls while it
	 * is 2, and the handler sets it back to 0.
	 */
	private int mCurState = 0;
	private ImageManager mImgManager;
	private SpecialEngine mEngine;
	private ArrayList<Special> mSpecialList;

	/** 食品TA点评其他食品时候
	 *  需要接口的参数有用户名和食品编号
	 * */
	private String mUserName;
	private String mSpecialId;
	private String mTag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guesslikelist);
		mImgManager = new ImageManager(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mSpecialId = bundle.getString(SPECIAL_ID);
			mTag = bundle.getString("tag");
		}
		
		// Must run before the lists are read below, because they come from mEngine.
		initEngine();
		// Any other or missing tag leaves mListType at 0 and mSpecialList null, so the gallery
		// gets null and onBottom requests nothing.
		if(mTag != null && mTag.equals("guesslike")){
			mListType = 1;
			mSpecialList = mEngine.mGuessLikeList.specialList;
		}else if(mTag != null && mTag.equals("evaother")){
			mListType = 2;
			// bundle cannot be null here, because mTag is only set when bundle is not null.
			mUserName = bundle.getString("username");
			mSpecialList = mEngine.mEvaOtherSpecial.specialList;
		}
		// mListType must already be set at this point, since initTitle chooses the title from it.
		initControl();
		initData();
	}
	
	private void initControl(){
		initTitle();
		gallery_special = (GalleryView)findViewById(R.id.gallery_special);
		scrollview = (TScrollView)findViewById(R.id.scrollview);
		rooterView = findViewById(R.id.inc_rooter);
		rooterView.setVisibility(View.GONE);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		String title = "用户购买列表";
		if(mListType == 2){
			title = "TA点评的其他食品";
		}
		txt_title.setText(title);
		btn_left.setOnClickListener(this);
	}
	
	private void initData(){
		gallery_special.setImgManager(mImgManager);
		gallery_special.setList(mSpecialList);
		gallery_special.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("special_index", arg2);
				// Sends the full list and the tapped position rather than a single item.
				bundle.putParcelableArrayList("list", mSpecialList);
				bundle.putBoolean("needsave", true);
				intent.putExtras(bundle);
				intent.setClass(GuessLikeListAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});
		scrollview.setOnTScrollListneer(new OnTScrollListener(){
			public void onBottom() {
				if(mCurState != 2){
					mCurState = 2;
					rooterView.setVisibility(View.VISIBLE);
					if(mListType == 1){
						// Asks for the page after the last one loaded; for example, a stored page
						// of 1 requests page 2.
						int page = mEngine.mGuessLikeList.page;
						mEngine.downGuessLikeSpecial(mSpecialId,page+1, false);
					}else if(mListType == 2){
						int page = mEngine.mEvaOtherSpecial.page;
						mEngine.getOtherEvaSpecial(mUserName, mSpecialId, page + 1);
					}
				}
			}
			public void onScroll() {
				
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// engine task ids after which the list is refreshed
			switch(msg.what){
				// Both replies take the same path: the pending state is cleared, the footer is
				// hidden and the gallery is bound again with the same list.
				case SpecialEngine.MSG_GUESSLIKE:
				case SpecialEngine.MSG_GETOTEREVASPECIAL:{
					mCurState = 0;
					rooterView.setVisibility(View.GONE);
					gallery_special.setList(mSpecialList);
					break;
				}
			}
		}
	};
	
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		// Falls back to a new engine when the application holds none; that engine is not stored
		// back on the application.
		if(mEngine == null){
			mEngine = new SpecialEngine(this);
		}
		// onDestroy removes the observer under this same key.
		mEngine.setObserver("guesslikespecial", mHandler);
	}
	@Override
	public void onClick(View v) {
		if(v == btn_left){
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgManager.clearBitmap();
		mEngine.removeObserver("guesslikespecial");
	}
	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the image loads: the cells are built again so each asks for its picture.
		gallery_special.setList(null);
		gallery_special.setList(mSpecialList);
	}
}
