/*
 * Shows one group-buy deal, taken from the launching intent's "tuan" parcelable and "index" int,
 * and lets the user step to the deals on either side of it in the engine's shared home list.
 * onCreate only binds views. Each onResume calls initData, which fills the deal fields, tip, shop
 * rows and neighbour previews, then starts a Timer whose task posts MSG_TIMER to the main-thread
 * handler so displayTime repaints the countdown once a second. onPause and onDestroy cancel that
 * timer, so ticks arrive only while the screen is resumed. Tapping a neighbour starts a new
 * instance with that deal and index and finishes this one.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import txke.entity.Tuan;
import txke.entity.TuanShop;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class TuanDetailAct extends Activity implements View.OnClickListener {
	/**
	 * The only message code the timer task sends; handleMessage ignores any other code.
	 */
	private static final int MSG_TIMER = 10000;
	private Button btn_left; 
	private Button btn_right;
	private TextView txt_title;
	
	private TextView txt_tuan_title, txt_price, txt_original_price, txt_discount;
	private TextView txt_jieyue, txt_buynum, txt_tip,txt_lastTuan, txt_nexttuan;
	private TextView txt_day, txt_hour, txt_minute;
	private LinearLayout lin_tip, lin_shop, lin_shop_content, lin_otherTuan,lin_otherTuan_tab;
	private RelativeLayout rel_lasttuan, rel_nexttuan;
	private Button btn_goto;
	private ImageView img_lastTuan , img_nextTuan, img_tuan_logo;
	
	private ImageManager mImgManager;
	private Tuan mTuan;
	/**
	 * Set by refreshOtherTuan and read by onClick; they stay null while the shared list has one
	 * deal or none, so the preview taps do nothing.
	 */
	private Tuan mLastTuan, mNextTuan;

	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private SpecialEngine mEngine;
	/**
	 * Position of mTuan in mEngine.mHomeTuanList.tuanList, from the "index" extra, and 0 when
	 * there are no extras; neighbours are chosen relative to it.
	 */
	private int mIndex;
	/**
	 * Neighbour positions computed by refreshOtherTuan, passed on as the "index" extra when the
	 * user opens that neighbour.
	 */
	private int mLastIndex;
	private int mNextIndex;
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread; the Timer thread cannot touch views itself and only posts here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what == MSG_TIMER)
			 {
				 displayTime();
			 }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuandetail);
		// Unlike TuanListAct.initEngine, a newly created engine here is not stored on the
		// application.
		initEngine();
		Bundle bundle = getIntent().getExtras();
		// Without extras mTuan stays null, so initData draws nothing and starts no timer.
		if(bundle != null){
			mTuan = bundle.getParcelable("tuan");
			mIndex = bundle.getInt("index");
		}
		mImgManager = new ImageManager(this);
		initControl();
	}
	
	private void initEngine()
	{
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if( mEngine==null){
			mEngine = new SpecialEngine(this);
		}
	}
	private void initControl(){
		initTitle();
		initTuanView();
		lin_tip = (LinearLayout)findViewById(R.id.lin_tip);
		txt_tip = (TextView)findViewById(R.id.txt_tip);
		lin_shop = (LinearLayout)findViewById(R.id.lin_shop);
		lin_shop_content = (LinearLayout)findViewById(R.id.lin_shop_content);
		txt_day = (TextView)findViewById(R.id.txt_day);
		txt_hour = (TextView)findViewById(R.id.txt_hour);
		txt_minute = (TextView)findViewById(R.id.txt_minute);
		btn_goto = (Button)findViewById(R.id.btn_goto);
		lin_otherTuan_tab = (LinearLayout)findViewById(R.id.lin_othertuan_tab);
		lin_otherTuan = (LinearLayout)findViewById(R.id.lin_othertuan);
		
		rel_lasttuan = (RelativeLayout)findViewById(R.id.rel_lasttuan);
		rel_nexttuan = (RelativeLayout)findViewById(R.id.rel_nexttuan);
		img_lastTuan = (ImageView)findViewById(R.id.img_lasttuan);
		img_nextTuan = (ImageView)findViewById(R.id.img_nexttuan);
		txt_lastTuan = (TextView)findViewById(R.id.txt_lasttuan);
		txt_nexttuan = (TextView)findViewById(R.id.txt_nexttuan);
		// The other-deal section stays hidden unless refreshOtherTuan finds at least two deals.
		lin_otherTuan_tab.setVisibility(View.GONE);
		lin_otherTuan.setVisibility(View.GONE);
		
		rel_lasttuan.setOnClickListener(this);
		rel_nexttuan.setOnClickListener(this);
		btn_goto.setOnClickListener(this);
	}

	private void initTitle() {
		View titleView = findViewById(R.id.inc_title);
		btn_left = (Button) titleView.findViewById(R.id.btn_left);
		btn_right = (Button) titleView.findViewById(R.id.btn_right);
		txt_title = (TextView) titleView.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("团购详情");
		btn_left.setOnClickListener(this);
	}

	private void initTuanView()
	{
		txt_tuan_title = (TextView)findViewById(R.id.txt_tuan_title);
		img_tuan_logo = (ImageView)findViewById(R.id.img_tuan_logo);
		txt_price = (TextView)findViewById(R.id.txt_price);
		txt_original_price = (TextView)findViewById(R.id.txt_original_price);
		txt_discount = (TextView)findViewById(R.id.txt_discount);
		txt_jieyue = (TextView)findViewById(R.id.txt_jieyue);
		txt_buynum = (TextView)findViewById(R.id.txt_buynum);
		
	}
	
	/**
	 * Fills the header fields from mTuan and then refreshes the neighbour previews; initData calls
	 * it only once mTuan is known to be non-null.
	 */
	private void RefreshTuan()
	{
	
		if(mTuan != null)
		{
			//设置标题
			String title = "";
			// A non-empty site is put in front of the title in brackets, e.g. site "A" and title
			// "B" give "[A]B".
			if(mTuan.getSite() != null && mTuan.getSite().length() >0)
			{
				title = "[" + mTuan.getSite() +"]";
			}
			title += mTuan.getTitle();
			txt_tuan_title.setText(title);
			//设置图标
			String imgUrl = mTuan.getImgDetailUrl();
			if(imgUrl != null && imgUrl.length() >0)
			{
				// The image loads asynchronously into the view, so the text below is set without
				// waiting.
				mImgManager.fetchDrawableOnThread(imgUrl, img_tuan_logo);
			}
			//现价
			String yenxianjia = "￥ " + mTuan.getPrice();
			txt_price.setText(yenxianjia);
			//原价
			String yejia = "原价：￥" + mTuan.getValue();
			txt_original_price.setText(yejia);
			//折扣
			String discount = "折扣：" + mTuan.getRebate();
			txt_discount.setText(discount);
			//节约
			DecimalFormat df = new DecimalFormat("0.0");
			// Savings are value minus price to one decimal, e.g. value 100 and price 58.5 give
			// "节省：￥41.5".
			String yeJieYue = "节省：￥" + df.format(mTuan.getValue() - mTuan.getPrice());
			txt_jieyue.setText(yeJieYue);
			//人数
			String buynum = String.valueOf(mTuan.getBought());
			buynum +="人已购买";
			SpannableStringBuilder slitemtext = new SpannableStringBuilder(buynum);
			int start = 0;
			// Only the digits of the count are red: for 120 buyers the span covers characters 0 to
			// 3 of "120人已购买".
			int end = String.valueOf(mTuan.getBought()).length();
			slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_buynum.setText(slitemtext);
		}
		refreshOtherTuan();
	}
	
	/**
	 * Picks the previous and next deals with wrap-around. For a list of 5: index 0 gives 4 and 1,
	 * index 4 gives 3 and 0, index 2 gives 1 and 3. For a list of 2, both previews show the other
	 * deal.
	 */
	private void refreshOtherTuan()
	{
		ArrayList<Tuan> list = mEngine.mHomeTuanList.tuanList;
		if(list.size() > 1)
		{
			lin_otherTuan_tab.setVisibility(View.VISIBLE);
			lin_otherTuan.setVisibility(View.VISIBLE);
			
			mLastIndex = mIndex - 1;
			mNextIndex = mIndex + 1;
			
			if(mIndex == 0)
			{
				mLastIndex = list.size() - 1;;
				mNextIndex = 1;
			}
			if(mIndex == list.size() - 1)
			{
				mLastIndex = mIndex - 1;
				mNextIndex = 0;
			}
			// Guards an index that no longer fits the list, e.g. index 7 in a list of 3 gives 6
			// and 8, so both previews are hidden instead of throwing.
			if(mLastIndex <0 || mLastIndex >= list.size())
			{
				rel_lasttuan.setVisibility(View.INVISIBLE);
			}else
			{
				rel_lasttuan.setVisibility(View.VISIBLE);
				mLastTuan = list.get(mLastIndex);
				String txt = "现价：";
				// The red span starts after the "现价：" label and covers the "￥price" part.
				int start = txt.length();
				txt += "￥" +  mLastTuan.getPrice();
				int end = txt.length();
				SpannableStringBuilder slitemtext = new SpannableStringBuilder(txt);
				slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_lastTuan.setText(slitemtext);
				
				String imgUrl = mLastTuan.getImgUrl();
				if(imgUrl != null && imgUrl.length() >0)
				{
					mImgManager.fetchDrawableOnThread(imgUrl, img_lastTuan);
				}
				
			}
			
			
			if(mNextIndex <0 || mNextIndex >= list.size())
			{
				rel_nexttuan.setVisibility(View.INVISIBLE);
			}else
			{
				rel_nexttuan.setVisibility(View.VISIBLE);
				mNextTuan = list.get(mNextIndex);
				String txt = "现价：";
				int start = txt.length();
				txt += "￥" +  mNextTuan.getPrice();
				int end = txt.length();
				SpannableStringBuilder slitemtext = new SpannableStringBuilder(txt);
				slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_nexttuan.setText(slitemtext);
				String imgUrl = mNextTuan.getImgUrl();
				if(imgUrl != null && imgUrl.length() >0)
				{
					mImgManager.fetchDrawableOnThread(imgUrl, img_nextTuan);
				}
			}
		}
	}
	
	/**
	 * Runs on every resume, so it must tolerate views already filled and a timer already running.
	 */
	private void initData() {
		if (mTuan != null) {
			RefreshTuan();
			//小提示
			String tiptext = mTuan.getTip();
			// An empty or null tip hides both the tip block and its text.
			if(tiptext != null && tiptext.length() > 0){
				txt_tip.setText(tiptext);
			}else
			{
				lin_tip.setVisibility(View.GONE);
				txt_tip.setVisibility(View.GONE);
			}
				
			//商家信息
			ArrayList<TuanShop> list = mTuan.getShopList();
			if(list != null && list.size() > 0)
			{
				// called again on every resume, so drop the rows added last time
				lin_shop_content.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(this);
				for(int i = 0; i < list.size(); i++)
				{
					TuanShop shop = list.get(i);
					View convertView = inflater.inflate(R.layout.inc_shopcontent, null);
					TextView txt_shopname = (TextView)convertView.findViewById(R.id.txt_shopname);
					TextView txt_shopaddress= (TextView)convertView.findViewById(R.id.txt_shopaddress);
					TextView txt_shopphone = (TextView)convertView.findViewById(R.id.txt_shopphone);
					txt_shopname.setText(shop.getName());
					String content = "商家地址：" + shop.getAddress();
					txt_shopaddress.setText(content);
					String tel = "电话：" + shop.getPhone();
					txt_shopphone.setText(tel);
					lin_shop_content.addView(convertView);
				}
			}else
			{
					// With no shops the whole shop section is hidden.
					lin_shop.setVisibility(View.GONE);
			}  
			
			// Draws the countdown at once so the fields are not blank before the first tick 100 ms
			// later.
			displayTime();
			
			// Cancels any leftover timer so two tasks never post ticks at the same time.
			if (mTimer != null) {
				mTimer.cancel();
				if (mTimerTask != null)
					mTimerTask.cancel();
				mTimerTask = null;
				mTimer = null;
			}
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_TIMER);
				}
			};
			// First tick after 100 ms, then one every 1000 ms; run() executes on the Timer's own
			// thread, which is why it only sends a message.
			mTimer.schedule(mTimerTask, 100, 1000);
			
		}
	}
	
	/**
	 * endTime is in seconds, compared with currentTimeMillis divided by 1000; 0 counts as ended.
	 * Once the deal has ended the timer stops and the fields show the ended text.
	 */
	private void displayTime()
	{
		long endTime = mTuan.getEndTime();
		if (endTime <= (System.currentTimeMillis() / 1000) || endTime == 0) {
			if (mTimer != null) {
				mTimer.cancel();
				if (mTimerTask != null)
					mTimerTask.cancel();
				mTimerTask = null;
				mTimer = null;
			}
			txt_day.setText("已经结束");
			txt_hour.setText("");
			txt_minute.setText("");
		}else
		{
			// remaining time in minutes
			long chaTime = (endTime - System.currentTimeMillis() / 1000) / 60;
			String chaDay = String.valueOf(chaTime / 1440);
			String chaHour = String.valueOf((chaTime % 1440)/60);
			String chaMinute = String.valueOf(chaTime % 60);
			
			String txt_day2 = "剩余时间" + chaDay+"天";
			SpannableStringBuilder slitemtext = new SpannableStringBuilder(txt_day2);
			// The red span covers only the day number after the "剩余时间" prefix.
			int start = "剩余时间".length();
			int end = start + chaDay.length();
			slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_day.setText(slitemtext);
			
			String txt_hour2 = chaHour +"小时";
			slitemtext = new SpannableStringBuilder(txt_hour2);
			start = 0;
			end = chaHour.length();
			slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_hour.setText(slitemtext);
			
			String txt_minute2 = chaMinute +"分钟";
			slitemtext = new SpannableStringBuilder(txt_minute2);
			start = 0;
			end = chaMinute.length();
			slitemtext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_minute.setText(slitemtext);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();
		mTimerTask = null;
		mTimer = null;
	}

	/**
	 * Stops the ticks while the screen is hidden; onResume restarts them through initData.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();
		mTimerTask = null;
		mTimer = null;
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_left)
		{
			this.finish();
		}else
		if(v == btn_goto)
		{
			if(mTuan != null)
			{
				String detailUrl = mTuan.getDetailUrl();
				// The detail URL goes through UiUtils.addTaobaoTTID before being handed to
				// WebViewAct as the "url" extra.
				detailUrl = UiUtils.addTaobaoTTID(detailUrl, this);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", detailUrl);
				intent.putExtras(bundle);
				intent.setClass(this, WebViewAct.class);
				this.startActivity(intent);
			}
		}else
			if(v == rel_lasttuan)
			{
				
				if(mLastTuan != null)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("tuan", mLastTuan);
					bundle.putInt("index", mLastIndex);
					intent.putExtras(bundle);
					intent.setClass(this, TuanDetailAct.class);
					startActivity(intent);
					// Finishing after starting the neighbour keeps the back stack from growing as
					// the user steps through deals.
					this.finish();
				}
			}else 
				if(v == rel_nexttuan)
				{
					
					if(mNextTuan != null)
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("tuan", mNextTuan);
						bundle.putInt("index", mNextIndex);
						intent.putExtras(bundle);
						intent.setClass(this, TuanDetailAct.class);
						startActivity(intent);
						this.finish();
					}
				}
	}

}
