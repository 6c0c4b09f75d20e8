/*
 * Lists the favourite specials of the user named by the "username" extra in a gallery inside a
 * scroll view, loading them through a SpecialEngine. The engine fills
 * mUserFavSpecialList.specialList, which the gallery holds directly, and reports back to mHandler
 * under the key "favorlist". On each reply the handler switches between the empty prompt and the
 * scroll view, then hands the list to the gallery again. mCurState stops a second bottom load from
 * starting while one is pending. Tapping an item opens the detail screen with the whole list and
 * that item's index.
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
import txke.tools.UiUtils;

public class FavorListAct extends Activity implements View.OnClickListener{
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	
	private GalleryView gallery_special;
	private TScrollView scrollview;
	private View view_prompt;
	private TextView txt_prompt;
	private View headerView;
	private View rooterView;
	// 0: idle, 1: refreshing, 2: loading more at the bottom
	private int mCurState = 0;
	private SpecialEngine mEngine;
	private String mUsername;
	private ArrayList<Special> mSpecialList;
	private ImageManager mImgManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speicallist);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mUsername = bundle.getString("username");
		}
		// The engine must exist before its favourites state is reset and the list reference is
		// taken from it.
		initEngine();
		mEngine.mUserFavSpecialList.reset();
		mSpecialList = mEngine.mUserFavSpecialList.specialList;
		mEngine.mUserFavSpecialList.reset();
		mImgManager = new ImageManager(this);
		initControl();
		initData();
		mEngine.getUserFavSpecialList(mUsername, 0, this, true);
	}
	private void initEngine() {
		TxkeApplication application = (TxkeApplication) getApplication();
		mEngine = application.getSpecialEngine();
		if (mEngine == null) {
			mEngine = new SpecialEngine(FavorListAct.this);
		}
		mEngine.setObserver("favorlist", mHandler);
	}
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int todo = msg.what;
			
			// 2024: favourites list loaded, 2025: favourites list updated
			 if(todo == SpecialEngine.MSG_GETUSERFAVSPECIALNEW){
				 if(mSpecialList.size()<1){
					 view_prompt.setVisibility(View.VISIBLE);
					 scrollview.setVisibility(View.GONE);
				 }else{
					 view_prompt.setVisibility(View.GONE);
					 scrollview.setVisibility(View.VISIBLE);
				 }
		
				 mCurState =0;
				 rooterView.setVisibility(View.GONE);
				 // The gallery gets the same list object again so that it redraws with the
				 // engine's new contents.
				 gallery_special.setList(mSpecialList);
			 }else if(todo == SpecialEngine.MSG_GETUSERRFAVSPECIALNEXT){
				 if(mSpecialList.size()<1){
					 view_prompt.setVisibility(View.VISIBLE);
					 scrollview.setVisibility(View.GONE);
				 }else{
					 view_prompt.setVisibility(View.GONE);
					 scrollview.setVisibility(View.VISIBLE);
				 }
				 // The footer is hidden only when the reply ends a bottom load.
				 if(mCurState==2){
					 rooterView.setVisibility(View.GONE);
					
				 }
				 mCurState=0;
				 gallery_special.setList(mSpecialList);
				 
			 }
		}
		
	};
	
	private void initControl(){
		
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb!=null){
			mb.setVisibility(View.GONE);
		}
		initTitle();
		gallery_special = (GalleryView)findViewById(R.id.gallery_special);
		scrollview = (TScrollView)findViewById(R.id.scrollview);
		headerView = findViewById(R.id.inc_header);
		// The header is never shown here; the footer appears only while more items are loading.
		headerView.setVisibility(View.GONE);
		rooterView = findViewById(R.id.inc_rooter);
		rooterView.setVisibility(View.GONE);
		initPrompt();
	}
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left =(Button) view.findViewById(R.id.btn_left);
		btn_right =(Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("刷新");
		String title="TA的喜欢";
		// Reads "我的喜欢" only when the username equals the current user name; a null username keeps
		// "TA的喜欢".
		if(mUsername!=null && mUsername.equals(UiUtils.getCurUserName(this))){
			title="我的喜欢";
		}
		txt_title.setText(title);
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	private void initPrompt() {
		view_prompt = findViewById(R.id.inc_prompt);
		view_prompt.setVisibility(View.GONE);
		txt_prompt = (TextView)view_prompt.findViewById(R.id.txt_prompt);
		txt_prompt.setText("还未收藏喜欢的食品哦");
	}
	private void initData(){
		gallery_special.setImgManager(mImgManager);
		gallery_special.setList(mSpecialList);
		gallery_special.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // Puts this engine on the application and passes the clicked position (arg2) with
				 // the full favourites list, so the detail screen opens on that item.
				 TxkeApplication a = (TxkeApplication)FavorListAct.this.getApplication();
				 a.setSpecialEngine(mEngine);
				 Intent in =new Intent();
				 Bundle bundle = new Bundle();
				 bundle.putInt("special_index", arg2);
				 bundle.putBoolean("needsave", true);
				 bundle.putParcelableArrayList("list", mEngine.mUserFavSpecialList.specialList);
				 in.putExtras(bundle);
				 in.setClass(FavorListAct.this, SpecialDetailAct.class);
				 startActivity(in);
			}});
		scrollview.setOnTScrollListneer(new OnTScrollListener(){

			@Override
			public void onBottom() {
				// While state 2 is set, further bottom events are ignored until a reply resets the
				// state to 0.
				if(mCurState !=2){
					 mCurState =2;
					 rooterView.setVisibility(View.VISIBLE);
					 mEngine.getUserFavSpecialList(mUsername, 1, FavorListAct.this, false);
				
				}
			}
			
			@Override
			public void onScroll() {
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		if(v==btn_left){
			finish();
		}else if(v==btn_right){
			// Requests the first page again, like onCreate does.
			mEngine.getUserFavSpecialList(mUsername,0, this, true);
			mCurState=1;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the engine from posting to this activity's handler after it is gone.
		mImgManager.clearBitmap();
		mEngine.removeObserver("favorlist");
	}
	
	
	
}
