/*
 * Shows a paged list of discount items taken from a SpecialEngine, with keyword search in a
 * full-screen popup. onCreate copies the engine's cached list into mList, binds it to the adapter
 * and requests page 1. The engine answers through mHandler, which refills mList from either its
 * search list or its main list, chosen by the static SpecialEngine.isSpecialSearch flag. page and
 * searchPage hold the next page to fetch for browsing and for searching. mCurState gates loading:
 * 0 lets the scroll listener request more, while 2 blocks it during a load or after a short page.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import txke.adapter.HistoryAdapter;
import txke.adapter.SpecialDiscountAdapter;
import txke.entity.SpecialDiscount;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

/**
 * 促销街
 */
public class SpecialDiscountAct extends Activity implements
		android.view.View.OnClickListener {
	/** 标题 */
	private Button btn_left, btn_right;
	private TextView txt_title;
	/** 搜索输入框 */
	private EditText edt_search, edt_pop_search;
	/** 搜索，清空，弹出的搜索，返回 */
	private ImageButton imgbtn_search, imgbtn_clear, imgBtn_pop_search;
	private Button btn_pop_left;
	/** 弹出搜索一级页面 */
	private PopupWindow popupWindow;
	/** 历史搜索 */
	private ListView list_result;
	private ListView listview_discount;
	/** 适配器 */
	private SpecialDiscountAdapter adapter;
	private HistoryAdapter historyAdapter;
	/** 管理器 */
	private ImageManager imageManager;
	/** 尾部 */
	private View footer;
	/** 特价街列表, 历史搜索队列 */
	private List<SpecialDiscount> mList;
	/**
	 * Reloaded from the engine each time the popup opens; clicks on history rows read keywords
	 * from it by position.
	 */
	private ArrayList<String> historyList;
	/** 算法 */
	private SpecialEngine mEngine;

	/** 页数 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0, page = 1,
			searchPage = 1, mCurState;
	/** 输入的搜索关键字 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_discount);
		adapter = new SpecialDiscountAdapter(this);
		imageManager = new ImageManager(this);
		mList = new ArrayList<SpecialDiscount>();
		initEngine();
		initControl();
		// Shows whatever list the engine already holds until the first download answers through
		// mHandler.
		mList.addAll(mEngine.mSpecialDiscountList);
		initData();
		// page is 1 and keyword is empty here, so this is a plain browse request; first loads pass
		// true as the last argument, scroll loads pass false.
		mEngine.downSpecialDiscount(this, page, keyword, true);
	}

	/** 初始化算法 */
	private void initEngine() {
		// Reuses the engine held by the application object when there is one, so
		// mSpecialDiscountList may already hold data; otherwise a new engine is created.
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		// Results arrive as messages on mHandler under this key; onDestroy removes the same key.
		mEngine.setObserver("specialdiscount", mHandler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == edt_search) {
			initPopupWindow();
			initPopUpData();
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		} else if (v == imgbtn_search) {
			initPopupWindow();
			initPopUpData();
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			InputMethodManager im = (InputMethodManager) edt_pop_search
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard so the popup's field can be typed into at once.
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (v == btn_pop_left) {
			InputMethodManager im = (InputMethodManager) edt_pop_search
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(edt_pop_search.getWindowToken(), 0);
			popupWindow.dismiss();
		} else if (v == imgBtn_pop_search) {
			keyword = edt_pop_search.getText().toString();
			// getText().toString() is never null, so this rejects only an empty keyword; a single
			// space still passes.
			if (keyword != null && keyword.length() >= 1) {
				// History entries are saved with a trailing colon, for example "shoes" is stored
				// as "shoes:".
				String history = keyword + ":";
				if (mEngine != null) {
					mEngine.setSearchHisttory(history);
				}
				// A new search always starts from page 1; the handler then advances searchPage
				// when a full page comes back.
				searchPage = 1;
				edt_search.setText(keyword);
				mEngine.downSpecialDiscount(this, searchPage, keyword, true);
				InputMethodManager im = (InputMethodManager) edt_pop_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(edt_pop_search.getWindowToken(), 0);
				popupWindow.dismiss();
			} else {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
		} else if (v == imgbtn_clear) {
			// Restores the browse list from the engine's cache without a request, and mCurState 0
			// lets scrolling load again; page keeps its current value.
			keyword = "";
			searchPage = 1;
			mCurState = 0;
			edt_search.setText(keyword);
			mList.clear();
			mList.addAll(mEngine.mSpecialDiscountList);
			adapter.notifyDataSetChanged();
		}
	}

	private void initControl() {
		initTitle();
		edt_search = (EditText) findViewById(R.id.edt_search);
		imgbtn_search = (ImageButton) findViewById(R.id.imgbtn_search);
		listview_discount = (ListView) findViewById(R.id.listview_discount);
		imgbtn_clear = (ImageButton) findViewById(R.id.imgbtn_clear);

		imgbtn_search.setOnClickListener(this);
		edt_search.setOnClickListener(this);
		imgbtn_clear.setOnClickListener(this);
		// The footer is a loading indicator, hidden until a next-page request starts, and added as
		// not selectable so list positions match mList indices.
		footer = getLayoutInflater().inflate(R.layout.list_rooterview, null);
		footer.setVisibility(View.INVISIBLE);
		listview_discount.addFooterView(footer, null, false);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		txt_title.setText("促销街");
		btn_right.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(this);
	}

	private void initData() {
		adapter.setmList(mList);
		adapter.setImgManager(imageManager);
		listview_discount.setAdapter(adapter);
		listview_discount.setOnScrollListener(mScrollListener);
		listview_discount.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes mList directly because the footer cannot be clicked.
				SpecialDiscount special = mList.get(arg2);
				String url = special.click_url;
				// click_url is passed through UiUtils.addTaobaoTTID and the result is handed to
				// WebViewAct under the key "url".
				url = UiUtils.addTaobaoTTID(url, SpecialDiscountAct.this);
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("url", url);
				intent.putExtras(extras);
				intent.setClass(SpecialDiscountAct.this, WebViewAct.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Each call builds a new PopupWindow and rebinds btn_pop_left, edt_pop_search,
	 * imgBtn_pop_search and list_result to it, so onClick compares against the latest popup's
	 * views.
	 */
	private void initPopupWindow() {
		LayoutInflater.from(this);
		View popupView = getLayoutInflater().inflate(R.layout.pop_bransearch,
				null);
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by the back key or
		// a touch outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View view = popupView.findViewById(R.id.inc_title);
		btn_pop_left = (Button) view.findViewById(R.id.btn_left);
		Button btn_pop_right = (Button) view.findViewById(R.id.btn_right);
		TextView txt_pop_title = (TextView) view.findViewById(R.id.txt_title);
		btn_pop_left.setText("返回");
		btn_pop_right.setVisibility(View.INVISIBLE);
		txt_pop_title.setText("搜索");
		btn_pop_left.setOnClickListener(this);
		edt_pop_search = (EditText) popupView.findViewById(R.id.edt_pop_search);
		imgBtn_pop_search = (ImageButton) popupView
				.findViewById(R.id.imgbtn_pop_search);
		list_result = (ListView) popupView.findViewById(R.id.list_result);
		imgBtn_pop_search.setOnClickListener(this);
	}

	private void initPopUpData() {
		// Fetched again on every open so entries saved by earlier searches appear.
		historyList = mEngine.getSearchHistory();
		historyAdapter = new HistoryAdapter(this);
		historyAdapter.setStrList(historyList);
		list_result.setAdapter(historyAdapter);
		list_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The stored history string is used unchanged as the keyword and shown in the main
				// search box.
				keyword = historyList.get(arg2);
				edt_search.setText(keyword);
				searchPage = 1;
				mEngine.downSpecialDiscount(SpecialDiscountAct.this,
						searchPage, keyword, true);
				InputMethodManager im = (InputMethodManager) edt_pop_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(edt_pop_search.getWindowToken(), 0);
				popupWindow.dismiss();
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mList is cleared and refilled from the engine's list rather than appended to, and
			// its full size is compared below against all pages requested so far.
			if (msg.what == SpecialEngine.MSG_SPECIALDISCOUNT) {
				mList.clear();
				mCurState = 0;
				footer.setVisibility(View.INVISIBLE);
				if (SpecialEngine.isSpecialSearch) {
					mList.addAll(mEngine.mDiscountSearchList);
					adapter.notifyDataSetChanged();
					// Fewer items than searchPage full pages means the last page was short, so
					// mCurState 2 stops paging; with ONEPAGE 10 and searchPage 2, 17 items stop
					// paging while 20 move searchPage to 3.
					if (mList.size() < searchPage * SpecialEngine.ONEPAGE) {
						mCurState = 2;
					} else {
						searchPage++;
					}
				} else {
					// Browse results use page and the main list in the same way.
					mList.addAll(mEngine.mSpecialDiscountList);
					if (mList.size() < page * SpecialEngine.ONEPAGE) {
						mCurState = 2;
					} else {
						page++;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The next page loads only after two scroll stops in a row end at the footer with the same
	 * last position and the same screen y. Example: a stop at position 20, y 800 is recorded, and
	 * the next stop at 20, 800 starts the download. mCurState 2 blocks further loads until message
	 * 2054 or the clear icon sets it back to 0.
	 */
	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a scroll stop that leaves the last adapter row, the footer, visible can lead to
			// a load.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (mCurState == 2) {
					return;
				}
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 在窗口的绝对坐标系中的坐标是
				int y = location[1];
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y && mCurState == 0) {
					int nextPage;
					// A non-empty keyword means search mode, so the search page counter is
					// requested.
					if (keyword != null && keyword.length() > 0) {
						nextPage = searchPage;
					} else {
						nextPage = page;
					}
					mEngine.downSpecialDiscount(SpecialDiscountAct.this,
							nextPage, keyword, false);
					footer.setVisibility(View.VISIBLE);
					// Blocks repeat requests until mHandler sets mCurState back to 0.
					mCurState = 2;
				}
			}
			// Any stop that did not record a position clears the record, so the two matching stops
			// must come one after the other.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Frees the image manager's bitmaps on pause as well as on destroy.
		imageManager.clearBitmap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageManager.clearBitmap();
		// Stops the engine posting results to this activity's handler once it is gone.
		mEngine.removeObserver("specialdiscount");
	}
}
