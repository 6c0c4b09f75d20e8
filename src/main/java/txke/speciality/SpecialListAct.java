/*
 * Shows a paged gallery of specials that the shared engine downloads from a URL. onCreate reads
 * title, url and the location flag, resets the engine's search list, takes its specialList for the
 * gallery and asks for page 1. Reaching the bottom of the scroll view asks for the next page, one
 * request at a time, guarded by mCurState. Each MSG_SEARCHSPECIAL reply toggles the empty prompt,
 * refreshes the gallery and re-arms paging. For local specials the right button opens a sort
 * picker whose typeId rebuilds the URL and starts again from page 1.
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
import txke.control.MBottomBar;
import txke.control.OnTScrollListener;
import txke.control.TScrollView;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.resource.SResources;

/**
 * 单纯展示特色列表
 * 
 */
public class SpecialListAct extends Activity implements View.OnClickListener {
	private TextView txt_title, txt_prompt;
	private Button btn_left, btn_right;
	private GalleryView gallery_special;
	private TScrollView scrollview;

	private ImageManager mImgManager;
	private SpecialEngine mEngine;
	private ArrayList<Special> mSpecialList;
	/**
	 * 0 while idle, 2 while a next page is loading; set in onBottom and reset by each result
	 * message.
	 */
	private int mCurState = 0;
	private String mUrl, mTitle;
	/**
	 * False when the extra is absent; only local lists show and handle the filter button.
	 */
	private boolean mIsLocation; // 是否是当地特色

	private View view_prompt, headerView, rooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speicallist);
		Bundle bundle = getIntent().getExtras();
		mIsLocation = false;
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mUrl = bundle.getString("url");
			mIsLocation = bundle.getBoolean("location");
		}
		initEngine();
		// Reset runs before the list is taken, so mSpecialList refers to whatever list the search
		// list holds afterwards.
		mEngine.mSearchList.reset();
		mSpecialList = mEngine.mSearchList.specialList;
		mImgManager = new ImageManager(this);
		initControl();
		initData();
		mEngine.downSpecialFromUrl(mUrl, 1, SpecialListAct.this, true);
	}

	/**
	 * 初始化平台引擎
	 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("speciallist", mHandler);
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		mb.setVisibility(View.GONE);
		gallery_special = (GalleryView) findViewById(R.id.gallery_special);
		scrollview = (TScrollView) findViewById(R.id.scrollview);
		headerView = findViewById(R.id.inc_header);
		headerView.setVisibility(View.GONE);
		rooterView = findViewById(R.id.inc_rooter);
		// The footer becomes visible only while a next page is loading.
		rooterView.setVisibility(View.INVISIBLE);
		initPrompt();
	}

	private void initPrompt() {
		view_prompt = findViewById(R.id.inc_prompt);
		view_prompt.setVisibility(View.GONE);
		txt_prompt = (TextView) view_prompt.findViewById(R.id.txt_prompt);
		txt_prompt.setText("暂无信息");
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_title);
		btn_left = (Button) v.findViewById(R.id.btn_left);
		btn_right = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		// In the else branch the right button is hidden but still has a listener; onClick ignores
		// it unless mIsLocation is set.
		if (mIsLocation) {
			btn_left.setText("返回");
			btn_right.setText("筛选");
			txt_title.setText(mTitle);
		} else {
			btn_left.setText("返回");
			btn_right.setVisibility(View.INVISIBLE);
			txt_title.setText(mTitle);
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		gallery_special.setImgManager(mImgManager);
		gallery_special.setList(mSpecialList);
		gallery_special
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TxkeApplication app = (TxkeApplication) getApplication();
						// Stores this engine in the application so screens that read it from there
						// get the same loaded data.
						app.setSpecialEngine(mEngine);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("special_index", position);
						bundle.putBoolean("needsave", true);
						bundle.putParcelableArrayList("list", mSpecialList);
						intent.putExtras(bundle);
						intent.setClass(SpecialListAct.this,
								SpecialDetailAct.class);
						startActivity(intent);
					}
				});
		scrollview.setOnTScrollListneer(new OnTScrollListener() {

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// Repeated bottom events during a load start no second request: with page 3 shown,
				// the first event asks for 4 and later ones are skipped until the reply.
				if (mCurState != 2) {
					// 滚到最底部，获取新数据
					mCurState = 2;
					rooterView.setVisibility(View.VISIBLE);
					int page = mEngine.mSearchList.page;
					mEngine.downSpecialFromUrl(mUrl, page + 1,
							SpecialListAct.this, false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			if (mIsLocation) {
				Intent intent = new Intent();
				intent.setClass(this, SpecialSortListAct.class);
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches the filter launch in onClick; cancelled results are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String typeId = "";
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				typeId = bundle.getString("typeId");
			}
			// A missing or empty typeId keeps the current URL and list.
			if (typeId != null && typeId.length() > 0) {
				// 本地特色
				mUrl = SResources.HOST_NAME
						+ "/special/special/getSpecialsBySort.html";
				// For typeId "7" this gives ".../getSpecialsBySort.html?area=-1&type=7".
				mUrl += "?area=-1&type=" + typeId;
				// The reset starts the list and page count over, so the new type is not appended
				// to the old results.
				mEngine.mSearchList.reset();
				mEngine.downSpecialFromUrl(mUrl, 1, SpecialListAct.this, true);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int command = msg.what;
			if (command == SpecialEngine.MSG_SEARCHSPECIAL) {
				// Checked on every reply, including later pages, so the prompt shows only when no
				// specials are loaded.
				if (mSpecialList.size() < 1) {
					view_prompt.setVisibility(View.VISIBLE);
					scrollview.setVisibility(View.GONE);
				} else {
					view_prompt.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
				}
				mCurState = 0;
				gallery_special.setList(mSpecialList);
				rooterView.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the image loads: the cells are built again so each asks for its picture.
		gallery_special.setList(null);
		gallery_special.setList(mSpecialList);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroy releases the images again, since onPause is not always followed by a resume.
		mImgManager.clearBitmap();
		mEngine.removeObserver("speciallist");
	}
}
