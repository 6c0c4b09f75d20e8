/*
 * Shows brands grouped by category in a scrolling column, with floating top and bottom bars naming
 * the category near each edge. It also offers a side-image toggle for every grid and a full-screen
 * popup for keyword search. onCreate binds mSortList to the engine's mBrandList, then either calls
 * downBrandList or builds the sections at once. mHandler runs updateContent on MSG_GETBRANDLIST
 * and gathers search hits on MSG_SEARCHBRAND. getSortView appends one section per non-empty
 * category to lin_content and records it in mViewList and mAdapterList, which adapterTip and the
 * mode toggle then walk. Tapping a brand opens SpecialListAct with that brand's page URL.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.BrandAdapter;
import txke.adapter.BrandSimpleAdapter;
import txke.control.MyGridView;
import txke.control.OnTScrollListener;
import txke.control.TScrollView;
import txke.entity.Brand;
import txke.entity.BrandSort;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.resource.SResources;

public class BrandListAct extends Activity implements View.OnClickListener {

	/*主要控件*/	
	private TScrollView scrollview;
	private EditText edt_search;
	private ImageButton imgbtn_search;
	private LinearLayout lin_content;
	private LinearLayout lin_tip;
	private LinearLayout inc_top;
	private LinearLayout inc_bottom;
	
	/*数据*/
	private ArrayList<BrandSort> mSortList;
	/**
	 * Section views in the order they were appended to lin_content. adapterTip compares their
	 * getTop values against the scroll offset.
	 */
	private ArrayList<View> mViewList;
	/**
	 * Adapters of the same sections, kept so the mode toggle can reach every grid.
	 */
	private ArrayList<BrandAdapter>mAdapterList;
	private SpecialEngine mEngine;
	/*图片管理*/
	private ImageManager mImgManager;
	/**
	 * Side-image flag pushed into every grid adapter. It starts false, matching the list-mode
	 * background that initTitle gives btn_right.
	 */
	private boolean mIsSideImage;	
	
	/*标题*/
	private Button btn_right;
	private Button btn_left;
	private TextView txt_title;
	
	
	/*PopUpWindow*/
	private PopupWindow popupWindow;
	/**
	 * Brands from all search result groups, flattened. The popup adapter is bound to this same
	 * list object, so the list is refilled in place rather than replaced.
	 */
	private ArrayList<Brand> mSearchList;
	private Button btn_pop_left;
	private EditText edt_pop_search;
	private ImageButton imgBtn_pop_search;	
	private ListView list_result;
	
	private BrandSimpleAdapter mSearchAdapter;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			int what = msg.what;
			if(what == SpecialEngine.MSG_GETBRANDLIST){
				updateContent();
			}else if(what == SpecialEngine.MSG_SEARCHBRAND){
				// Cleared and refilled in place because initPopUpData gave mSearchAdapter this
				// very list. Null groups and groups without brands add nothing.
				mSearchList.clear();
				if(mEngine.mSearchBrandList.size()>0){
					ArrayList<BrandSort>tempList = mEngine.mSearchBrandList;
					for(int i = 0;i<tempList.size();i++){
						BrandSort temp = tempList.get(i);
						if((temp!=null) && (temp.brandList.size()>0)){
							mSearchList.addAll(temp.brandList);
						}
					}
				}
				// An empty result still reaches notifyDataSetChanged below, so earlier hits vanish
				// from the popup list.
				if(mSearchList.size()<=0){
					Toast.makeText(BrandListAct.this, "没有找到您要的结果", Toast.LENGTH_SHORT).show();
				}
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandlist);		
		this.mSearchList = new ArrayList<Brand>();
		mViewList = new ArrayList<View>();
		mAdapterList = new ArrayList<BrandAdapter>();
		mImgManager = new ImageManager(this);
		mIsSideImage = false;
		initEngine();
		// Alias of the engine's list. When it is already filled, sections are built at once. When
		// it is empty, downBrandList is called and the MSG_GETBRANDLIST branch later runs
		// updateContent.
		mSortList = mEngine.mBrandList;
		initControl();
		initData();
		if(mSortList.size()<1){
			mEngine.downBrandList(this);
		}else{
			updateContent();
		}
		
	}
	
	
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)this.getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine==null)mEngine = new SpecialEngine(this);
		// Registered under "brandlist" before any download is requested, and removed under the
		// same key in onDestroy.
		mEngine.setObserver("brandlist", mHandler);
	}
	
	
	private void initControl(){
		this.initTitle();	
		scrollview = (TScrollView)findViewById(R.id.scrollview);
		edt_search = (EditText)findViewById(R.id.edt_search);
		imgbtn_search = (ImageButton)findViewById(R.id.imgbtn_search);
		lin_content = (LinearLayout)findViewById(R.id.lin_content);
		lin_tip = (LinearLayout)findViewById(R.id.lin_tip);
		inc_top = (LinearLayout)findViewById(R.id.inc_top);
		inc_bottom = (LinearLayout)findViewById(R.id.inc_bottom);
		
		edt_search.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
	}
	
	
	private void initTitle(){		
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setBackgroundResource(R.drawable.btn_listmode_selector);
		txt_title.setText("品牌汇");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initData() {
		// mViewList is still empty at this point because initData runs before any section is
		// built, so both bars start hidden until the first scroll event.
		if(mViewList.size()>0){
			adapterTip();
		}else{
			inc_top.setVisibility(View.INVISIBLE);
			inc_bottom.setVisibility(View.INVISIBLE);
		}	
		// Every scroll event re-runs adapterTip so both bars follow the sections at the screen
		// edges.
		scrollview.setOnTScrollListneer(new OnTScrollListener() {
			public void onBottom() {}
			public void onScroll() {
				adapterTip();
			}
		});
	}
	
	/**
	 * Chooses the section whose header has just passed under the top bar: index is one before the
	 * first section whose top lies more than barH below scrollY, or the last section when none does.
	 */
	private void adapterTip(){		
		if(mViewList.size()>=1){
			inc_top.setVisibility(View.VISIBLE);
			inc_bottom.setVisibility(View.VISIBLE);
			int scrollY = scrollview.getScrollY();
			// Default when no section top lies more than barH below the scroll offset: the last
			// section counts as current.
			int index = mViewList.size()-1;
			int barH = inc_top.getHeight();
			int i;
			for(i = 0;i<mViewList.size();i++){
				View tview = mViewList.get(i);
				int ttop = tview.getTop();
				// Example: barH 40, scrollY 300, section tops 0, 320, 600. The gaps -300 and 20 do
				// not exceed 40, but 300 does, so index becomes 1.
				if(ttop - scrollY>barH){
					index = i-1;
					break;
				}
			}	
			int screenIndex = index;//在屏幕中的位置
			// For the first section the bar is only re-laid out, so the next layout pass resets
			// any earlier push offset.
			if(index==0){
				inc_top.requestLayout();
				lin_tip.postInvalidate();
			}else{
				View view = mViewList.get(index);
				int top = view.getTop();				
				// When the next header is between 0 and barH below the top edge, the top bar is
				// pushed up by the overlap and shows the previous section. With barH 40 and top -
				// scrollY 25, overlap is 15 and the bar ends with its top at -15.
				if(((top - scrollY)<barH) && (top - scrollY>0)){
					int overlap = barH - (top - scrollY);
					int inctop = inc_top.getTop();
					// Adding inctop makes the move absolute rather than cumulative. Example: the
					// bar already sits at -5 and overlap is 15, so offset is 10 and the bar moves
					// from -5 to -15.
					int offset = inctop+overlap;
					inc_top.offsetTopAndBottom(-offset);	
					// refreshTopTip receives screenIndex, which differs from index only in this
					// pushed case.
					screenIndex = index-1;
				}else{
					inc_top.requestLayout();
				}
			}		
			refreshTopTip(screenIndex);
			inc_top.postInvalidate();
			lin_tip.postInvalidate();
			
			// Finds the first section whose top lies below the visible window (scrollY plus the
			// scroll view's height). Example: scrollY 300, height 500, tops 0, 320, 900. Since 800
			// < 900, index 2 is chosen. It stays -1 when every section has begun on screen, and
			// refreshBottomTip then hides the bar.
			int indexBottom = -1;
			for(i=0;i<mViewList.size();i++){
				View view = mViewList.get(i);
				int height = scrollview.getHeight();				
				if((scrollY+height)<view.getTop()){										
					indexBottom = i;
					break;
				}
			}
			refreshBottomTip(indexBottom);
			
		}else{
			inc_top.setVisibility(View.INVISIBLE);
			inc_bottom.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Negative indexes change nothing, so the bar keeps its previous name. Otherwise the name is
	 * read from mSortList at that position.
	 */
	private void refreshTopTip(int index){
		if(index>=0){
			TextView txt_name = (TextView)inc_top.findViewById(R.id.txt_name);
			BrandSort sort = mSortList.get(index);
			txt_name.setText(sort.name);
		}
	}
	
	
	private void refreshBottomTip(int index){
		if(index<0){
			inc_bottom.setVisibility(View.INVISIBLE);
		}else{
			inc_bottom.setVisibility(View.VISIBLE);
			TextView txt_name = (TextView)inc_bottom.findViewById(R.id.txt_name);
			BrandSort sort = mSortList.get(index);
			txt_name.setText(sort.name);
		}
	}
	
	
	/**
	 * Empties mViewList, then hands each category and its position to getSortView. A null or empty
	 * mSortList leaves nothing to build.
	 */
	private void updateContent(){
		this.mViewList.clear();
		if(mSortList==null||mSortList.size()<1)return;
		for(int i = 0;i<mSortList.size();i++){
			BrandSort sort = mSortList.get(i);
			getSortView(sort,i);
		}
	}
	
	
	/**
	 * tag is the category's position in mSortList and is stored on the view. Null categories and
	 * ones without brands are skipped, so there can be fewer section views than categories.
	 */
	private void getSortView(final BrandSort sort,int tag){
		if(sort==null||sort.brandList.size()<1)return;
		View view = this.getLayoutInflater().inflate(R.layout.item_bransort, null);
		TextView txt_sort = (TextView)view.findViewById(R.id.txt_sort);
		MyGridView grid_brand = (MyGridView)view.findViewById(R.id.grid_brand);
		view.setTag(tag);
		String title = sort.name;
		txt_sort.setText(title);
		BrandAdapter adapter = new BrandAdapter(this);
		adapter.setImgManager(mImgManager);
		adapter.setList(sort.brandList);		
		grid_brand.setAdapter(adapter);
		grid_brand.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// sort is captured as final, so each grid's taps index into its own category's
				// brandList by row position.
				Brand brand = sort.brandList.get(arg2);		
				// Example: brand id 57 gives HOST_NAME +
				// "/special/special/getBrandSpecial.html?id=57", with the brand name as the next
				// screen's title.
				String url = SResources.HOST_NAME+"/special/special/getBrandSpecial.html";
				url = url+"?id="+brand.getId();
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("title", brand.getName());
				extras.putString("url", url);
				intent.putExtras(extras);
				intent.setClass(BrandListAct.this, SpecialListAct.class);
				BrandListAct.this.startActivity(intent);
			}			
		});
		lin_content.addView(view);
		this.mViewList.add(view);
		mAdapterList.add(adapter);
	}
	

	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		}else if(v== btn_right){
			// Flips the flag and swaps the button background to match. It then sets the flag on
			// every section adapter and refreshes each one.
			this.mIsSideImage = !mIsSideImage;
			if(mIsSideImage){
				btn_right.setBackgroundResource(R.drawable.btn_imgmode_selector);				
			}else{
				btn_right.setBackgroundResource(R.drawable.btn_listmode_selector);
			}
			for(int i = 0;i<mAdapterList.size();i++){
				BrandAdapter adapter = mAdapterList.get(i);
				adapter.setSideImage(mIsSideImage);
				adapter.notifyDataSetChanged();
			}
		}else if(v == edt_search){
			// Each tap builds a fresh popup and a fresh adapter, and the search list is cleared,
			// so earlier search text and results are not carried over.
			this.initPopupWindow();
			this.initPopUpData();
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		}else if(v==imgbtn_search){
			this.initPopupWindow();
			this.initPopUpData();
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			// Only the search-icon path toggles the soft keyboard after showing the popup.
			InputMethodManager imm = (InputMethodManager)edt_pop_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(v==btn_pop_left){
			// Hides the keyboard using the popup field's window token before dismissing the popup
			// that owns that field.
			InputMethodManager imm = (InputMethodManager)edt_pop_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_pop_search.getWindowToken(),0);
			popupWindow.dismiss();
		}else if(v==imgBtn_pop_search){
			String key = edt_pop_search.getText().toString();
			// Empty input only shows a toast. Otherwise the keyword goes to the engine, and
			// results are read from mEngine.mSearchBrandList when MSG_SEARCHBRAND reaches
			// mHandler.
			if((key == null)||(key.length()<1)){
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}else{
				mEngine.searchBrand(this, key);
				InputMethodManager imm = (InputMethodManager)edt_pop_search.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_pop_search.getWindowToken(),0);
			}
		}
	}
	
	
	private void initPopupWindow(){
		LayoutInflater.from(this);
		View popupView = getLayoutInflater().inflate(R.layout.pop_bransearch, null);
		// Full size and focusable, so the search field inside can take keyboard input.
		popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);		
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		
		View view = popupView.findViewById(R.id.inc_title);
		btn_pop_left = (Button)view.findViewById(R.id.btn_left);
		// The popup's right title button is hidden and kept only as a local. The popup's back and
		// search buttons share this activity's onClick, which tells them apart by reference.
		Button btn_pop_right = (Button)view.findViewById(R.id.btn_right);
		TextView txt_pop_title = (TextView)view.findViewById(R.id.txt_title);
		btn_pop_left.setText("返回");
		btn_pop_right.setVisibility(View.INVISIBLE);
		txt_pop_title.setText("品牌汇");
		btn_pop_left.setOnClickListener(this);
		
		edt_pop_search = (EditText)popupView.findViewById(R.id.edt_pop_search);
		imgBtn_pop_search = (ImageButton)popupView.findViewById(R.id.imgbtn_pop_search);
		list_result = (ListView)popupView.findViewById(R.id.list_result);
		
		imgBtn_pop_search.setOnClickListener(this);
	}
	
	
	private void initPopUpData(){
		// Cleared before binding so a new popup starts empty. The adapter keeps this list, and the
		// MSG_SEARCHBRAND branch refills it.
		this.mSearchList.clear();
		mSearchAdapter = new BrandSimpleAdapter(this);
		mSearchAdapter.setList(mSearchList);
		list_result.setAdapter(mSearchAdapter);
		list_result.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Rows map one-to-one to mSearchList, and the URL is built the same way as for
				// taps in the category grids.
				Brand brand = mSearchList.get(arg2);
				String url = SResources.HOST_NAME+"/special/special/getBrandSpecial.html";
				url = url+"?id="+brand.getId();
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("title", brand.getName());
				extras.putString("url", url);
				intent.putExtras(extras);
				intent.setClass(BrandListAct.this, SpecialListAct.class);
				BrandListAct.this.startActivity(intent);
			}		
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in initEngine under the same key.
		mEngine.removeObserver("brandlist");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
