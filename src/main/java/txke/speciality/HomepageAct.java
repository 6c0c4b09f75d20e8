/*
 * Runs the home screen: a five-page topic carousel that a Timer advances every five seconds, two
 * featured product panels, six product tiles, a survey prompt and an update notice. It shares one
 * SpecialEngine held by the application and registers mHandler as its observer. The engine's load
 * results (topics, survey, submit result, products) arrive as messages that refresh the views on
 * the UI thread. onCreate must build the image manager and engine before the views, because
 * building the carousel already reads topics and fetches images. Clicks on panels and tiles go
 * through processProduct, which maps a product id to the screen it opens.
 */
package txke.speciality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import txke.adapter.ViewPageAdapter;
import txke.control.MBottomBar;
import txke.control.MyViewPager;
import txke.entity.NameValuePair;
import txke.entity.Product;
import txke.entity.Survey;
import txke.entity.Topic;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class HomepageAct extends Activity implements View.OnClickListener{
	private Button btn_left,btn_right;
	private TextView txt_title,txt_topic_title;
	private MyViewPager vp_topic;
	/**
	 * The six product tiles, filled from products 2 to 7 by initData.
	 */
	private View[] model;
	private LinearLayout lin_brandtegong,lin_brand,lin_eyoo;
	private LinearLayout lin_topic;
	private ImageView img_brand,img_eyoo;
	private TextView txt_brand,txt_eyoo;
	private ViewPageAdapter mVPAdapter;
	private List<View> mViewList;
	private int mViewCount;
	private ImageView[] mImageViews;
	/**
	 * mCurSel is the highlighted dot, kept in 0 to mViewCount-1 by setCurPoint. mCurViewPagerItem
	 * is the pager position, which the timer keeps raising past 4, so dot indices come from
	 * mCurSel+1 or from the position modulo mViewCount.
	 */
	private int mCurSel,mCurViewPagerItem;
	
	private ProgressDialog mProgressDialog;  
	private Timer mTimer;
	private Survey mSurvey;
	/**
	 * Survey option index chosen in the dialog, -1 while nothing is chosen.
	 */
	private int mSelect;
	
	private ArrayList<Product> mProductList;
	
	private ImageManager mImgManager;
	private SpecialEngine mEngine;
	/**
	 * False from a refresh click until the topic reply arrives; only then is the progress dialog
	 * dismissed.
	 */
	private boolean isTopicRefreshFinish=false;
	/**
	 * Created on the main thread while the activity is constructed, so both engine replies and the
	 * timer's ticks are handled on the UI thread, where views may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if(taskId==1){
				// timer tick: advance the topic pager
				HomepageAct.this.mCurViewPagerItem++; 
				// The next dot wraps around: with mCurSel 4 and five pages, index is (4+1)%5 = 0,
				// while the pager position keeps counting up.
				int index = (HomepageAct.this.mCurSel+1)%mViewCount;
				vp_topic.setCurrentItem(HomepageAct.this.mCurViewPagerItem);
				HomepageAct.this.setCurPoint(index);
			}else if(taskId==SpecialEngine.MSG_GETTOPIC){
				// The topic reply sets the heading, closes the progress dialog and refills the
				// five pages.
				isTopicRefreshFinish=true;
				RefreshTopic();
				if(isTopicRefreshFinish&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				updateViewPage();
			}else if(taskId==SpecialEngine.MSG_GETSURVEY){
				// The survey is read from the engine's field when its message arrives, then
				// offered as a dialog.
				mSurvey = mEngine.mSurvey;
				surveyDialog();
			}else if(taskId==SpecialEngine.MSG_SUBMITSURVEY){
				Toast.makeText(HomepageAct.this, "提交成功", Toast.LENGTH_SHORT).show();
			}else if(taskId==SpecialEngine.MSG_GETPRODUCT){
				updateProduct();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		
		// The image manager and engine come before initControl because initViewPage calls
		// updateViewPage, which reads the engine's topic list and fetches images.
		mImgManager=new ImageManager(this);
		initEngine();
		// Holds the list object the engine has at this moment, so later product replies are seen
		// here only if the engine fills that same list.
		mProductList = mEngine.mProductList;
		initControl();
		initData();
		initRefreshProgress();
		// The three loads report back through mHandler; the progress dialog must already exist
		// because the topic reply checks it.
		mEngine.initHomeTopic();
		mEngine.initSurvey();	
		mEngine.initProduct();
		// Checks the version string from SResources with isAuto true, so no message appears when
		// no update is needed.
		handleUpdata(SResources.X_newVersion,true);
	}
	/**
	 * Reuses the engine stored in the application so other screens share its data; the observer
	 * key is removed again in onDestroy.
	 */
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine == null){
			mEngine = new SpecialEngine(this);
			app.setSpecialEngine(mEngine);
		}
		mEngine.setObserver("homepageact", mHandler);
	}
	private void initRefreshProgress(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在刷新");  
		mProgressDialog.setIndeterminate(true);  
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		        dialog.dismiss();
		    }
});
	}
	/**
	 * Hides all three panels, then shows the first product in the brand panel and the second in
	 * the eyoo panel when each exists; the heading panel shows once any product exists. It ends by
	 * refilling the six tiles, which needs exactly eight products.
	 */
	private void updateProduct(){
		lin_brandtegong.setVisibility(View.INVISIBLE);
		lin_brand.setVisibility(View.INVISIBLE);
		lin_eyoo.setVisibility(View.INVISIBLE);
		if(mProductList.size()>0){
			lin_brandtegong.setVisibility(View.VISIBLE);
			lin_brand.setVisibility(View.VISIBLE);
			Product pro = mProductList.get(0);
			txt_brand.setText(pro.getName());
			String imgUrl = pro.getImage();
			if((imgUrl!=null)&&(imgUrl.length()>0)){
				mImgManager.fetchDrawableOnThread(imgUrl, img_brand);
			}
		}
		if(mProductList.size()>1){
			lin_eyoo.setVisibility(View.VISIBLE);
			Product pro = mProductList.get(1);
			txt_eyoo.setText(pro.getName());	
			String imgUrl = pro.getImage();
			if((imgUrl!=null)&&(imgUrl.length()>0)){
				mImgManager.fetchDrawableOnThread(imgUrl, img_eyoo);
			}
		}
		initData();
	}
	private void surveyDialog(){
		// No dialog for a missing survey or one without options.
		if((mSurvey==null)||(mSurvey.selectList.size()<1)){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mSurvey.getTitle());
		String[] selectList = new String[mSurvey.selectList.size()];
		for(int i=0;i<selectList.length;i++){
			NameValuePair pair = mSurvey.selectList.get(i);
			selectList[i]=pair.getValue();
		}
		// Reset so that pressing OK without picking an option submits nothing.
		mSelect=-1;
		builder.setSingleChoiceItems(selectList,-1,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelect=which;
			}
		});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mSelect>-1){
					// The option's key, not its shown value, is submitted; the result comes back
					// as MSG_SUBMITSURVEY.
					String id = mSurvey.selectList.get(mSelect).getKey();
					mEngine.submitSurvey(id, HomepageAct.this);
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();	
	}
	
	private void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null){				
			mb.setParent(1,true);
		}
		
		initTitle();
		lin_topic = (LinearLayout)findViewById(R.id.lin_topic);
		vp_topic = (MyViewPager)findViewById(R.id.vp_topic);
		txt_topic_title = (TextView)findViewById(R.id.txt_topic_title);
		txt_topic_title.setFocusable(true);
		txt_topic_title.setFocusableInTouchMode(true);
		txt_topic_title.requestFocus();
		
		lin_brandtegong = (LinearLayout)findViewById(R.id.lin_brandtegong);
		lin_brand = (LinearLayout)findViewById(R.id.lin_brand);
		lin_eyoo = (LinearLayout)findViewById(R.id.lin_eyoo);
		img_brand = (ImageView)findViewById(R.id.img_brand);
		img_eyoo = (ImageView)findViewById(R.id.img_eyoo);
		txt_brand = (TextView)findViewById(R.id.txt_brand);
		txt_eyoo  =(TextView)findViewById(R.id.txt_eyoo);
		// The panels stay hidden until products arrive in updateProduct.
		lin_brandtegong.setVisibility(View.INVISIBLE);
		lin_brand.setVisibility(View.INVISIBLE);
		lin_eyoo.setVisibility(View.INVISIBLE);
		initViewPage();
		lin_topic.setOnClickListener(this);
		lin_brand.setOnClickListener(this);
		lin_eyoo.setOnClickListener(this);
		
		
		
		// Each tile gets zero width and weight 2, so the row's width is split among the tiles by
		// weight.
		int[] ids = new int[]{R.id.inc_model1,R.id.inc_model2,R.id.inc_model3,R.id.inc_model4,R.id.inc_model5,R.id.inc_model6};
		model = new View[6];
		for(int i=0;i<6;i++){
			model[i]=findViewById(ids[i]);
			model[i].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT,2));
			model[i].setOnClickListener(this);
		}
	}
	private void initData(){
		// Tiles are filled only when exactly eight products exist: products 0 and 1 feed the two
		// panels, and 2 to 7 feed the tiles.
		if((mProductList==null)||(mProductList.size()!=8)){
			return;
		}
		for(int i=0;i<6;i++){
			TextView txt_title = (TextView) model[i].findViewById(R.id.txt_name);
            ImageView img_icon = (ImageView) model[i].findViewById(R.id.img_icon);
            Product pro = mProductList.get(i+2);
            txt_title.setText(pro.getName());
            String imgUrl=pro.getImage();
            if(imgUrl!=null){
                if(mImgManager!=null){
                    mImgManager.fetchDrawableOnThread(imgUrl, img_icon);                                    
                }
            }
		}
	}
	/**
	 * Opens the screen matching the product's numeric id. Ids 1 to 8 each map to one activity, and
	 * any other value opens nothing.
	 */
	private void processProduct(Product product){
		if(product==null){
			return;
		}
		int id = UiUtils.str2int(product.getId());
		Intent intent=null;
		switch(id){
		case 1:{
			intent = new Intent();
			intent.setClass(this, BrandListAct.class);
			break;
		}
		case 2:{//eyoo
			intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("title", product.getName());
			// The eyoo list gets the product name as its title and a list URL on the configured
			// host, filtered by type=eyoo.
			String url = SResources.HOST_NAME+"/special/special/getActiveList.html";
			url+="?type=eyoo";
			extras.putString("url", url);
			intent.putExtras(extras);
			intent.setClass(this, TopicListAct.class);
			break;
		}
		case 3:{
			intent = new Intent();
			intent.setClass(this, SpecialRankAct.class);
			break;
		}
		case 4:{//达人荐
			intent = new Intent();
			intent.setClass(this, DarenRecAct.class);
			break;
		}
		case 5:{
			intent = new Intent();
			intent.setClass(this, ShopRecAct.class);
			break;
		}
		case 6:{
			intent = new Intent();
			intent.setClass(this, SpecialDiscountAct.class);
			break;
		}
		case 7:{
			intent = new Intent();
			intent.setClass(this, SeasonRecAct.class);
			break;
		}
		case 8:{
			intent = new Intent();
			intent.setClass(this, TuanListAct.class);
			break;
		}
		}
		if(intent!=null){
			startActivity(intent);
		}
	}
	private void initTitle(){
		View view = findViewById(R.id.inc_title);		
		view.setBackgroundResource(R.drawable.bg_title_home);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		// Both title buttons and the title text are hidden; the right button is still labeled and
		// wired to onClick.
		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setText("刷新");
		txt_title.setVisibility(View.INVISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		btn_right.setOnClickListener(this);
	}
	private  void initViewPage(){
		// Five pages and five dots; the lin_pageselect layout needs at least five ImageView
		// children.
		mViewCount = 5;
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.lin_pageselect);
		mImageViews = new ImageView[mViewCount];
		for(int i=0;i<mViewCount;i++){
			mImageViews[i]=(ImageView)linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			mImageViews[i].setTag(i);
		}
		mCurSel=0;
		mCurViewPagerItem=0;
		// The disabled dot marks the current page.
		mImageViews[mCurSel].setEnabled(false);
		
		mViewList = new ArrayList<View>();
		vp_topic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				HomepageAct.this.mCurViewPagerItem = arg0;
				// The position folds onto a dot: page 7 gives dot 7%5 = 2.
				arg0= arg0%mViewCount; 
				setCurPoint(arg0);				
			}
		});
		LayoutInflater mLayoutInflater = getLayoutInflater();
		for(int i=0;i<5;i++){
			View view = mLayoutInflater.inflate(R.layout.item_viewpage, null);
			mViewList.add(view);
		}
		mVPAdapter = new ViewPageAdapter(mViewList);
		vp_topic.setAdapter(mVPAdapter);
		
		// Starts auto-advance before any topic reply; updateViewPage runs again when that reply
		// arrives.
		auto();
		
		updateViewPage();
	}
	private void setCurPoint(int index){
		// Out-of-range and unchanged indices are ignored; otherwise the old dot is re-enabled and
		// the new one disabled.
		if((index<0)||(index>(mViewCount-1))){
			return;
		}
		if(mCurSel==index){
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel=index;
	}
	private void updateViewPage(){
		// Requires the engine's topic list to be non-null even before the first reply.
		ArrayList<Topic> topicList = mEngine.mHomeTopicList.topicList;
		for(int i=0;i<5;i++){
			View view = mViewList.get(i);
			TextView txtView = (TextView)view.findViewById(R.id.txt_topic_content);
			ImageView imgView = (ImageView)view.findViewById(R.id.img_topic_content);
			// Pages beyond the topic count keep whatever they showed before. Each filled page
			// opens TopicDetailAct with its Topic as a parcelable extra.
			if(i<topicList.size()){
				final Topic topic = topicList.get(i);
				String content = topic.getTitle()+"\n"+topic.getContent();
				txtView.setText(content);
				String imgUrl= topic.getImgUrl();
				if((imgUrl!=null)&&(imgUrl.length()>0)){
					imgView.setVisibility(View.VISIBLE);
					mImgManager.fetchDrawableOnThread(imgUrl, imgView);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle extras = new Bundle();
						extras.putParcelable("topic", topic);
						intent.putExtras(extras);
						intent.setClass(HomepageAct.this, TopicDetailAct.class);
						HomepageAct.this.startActivity(intent);
					}
				});
			}
			view.postInvalidate();
		}
	}
	private void RefreshTopic(){
		String topicTitle = mEngine.mHomeTopicList.getTitle();
		// A null or empty engine title falls back to a fixed default heading.
		if(topicTitle==null||topicTitle.length()<1){
			topicTitle="精彩推荐";
		}
		txt_topic_title.setText(topicTitle);
	}
	@Override
	public void onClick(View v) {
		// The refresh button shows the progress dialog, requests the topics again and also opens
		// BrandListAct. This if is not chained, so the checks below still run.
		if(v==btn_right){
			isTopicRefreshFinish=false;
			if(mProgressDialog!=null){
				mProgressDialog.show();
			}
			mEngine.downHomeTopic(this,1,false);
			Intent intent = new Intent();
			intent.setClass(this, BrandListAct.class);
			startActivity(intent);
		}
		if(v==lin_topic){
			Intent intent = new Intent();
			intent.setClass(this, TopicListAct.class);
			startActivity(intent);
		}else if(v==lin_brand){
			// The panels map to products 0 and 1 and become visible only once those exist, per
			// updateProduct.
			Product product = mProductList.get(0);
			processProduct(product);
		}else if(v==lin_eyoo){
			Product product = mProductList.get(1);
			processProduct(product);
		}
		// Tile i maps to product i+2, matching initData: tiles show products only when all eight
		// are there.
		for(int i=0;i<6;i++){
			if(v==model[i]&&mProductList.size()==8){
				Product product = mProductList.get(i+2);
				processProduct(product);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TxkeApplication app = (TxkeApplication)getApplication();
		// Releases what this screen holds: application state, cached bitmaps, its engine observer
		// key and the carousel timer.
		app.reset();
		mImgManager.clearBitmap();
		mEngine.removeObserver("homepageact");
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cached bitmaps are released whenever the screen leaves the foreground.
		mImgManager.clearBitmap();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if(extras!=null){
			// An intent carrying quit=true finishes this activity.
			boolean isQuit = extras.getBoolean("quit", false);
			if(isQuit){
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
		
			// Back is consumed and asks for confirmation instead of closing at once.
			case KeyEvent.KEYCODE_BACK:
				logout();
				processed = true;
				break;
			
		}
		return processed ? true : super.onKeyDown(keyCode, event);
	}
	
	private void logout() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage("确定要退出好食汇？")		
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						// The timer is stopped before finishing so its ticks end with the screen.
						if(mTimer!=null){
							mTimer.cancel();
							mTimer=null;
						}
						dialog.dismiss();
						HomepageAct.this.finish();
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();
	}
	private void handleUpdata(String str,boolean isAuto){
        if((str==null)||(str.length()<1)){
            return;
        }
        String headstr=str; //version;link;force=N
        // For "3.0;L;force=1", version is 3.0, the link is L and the rest force=1 gives force 1.
        // For "3.0;L", the link is L, the rest is empty and force stays 2.
        String version = headstr.substring(0, headstr.indexOf(";"));
        headstr= headstr.substring(headstr.indexOf(";")+";".length());
        String mUpdateLink;
        if(headstr.indexOf(";")>=0){
            mUpdateLink = headstr.substring(0, headstr.indexOf(";"));
        }else{
            mUpdateLink = headstr;
        }
        if(headstr.indexOf(";")>=0){
            headstr= headstr.substring(headstr.indexOf(";")+";".length());
        }else{
            headstr = "";
        }
        // Without a force= part the mode defaults to 2, an optional update.
        String force="2";
        if(headstr.indexOf("force=")>=0){
            force = headstr.substring(headstr.indexOf("force=")+"force=".length(),headstr.length());
        }
        if(force!=null){
            // Mode 0 means up to date and shows a message only on a manual check (isAuto false).
            // Mode 1 is a required update whose second button quits, mode 2 is optional, and any
            // other mode shows nothing.
            if(force.equals("0")){
                if(!isAuto){
                    Toast.makeText(this, "无需更新，当前已是最新版本！", Toast.LENGTH_SHORT).show();
                }
            }else {
                String msg;
                final String link=mUpdateLink;
                final String forceMode = force;
                String butonstr;
                if(force.equals("1")){
                    msg="当前最新版本为V"+version+",您的版本已经不再被支持，下载新版本？";
                    butonstr = "退出";
                }else if(force.equals("2")){
                    msg="当前最新版本为V"+version+",是否下载最新版本？";
                    butonstr = "取消";
                }else{
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("查找新版本")
                .setMessage(msg)               
                .create();
                dialog.setButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        // Confirm opens the link through ACTION_VIEW, for example in a browser.
                        Intent myIntent   = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
                        startActivity(myIntent);
                        dialog.dismiss();
                    } 
                });
                dialog.setButton2(butonstr, new DialogInterface.OnClickListener() { 
                     public void onClick(DialogInterface dialog,int whichButton) { 
					// For a required update, declining finishes the activity.
					if(forceMode.equals("1")){
					    finish();
					}
					dialog.dismiss();
                     } 
                }); 
                dialog.show();
            }
        }
    }
	private void auto() {
		// Any previous timer is cancelled so only one ticks.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, so it only posts message 1 for mHandler to handle
				// on the UI thread.
				mHandler.sendEmptyMessage(1);
			}
		}, 5000, 5000);	
	}
}
