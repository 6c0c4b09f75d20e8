/*
 * Shows one food item chosen from a list passed in the launching intent, plus three extra sections
 * for it: suppliers, similar items and users who liked it. The extra data comes from a
 * SpecialEngine, taken from the application object when one was stored there. onCreate binds the
 * views and fills in the item's own fields. onResume registers mHandler with the engine under the
 * key "specialdetailact" and starts the three downloads, and each completion message returns to
 * mHandler, which redraws the matching section. Every click, including those on the share popup's
 * buttons, goes through one onClick that compares the clicked view against the stored fields.
 */
package txke.speciality;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.TraderAdapter;
import txke.control.MyListView;
import txke.entity.Special;
import txke.entity.Trader;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class SpecialDetailAct extends Activity implements View.OnClickListener{
	
	/**
	 * Intent extra key for the position inside the "list" extra; onCreate clamps it into the
	 * list's range before using it.
	 */
	public static final String SPECIAL_INDEX="special_index";
	/**
	 * Intent extra key for a boolean read with Bundle.getBoolean, so a missing key reads as false.
	 * While it is false, opening a guess-like item also finishes this screen.
	 */
	public static final String SPECIAL_NEEDSAVA="needsave";
	private Special mSpecial;
	private TextView txt_title;
	private ImageButton btn_comment;
	private ImageButton btn_share;
	private ImageButton btn_favored;
	private TextView txt_specialname;
	private TextView txt_price_discount;
	private TextView txt_price_original;
	private TextView txt_sale_volume;
	private Button btn_right;
	private Button btn_left;
	private ImageButton btn_buy;
    private ImageView img_special;	
    private TextView txt_browser_special;
	
	private LinearLayout lin_buy;

    private LinearLayout lin_trader;
    private TextView txt_buy;

    private LinearLayout lin_traderimgs;
    private ImageView []img_traders;
    
    private MyListView grid_trader;
    
    private LinearLayout lin_guesslike;
    private LinearLayout lin_guesslikeimgs;
    private ImageView []img_guesslikes;
    private RelativeLayout []rel_guesslikes;
    private TextView []txt_guesslikes;
    
    private LinearLayout lin_userlike;
    private ImageView []img_userlikes;
    private LinearLayout lin_userlikeimgs;
    private RelativeLayout []rel_userlikes;
    private TextView []txt_userlikes;
    
    /**
     * These three lists are taken from the engine once in onCreate. The refresh methods read them
     * later, so they show downloaded data only while the engine keeps filling these same list
     * objects.
     */
    private ArrayList<Trader>mTraderList;
    private TraderAdapter mTraderAdapter;
    /**
     * List received in the intent and the clamped position within it; mSpecial is the entry at
     * that position, or null when the list is missing or empty.
     */
    private ArrayList<Special>mCurList;
    private int mIndex;
    
    private ArrayList<Special>mGuessLikeList;
    private ArrayList<User>mUserLikeList;
    private ProgressDialog mProgressDialog;
    
    /**
     * Share popup built by initPopWindow; its five buttons are plain fields so onClick can
     * recognise them.
     */
    private PopupWindow mPopWindow;
    private Button btn_cancel;
    private Button btn_sms;
    private Button btn_tencent;
    private Button btn_sina;
    private Button btn_renren;
	private ImageManager mImgManager;
	/**
	 * Each flag is set by mHandler when its download reports back. Together they decide when the
	 * progress dialog may be dismissed.
	 */
	private boolean isRefreshTraderFinish=false;
	private boolean isRefreshGuessLikeFinish=false;
	private boolean isRefreshUserLikeFinish=false;
	private SpecialEngine mEngine;
	private boolean isNeedSave=false;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage and the refresh methods it calls run on the UI thread.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The what codes come from SpecialEngine; each download code marks its section
			// finished and redraws only that section from the shared list.
			int taskId=msg.what;
			if (taskId==SpecialEngine.MSG_ADDFAVOR)
			    Toast.makeText(SpecialDetailAct.this,R.string.toast_addfavor_sucess,Toast.LENGTH_SHORT).show();
			else if (taskId==SpecialEngine.MSG_GUESSLIKE){
				isRefreshGuessLikeFinish=true;
		        refreshGuessLike();		
			}else if (taskId==SpecialEngine.MSG_USERLIKE){
				isRefreshUserLikeFinish=true;
		        refreshUserLike();		
			}else if (taskId==SpecialEngine.MSG_RECTRADER){
				isRefreshTraderFinish=true;
		        refreshTrader();		
			}else if (taskId==999999){
				Toast.makeText(SpecialDetailAct.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			// close the progress once all three downloads have reported back
			if (isRefreshGuessLikeFinish==true&&isRefreshUserLikeFinish==true&&isRefreshTraderFinish==true
					){
				// The dialog is created in onCreate, and downloads start only in onResume, so it
				// exists by the time any message is handled.
				if (mProgressDialog.isShowing()==true)
				    mProgressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: the engine must exist before its lists are read, views must be
		// bound before initData fills them, and the popup must exist before a share click.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialdetail);
		mImgManager=new ImageManager(this);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null){
		    mIndex=bundle.getInt(SPECIAL_INDEX);
		    mCurList=bundle.getParcelableArrayList("list");
		    isNeedSave=bundle.getBoolean(SPECIAL_NEEDSAVA);
		}
        initEngine();
		// Clamping example: index 5 with a list of 3 becomes 2, and index -1 becomes 0. With a
		// null or empty list, mSpecial stays null and the item fields keep their layout defaults.
		if (mCurList!=null&&mCurList.size()>0){
			if (mIndex>=mCurList.size())
				mIndex=mCurList.size()-1;
			if (mIndex<0)
				mIndex=0;
		    mSpecial=mCurList.get(mIndex);
		}
	    // The lists are aliased first and reset after, so these fields refer to the engine's
	    // objects in whatever state reset leaves them.
	    mTraderList=mEngine.mTraderList.traderList;
	    mGuessLikeList=mEngine.mGuessLikeList.specialList;
	    mUserLikeList=mEngine.mUserLikeList.userList;
	    mEngine.mGuessLikeList.reset();
	    mEngine.mTraderList.reset();
	    mEngine.mUserLikeList.reset();
		initControl();
		initPopWindow();
		initData();
		initRefreshProgress();

	}

	private void initRefreshProgress() {
	    mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setMessage("正在刷新");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // A cancel from the back key or an outside touch just dismisses the dialog; downloads
        // already started still report to mHandler.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
			}
		});
	}

	private void initEngine() {
		 // The engine is shared through the application object: btn_comment stores it there, so a
		 // later detail screen reuses it instead of building a new one. setObserver then routes
		 // the engine's messages to this screen's handler.
		 TxkeApplication app=(TxkeApplication)getApplication();
		 mEngine=app.getSpecialEngine();
		 if (mEngine==null)
		     mEngine=new SpecialEngine(this); 
		 mEngine.setObserver("specialdetailact", mHandler);
		
	}

	/**
	 * Does nothing when there is no current item. Otherwise it resets the three engine lists and
	 * requests page 1 of each section; isFresh is passed through unchanged, and onResume passes
	 * false.
	 */
	private void getAttachData(boolean isFresh){
		if (mSpecial!=null){
			mEngine.mGuessLikeList.reset();
		    mEngine.mTraderList.reset();
		    mEngine.mUserLikeList.reset();
		    mEngine.downRecTrader(mSpecial.getId(), 1, isFresh);
		    mEngine.downGuessLikeSpecial(mSpecial.getId(), 1, isFresh);
		    mEngine.downUserLike(mSpecial.getId(), 1, isFresh);		    
		}

	}
	
	/**
	 * Hides the section first, so an empty or null list leaves it hidden. Otherwise it fills up to
	 * three fixed slots.
	 */
	private void refreshGuessLike(){
		lin_guesslike.setVisibility(View.GONE);
		lin_guesslikeimgs.setVisibility(View.GONE);
		if (mGuessLikeList!=null&&mGuessLikeList.size()>=1){
			lin_guesslike.setVisibility(View.VISIBLE);	
			lin_guesslikeimgs.setVisibility(View.VISIBLE);
            for (int i=0;i<3;i++){
            	// Example: with 2 items, slots 0 and 1 show titles and images, and slot 2 becomes
            	// INVISIBLE, which keeps its space so the row does not shift.
            	if (i<mGuessLikeList.size()){
            		rel_guesslikes[i].setVisibility(View.VISIBLE);
            	    Special special=mGuessLikeList.get(i);
            	    String title=special.getTitle();
            	    txt_guesslikes[i].setText(title);
            	    String imgUrl=special.getOtherImg();
            	    // With no image URL the ImageView keeps whatever it showed before, which may
            	    // be an image from an earlier fill.
            	    if (imgUrl!=null)
            	        mImgManager.fetchDrawableOnThread(imgUrl, img_guesslikes[i]);
            	}else {
            		rel_guesslikes[i].setVisibility(View.INVISIBLE);
            	}
            }
		}
	}
	
	/**
	 * Same three-slot fill as refreshGuessLike, applied to users who liked this item.
	 */
	private void refreshUserLike(){
		lin_userlikeimgs.setVisibility(View.GONE);
		lin_userlike.setVisibility(View.GONE);
		if (mUserLikeList!=null&&mUserLikeList.size()>=1){
			lin_userlikeimgs.setVisibility(View.VISIBLE);	
			lin_userlike.setVisibility(View.VISIBLE);	
			for (int i=0;i<3;i++){
				if (i<mUserLikeList.size()){
					rel_userlikes[i].setVisibility(View.VISIBLE);	
					User user=mUserLikeList.get(i);
					String name=user.getNickname();
					// A null or empty nickname falls back to the username, so a slot never shows
					// blank text merely because no nickname was set.
					if (name==null||name.length()<1)
						name=user.getUsername();
					txt_userlikes[i].setText(name);
					String imgUrl=user.getAvatar();
					if (imgUrl!=null)
						mImgManager.fetchDrawableOnThread(imgUrl, img_userlikes[i]);
				}else{
					rel_userlikes[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Updates the supply line from the trader count, for example 4 gives "4家商户供货  去购买", and tells
	 * the adapter to redraw from the shared list.
	 */
	private void refreshTrader(){
		if (mTraderList!=null){
			int size=mTraderList.size();
			String buyTitle=size+"家商户供货"+"  去购买";
			txt_buy.setText(buyTitle);
			mTraderAdapter.notifyDataSetChanged();
			// With no traders, the buy row is hidden and btn_buy is made unclickable and put in
			// its selected state. A count above zero reverses all three.
			if (size==0){
				lin_buy.setVisibility(View.GONE);
				btn_buy.setClickable(false);
				btn_buy.setSelected(true);
			}else{
				lin_buy.setVisibility(View.VISIBLE);
				btn_buy.setClickable(true);
				btn_buy.setSelected(false);

			}
		}
	}
	/**
	 * The view arrays have exactly three slots to match the three tiles in the layout; the refresh
	 * loops and onClick index them 0 to 2.
	 */
	private void initControl(){
	    initTitle();
	    btn_comment=(ImageButton)findViewById(R.id.btn_comment);
	    btn_share=(ImageButton)findViewById(R.id.btn_share);
	    btn_favored=(ImageButton)findViewById(R.id.btn_favored);
        btn_buy=(ImageButton)findViewById(R.id.btn_buy);
         
        txt_specialname=(TextView)findViewById(R.id.txt_specialname);
        txt_price_discount=(TextView)findViewById(R.id.txt_price_discount);
        txt_browser_special=(TextView)findViewById(R.id.txt_browser_special);
        txt_price_original=(TextView)findViewById(R.id.txt_price_original);
        txt_sale_volume=(TextView)findViewById(R.id.txt_sale_volume);
        img_special=(ImageView)findViewById(R.id.img_special);
        lin_buy=(LinearLayout)findViewById(R.id.lin_buy);
        txt_buy=(TextView)findViewById(R.id.txt_buy);
        grid_trader=(MyListView)findViewById(R.id.grid_trader);
        lin_traderimgs=(LinearLayout)findViewById(R.id.lin_traderimgs);
        lin_trader=(LinearLayout)findViewById(R.id.lin_trader);
        img_traders=new ImageView[3];
        img_traders[0]=(ImageView)findViewById(R.id.img_trader1);
        img_traders[1]=(ImageView)findViewById(R.id.img_trader2);
        img_traders[2]=(ImageView)findViewById(R.id.img_trader3);
        UiUtils.adjustImageView(this, img_traders[0], 12);
        UiUtils.adjustImageView(this, img_traders[1], 12);
        UiUtils.adjustImageView(this, img_traders[2], 12);
        
        lin_guesslikeimgs=(LinearLayout)findViewById(R.id.lin_guesslikeimgs);
        rel_guesslikes=new RelativeLayout[3];
        rel_guesslikes[0]=(RelativeLayout)findViewById(R.id.rel_guesslike1);
        rel_guesslikes[1]=(RelativeLayout)findViewById(R.id.rel_guesslike2);
        rel_guesslikes[2]=(RelativeLayout)findViewById(R.id.rel_guesslike3);
        txt_guesslikes=new TextView[3];
        txt_guesslikes[0]=(TextView)findViewById(R.id.txt_guesslike1);
        txt_guesslikes[1]=(TextView)findViewById(R.id.txt_guesslike2);
        txt_guesslikes[2]=(TextView)findViewById(R.id.txt_guesslike3);
        
        lin_guesslike=(LinearLayout)findViewById(R.id.lin_guesslike);
        img_guesslikes=new ImageView[3];
        img_guesslikes[0]=(ImageView)findViewById(R.id.img_guesslike1);
        img_guesslikes[1]=(ImageView)findViewById(R.id.img_guesslike2);
        img_guesslikes[2]=(ImageView)findViewById(R.id.img_guesslike3);
        UiUtils.adjustImageView(this, img_guesslikes[0], 12);
        UiUtils.adjustImageView(this, img_guesslikes[1], 12);
        UiUtils.adjustImageView(this, img_guesslikes[2], 12);
        
        lin_userlikeimgs=(LinearLayout)findViewById(R.id.lin_userlikeimgs);
        rel_userlikes=new RelativeLayout[3];
        rel_userlikes[0]=(RelativeLayout)findViewById(R.id.rel_userlike1);
        rel_userlikes[1]=(RelativeLayout)findViewById(R.id.rel_userlike2);
        rel_userlikes[2]=(RelativeLayout)findViewById(R.id.rel_userlike3);
        txt_userlikes=new TextView[3];
        txt_userlikes[0]=(TextView)findViewById(R.id.txt_userlike1);
        txt_userlikes[1]=(TextView)findViewById(R.id.txt_userlike2);
        txt_userlikes[2]=(TextView)findViewById(R.id.txt_userlike3);
        lin_userlike=(LinearLayout)findViewById(R.id.lin_userlike);
        img_userlikes=new ImageView[3];
        img_userlikes[0]=(ImageView)findViewById(R.id.img_userlike1);
        img_userlikes[1]=(ImageView)findViewById(R.id.img_userlike2);
        img_userlikes[2]=(ImageView)findViewById(R.id.img_userlike3);
        UiUtils.adjustImageView(this, img_userlikes[0], 12);
        UiUtils.adjustImageView(this, img_userlikes[1], 12);
        UiUtils.adjustImageView(this, img_userlikes[2], 12);
        
        txt_browser_special.setOnClickListener(this);
        
        img_special.setOnClickListener(this);
        
        lin_trader.setOnClickListener(this);
        img_traders[0].setOnClickListener(this);
        img_traders[1].setOnClickListener(this);
        img_traders[2].setOnClickListener(this);
        
        lin_guesslike.setOnClickListener(this);
        rel_guesslikes[0].setOnClickListener(this);
        rel_guesslikes[1].setOnClickListener(this);
        rel_guesslikes[2].setOnClickListener(this);
        
        lin_userlike.setOnClickListener(this);
        rel_userlikes[0].setOnClickListener(this);
        rel_userlikes[1].setOnClickListener(this);
        rel_userlikes[2].setOnClickListener(this);

	    btn_comment.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_favored.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		lin_buy.setOnClickListener(this);	
		
		// Moving focus to the item text at start keeps focus off the buttons.
		txt_specialname.setFocusable(true);    
		txt_specialname.setFocusableInTouchMode(true);    
		txt_specialname.requestFocus();     
		// Buying starts disabled, and refreshTrader enables it only once a non-empty trader list
		// arrives.
		btn_buy.setClickable(false);	
		btn_buy.setSelected(true);	
		
	}
	
	private void initTitle(){
		View titleView=findViewById(R.id.inc_title);
	    txt_title=(TextView)titleView.findViewById(R.id.txt_title);
	    btn_right=(Button)titleView.findViewById(R.id.btn_right);
	    btn_left=(Button)titleView.findViewById(R.id.btn_left);
	    btn_left.setText("返回");
	    btn_right.setText("首页");
	    txt_title.setText("食品详情");
	    
	    btn_left.setOnClickListener(this);
	    btn_right.setOnClickListener(this);	
	}
	/**
	 * All data sections start hidden, and each one appears only when its refresh method finds
	 * data. The item's own fields are filled only when mSpecial is set.
	 */
	private void initData(){
		 lin_trader.setVisibility(View.GONE);
		 lin_traderimgs.setVisibility(View.GONE);
		 lin_guesslike.setVisibility(View.GONE);
		 lin_guesslikeimgs.setVisibility(View.GONE);
		 lin_userlikeimgs.setVisibility(View.GONE);
		 lin_userlike.setVisibility(View.GONE);
	     if (mSpecial!=null){
	    	 txt_title.setText(mSpecial.getTitle());
	    	 String intro=mSpecial.getContent();
	    	 txt_specialname.setText(intro);
	    	 String discountPrice="折扣价：￥"+mSpecial.getPrice_discount();
	    	 txt_price_discount.setText(discountPrice);
	    	 String originPrice="原价：￥"+mSpecial.getPrice();
	    	 txt_price_original.setText(originPrice);
	    	 String saleVolume="销量："+mSpecial.getSale_volume();
	    	 txt_sale_volume.setText(saleVolume);
	    	 String imgUrl=mSpecial.getMediumImg();
	    	 // The default image shows until the async fetch, started only for a non-null URL,
	    	 // replaces it.
	    	 img_special.setImageResource(R.drawable.img_default);
	    	 if (imgUrl!=null)
	    	     mImgManager.fetchDrawableOnThread(imgUrl, img_special);
	    	 
	     }
	     // The adapter holds the same trader list the engine fills, so notifyDataSetChanged in
	     // refreshTrader is enough to show new rows.
	     mTraderAdapter=new TraderAdapter(this);
	     mTraderAdapter.setList(mTraderList);
	     mTraderAdapter.setImgManager(mImgManager);
	     grid_trader.setAdapter(mTraderAdapter);
		 grid_trader.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The row position indexes mTraderList directly, so it relies on the adapter
					// showing that list in the same order.
					Trader mTrader=mTraderList.get(position);
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("trader",mTrader);
                    Intent intent=new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(SpecialDetailAct.this, TraderDetailAct.class);
                    startActivity(intent);
				}
			});
        if (mTraderList!=null&&mTraderList.size()>=0){
        	int size=mTraderList.size();
			String buyTitle=size+"家商户供货"+"  去购买";
			txt_buy.setText(buyTitle);	
        	if (size==0){
				lin_buy.setVisibility(View.GONE);
				btn_buy.setClickable(false);
				btn_buy.setSelected(true);
			}else{
				lin_buy.setVisibility(View.VISIBLE);
				btn_buy.setClickable(true);
				btn_buy.setSelected(false);
			}
        }

	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each branch corresponds to exactly one bound view; a
		// view that matches nothing is ignored.
		if (v==btn_left){
			 finish();
		}
		else if (v==btn_right){
			Intent intent=new Intent();
			intent.setClass(SpecialDetailAct.this, HomepageAct.class);
		    // FLAG_ACTIVITY_CLEAR_TOP clears every activity above an existing home screen in the
		    // task instead of stacking a new one on top.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		    startActivity(intent);
		}else if (v==txt_browser_special){
			// Opens the detail page in WebViewAct only when there is an item with a non-null
			// detail URL; otherwise the tap does nothing.
			String url=mSpecial==null?null:mSpecial.getDetail_url();
			if (url!=null){
		        Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intent.setClass(this,WebViewAct.class);
				startActivity(intent);
			}
		}else if (v==img_special||v==lin_buy){
			if (mTraderList!=null&&mTraderList.size()>0){
			    Intent intent=new Intent();
			    intent.setClass(SpecialDetailAct.this, TraderListAct.class);
			    startActivity(intent);
			}else {
				Toast.makeText(SpecialDetailAct.this, "目前没有商家供货", Toast.LENGTH_SHORT).show();
			}
			
		}else if (v==lin_guesslike){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("tag", "guesslike");
			// Passes only the item id; the list screen receives no list data from here.
			bundle.putString("special_id",mSpecial.getId());
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this,GuessLikeListAct.class);
			startActivity(intent);
		}else if (v==rel_guesslikes[0]){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt(SPECIAL_INDEX, 0);
			bundle.putParcelableArrayList("list", mEngine.mGuessLikeList.specialList);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, SpecialDetailAct.class);
			startActivity(intent);
			// With isNeedSave false this screen is replaced rather than stacked, so Back skips it.
			if (isNeedSave==false)
			    finish();
		}else if (v==rel_guesslikes[1]){	
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt(SPECIAL_INDEX, 1);
			bundle.putParcelableArrayList("list", mEngine.mGuessLikeList.specialList);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, SpecialDetailAct.class);
			startActivity(intent);
			if (isNeedSave==false)
			    finish();
		}else if (v==rel_guesslikes[2]){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt(SPECIAL_INDEX, 2);
			bundle.putParcelableArrayList("list", mEngine.mGuessLikeList.specialList);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, SpecialDetailAct.class);
			startActivity(intent);
			if (isNeedSave==false)
			    finish();
		}else if (v==lin_userlike){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("specialId", mSpecial.getId());
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, UserListAct.class);
			startActivity(intent);
		}else if (v==rel_userlikes[0]){
			// Each user tile checks the list size first, so a tap on a tile with no user behind it
			// is ignored.
			if (mUserLikeList.size()>0){
			    User user=mUserLikeList.get(0);
			    gotoUserCenter(user);
			}
		}else if (v==rel_userlikes[1]){
			if (mUserLikeList.size()>1){
			    User user=mUserLikeList.get(1);
			    gotoUserCenter(user);
			}
		}else if (v==rel_userlikes[2]){
			if (mUserLikeList.size()>2){
			    User user=mUserLikeList.get(2);
			    gotoUserCenter(user);
			}
		}else if (v==lin_trader){
			// Opens the trader list without extras.
			Intent intent=new Intent();
			intent.setClass(SpecialDetailAct.this, TraderListAct.class);
			startActivity(intent);
		}else if (v==img_traders[0]){
			// Each trader image opens the trader at the matching index.
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			Trader trader=mTraderList.get(0);
			bundle.putParcelable("trader", trader);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, TraderDetailAct.class);
			startActivity(intent);
		}else if (v==img_traders[1]){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			Trader trader=mTraderList.get(1);
			bundle.putParcelable("trader", trader);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, TraderDetailAct.class);
			startActivity(intent);
		}else if (v==img_traders[2]){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			Trader trader=mTraderList.get(2);
			bundle.putParcelable("trader", trader);
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, TraderDetailAct.class);
			startActivity(intent);
		}else if (v==btn_comment){
			TxkeApplication app=(TxkeApplication)getApplication();
			// Stores the engine in the application so initEngine in any later detail screen reuses
			// this instance and its lists.
			app.setSpecialEngine(mEngine);
			Intent intent=new Intent();
			
			Bundle bundle=new Bundle();
			if (mSpecial!=null){
			    bundle.putString("specialId", mSpecial.getId());
			    bundle.putString("specialName", mSpecial.getTitle());
			}
			intent.putExtras(bundle);
			intent.setClass(SpecialDetailAct.this, SpecialEvaluationAct.class);
			startActivity(intent);
		}else if (v==btn_share){
			// The share popup opens at the bottom of the screen when there is an item to share.
			// Each of its buttons is handled below.
			if (mSpecial!=null)
			    mPopWindow.showAtLocation(btn_share, Gravity.BOTTOM, 0,0); 
		}else if (v==btn_favored){
			// The engine receives this activity as context; its MSG_ADDFAVOR reply shows the toast
			// in mHandler.
			if (mSpecial!=null)
			    mEngine.addFavor(mSpecial.getId(),this);		
		}else if (v==btn_buy){
			
			if (mTraderList!=null&&mTraderList.size()>0){
			    Intent intent=new Intent();
			    intent.setClass(SpecialDetailAct.this, TraderListAct.class);
			    startActivity(intent);
			}else {
				Toast.makeText(SpecialDetailAct.this, "目前没有商家供货", Toast.LENGTH_SHORT).show();
			}
		}else if (v==btn_sms){
			// The SMS text embeds the item title and a detail link built from
			// SResources.LINK_VIEWDETAIL with action=0 and the item id.
			mPopWindow.dismiss();
			String message="我在食品导购应用《好食汇》发现一个很不错的食品：【"
					+mSpecial.getTitle()
					+"】，点击 "+ SResources.LINK_VIEWDETAIL+"?action=0&ID="+mSpecial.getId()+" 快来抢购噢";
	        UiUtils.sendMessage(this, "",message);
		}else if (v==btn_sina){
			// The three social shares differ only in wording and the "platform" extra; ShareAct
			// does the posting. The popup is dismissed after ShareAct starts.
			String content ="我在食品导购应用 @好食汇APP  发现了一个很不错的食品：【"+mSpecial.getTitle()
			        +"】，点击"+ SResources.LINK_VIEWDETAIL+"?action=0&ID="+mSpecial.getId()+" 快来抢购噢~||点击"
			        + SResources.LINK_APPWAPURL+" 免费安装《好食汇》客户端";
			Intent intent=new Intent();
	        Bundle bundle=new Bundle();
	        bundle.putString("content", content);
	        bundle.putString("platform", "sina");
	        intent.putExtras(bundle);
	        intent.setClass(this,ShareAct.class);
	        startActivity(intent);
			mPopWindow.dismiss();
		}else if (v==btn_tencent){
			String content ="我在 @好食汇  应用发现了一个宝贝【"+mSpecial.getTitle()
			        +"】，点击"+ SResources.LINK_VIEWDETAIL+"?action=0&ID="+mSpecial.getId()+" 快来抢购噢~||点击"
			        + SResources.LINK_APPWAPURL+" 免费安装《好食汇》客户端";
			Intent intent=new Intent();
	        Bundle bundle=new Bundle();
	        bundle.putString("content", content);
	        bundle.putString("platform", "qq");
	        intent.putExtras(bundle);
	        intent.setClass(this,ShareAct.class);
	        startActivity(intent);
			mPopWindow.dismiss();
		}else if (v==btn_renren){
			String content ="我在 @好食汇  应用发现了一个宝贝【"+mSpecial.getTitle()
			        +"】，点击"+ SResources.LINK_VIEWDETAIL+"?action=0&ID="+mSpecial.getId()+" 快来抢购噢~||点击"
			        + SResources.LINK_APPWAPURL+" 免费安装《好食汇》客户端";
			Intent intent=new Intent();
	        Bundle bundle=new Bundle();
	        bundle.putString("content", content);
	        bundle.putString("platform", "renren");
	        intent.putExtras(bundle);
	        intent.setClass(this,ShareAct.class);
	        startActivity(intent);
			mPopWindow.dismiss();

		}else if (v==btn_cancel){
			mPopWindow.dismiss();
		}
		
	}
	
	/**
	 * Opens the user's profile: the viewer's own username leads to PersonalCenterAct with no
	 * extras, and any other user leads to UserCenterAct with the profile fields.
	 */
	private void gotoUserCenter(User user){
		if (user!=null){
		    String username=user.getUsername();
		    String mCurUser=UiUtils.getCurUserName(this);
		    Intent intent=new Intent();
		    // A user whose username is null would throw here, because equals is called on it; null
		    // user objects are skipped by the outer check.
		    if (username.equals(mCurUser))
			    intent.setClass(this, PersonalCenterAct.class);
		    else{
		        Bundle bundle=new Bundle();
		        bundle.putString("username", user.getUsername());
		        bundle.putString("nickname", user.getNickname());
		        bundle.putString("avatar", user.getAvatar());
		        // The user's city is passed under the key "hometown".
		        bundle.putString("hometown", user.getCity());
		        intent.putExtras(bundle);
			    intent.setClass(this, UserCenterAct.class);
		   }
		   startActivity(intent);
		}
	}
	
	private void initPopWindow(){
		LayoutInflater inflater=getLayoutInflater();
		View popView=inflater.inflate(R.layout.pop_share, null);
		// Full width, content height, shown at the bottom by the share click.
		mPopWindow=new PopupWindow(popView,
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		// A non-null background drawable lets the popup close on an outside touch or the back key,
		// and setFocusable lets it receive those key events.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		btn_sms=(Button)popView.findViewById(R.id.btn_sms);
		btn_sina=(Button)popView.findViewById(R.id.btn_sina);
		btn_tencent=(Button)popView.findViewById(R.id.btn_tencent);
		btn_renren=(Button)popView.findViewById(R.id.btn_renren);
		btn_cancel=(Button)popView.findViewById(R.id.btn_cancel);
		btn_sms.setOnClickListener(this);
	    btn_sina.setOnClickListener(this);
	    btn_tencent.setOnClickListener(this);
	    btn_renren.setOnClickListener(this);
	    btn_cancel.setOnClickListener(this);
		
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	// Bitmaps fetched by the image manager are released whenever the screen leaves the
    	// foreground, so onResume's refresh calls refetch the images.
    	mImgManager.clearBitmap();
    }

    @Override
    protected void onResume() {
    	super.onResume();
   	    // Registering again makes this screen the engine's observer on each return, even if
   	    // another screen registered since.
   	    mEngine.setObserver("specialdetailact", mHandler);
   	    mEngine.mGuessLikeList.reset();
	    mEngine.mTraderList.reset();
	    mEngine.mUserLikeList.reset();
   	    // The sections are redrawn from the reset lists before the downloads start, then each is
   	    // redrawn again when its message arrives.
   	    refreshGuessLike();
   	    refreshUserLike();
	    refreshTrader();
   	    getAttachData(false);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Releases bitmaps again in case the activity is destroyed without another pause clearing
    	// them.
    	mImgManager.clearBitmap();
    	// Removing this handler stops later replies from reaching this finished activity. A detail
    	// screen below it has registered its own handler under the same key and keeps it.
    	mEngine.removeObserver("specialdetailact", mHandler);
    }
}
