/*
 * Shows one evaluation, taken from the "evaluation" Parcelable extra of the launching intent, and
 * then asks a SpecialEngine for two things: the reviewer's other specials and the comments on this
 * evaluation. The engine fills its own lists, which this activity holds by reference in
 * mEvaOtherSpecial and mCommentList. The engine reports back through mHandler, registered under
 * the key "evadetailact". The handler then fills the three "other specials" tiles, or shows the
 * comment block and tells the adapter to redraw. Views must be looked up before initData writes
 * into them and creates the adapter. Clicks open comment publishing, the comment list, a user
 * page, a list of that user's other specials, or the detail of a tapped tile.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.CommentSimpleAdapter;
import txke.control.MyListView;
import txke.entity.Comment;
import txke.entity.Evaluation;
import txke.entity.GeoInfo;
import txke.entity.Special;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class EvaluationDetailAct extends Activity implements View.OnClickListener{
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	
	 private LinearLayout lin_userinfo;
	 private ImageView img_avatar;
	 private ImageView img_cert;
	 private TextView txt_username;
	 private TextView txt_hometown;
	 private TextView txt_special;
	 private RatingBar rat_score;
	 private TextView txt_evacontent;
	 private ImageView img_eva;
	 private TextView txt_location;
	 private TextView txt_devicedate;
	 private LinearLayout lin_comment;
	 
	 private LinearLayout lin_evaotherspecials;
	 
	 private TextView txt_ta;
	 
	 private LinearLayout lin_evaotherspecialimgs;
	 /**
	  * Parallel arrays of three: slot i in each array belongs to the same tile (container, title,
	  * image), and all are filled in initControl.
	  */
	 private RelativeLayout[] rel_evaotherspecials;
	 private TextView[] txt_evaotherspecials;
	 private ImageView[] img_evaotherspecials;
 
	 private SpecialEngine mEngine;
	 private MyListView list_comment;
	 private CommentSimpleAdapter mAdapter; 
	 /**
	  * Null when the intent carries no extras; most of the code below checks for this before
	  * reading it.
	  */
	 private Evaluation mEvaluation ;
	 private User mCurUser;
	 /**
	  * The same list object as mEngine.mCommentList, so items the engine adds become visible to
	  * the adapter that initData binds to it.
	  */
	 private ArrayList<Comment> mCommentList;
	 private ArrayList<Special> mEvaOtherSpecial;
	 private ImageManager mImgManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluationdetail);
		mImgManager = new ImageManager(this);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mEvaluation = (Evaluation) bundle.getParcelable("evaluation");
		}
		initEngine();
		// The engine may be the one shared through the application, so its other-specials state is
		// reset first and the list reference is taken only afterwards.
		mEngine.mEvaOtherSpecial.reset();
		mEvaOtherSpecial = mEngine.mEvaOtherSpecial.specialList;
		
		mCommentList = mEngine.mCommentList;
		// Emptying the shared list keeps comments left over from an earlier evaluation off screen
		// until the new request answers.
		mCommentList.clear();
		initControl();
		initData();
		
		// Empty-string defaults still let both requests go out when no evaluation was passed.
		String username="";
		String specialId="";
		String evaId="";
		if(mEvaluation!=null){
			username = mEvaluation.getUserName();
			specialId = mEvaluation.getSpecialId();
			evaId = mEvaluation.getId();
			
		}
		mEngine.getOtherEvaSpecial(username, specialId, 1);
		mEngine.getCommentList(evaId, 0, this, false);
	}
	/**
	 * Reuses the application's engine when it has one and otherwise creates one; the observer key
	 * registered here is the one onDestroy removes.
	 */
	private void initEngine(){
		TxkeApplication application = (TxkeApplication)getApplication();
		mEngine = application.getSpecialEngine();
		if(mEngine==null){
			mEngine = new SpecialEngine(EvaluationDetailAct.this);
		}
		mEngine.setObserver("evadetailact", mHandler);
		
	}
	/**
	 * Built with no explicit Looper, so it runs messages on the thread that constructs the
	 * activity, which lets it touch views directly.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
			// 2014: other specials of this user loaded, 2016: comment list loaded
			if(result == SpecialEngine.MSG_GETOTEREVASPECIAL){
				refreshOtherEvaSpecial();
			}else if(result==SpecialEngine.MSG_GETCOMMENTNEW){
				// The comment block appears only once at least one comment has arrived; an empty
				// reply keeps it hidden.
				if(mCommentList.size()>0){
					lin_comment.setVisibility(View.VISIBLE);
				}else{
					lin_comment.setVisibility(View.GONE);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		}
		
	};
	/**
	 * Fills at most three tiles from the first entries of the list. For example, with two
	 * specials, tiles 0 and 1 get a title and an image while tile 2 becomes INVISIBLE. A null or
	 * empty list returns at once and leaves both sections GONE, as initControl set them.
	 */
	private void refreshOtherEvaSpecial(){
		final int size = 3;
		if(mEvaOtherSpecial==null || mEvaOtherSpecial.size()<1){
			return;
		}
		lin_evaotherspecials.setVisibility(View.VISIBLE);
		lin_evaotherspecialimgs.setVisibility(View.VISIBLE);
		
		for(int i=0;i<size;i++){
			if(i<mEvaOtherSpecial.size()){
				rel_evaotherspecials[i].setVisibility(View.VISIBLE);
				Special special = mEvaOtherSpecial.get(i);
				String name = special.getTitle();
				txt_evaotherspecials[i].setText(name);
				String imgUrl=special.getOtherImg();
				// A tile whose special has no image URL keeps whatever drawable its ImageView
				// already has.
				if(imgUrl!=null){
					mImgManager.fetchDrawableOnThread(imgUrl, img_evaotherspecials[i]);
				}
			}else{
				// INVISIBLE rather than GONE keeps the space of the missing tile, so the shown
				// tiles stay in their slots.
				rel_evaotherspecials[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	private void initControl(){
		initTitle();
		lin_userinfo = (LinearLayout) findViewById(R.id.lin_userinfo);
		img_avatar = (ImageView)findViewById(R.id.img_avatar);
		img_cert  = (ImageView)findViewById(R.id.img_cert);
		txt_username = (TextView)findViewById(R.id.txt_username);
		txt_hometown = (TextView)findViewById(R.id.txt_hometown);
		txt_special = (TextView)findViewById(R.id.txt_special);
		rat_score = (RatingBar)findViewById(R.id.rat_score);
		txt_evacontent = (TextView)findViewById(R.id.txt_evacontent);
		img_eva = (ImageView)findViewById(R.id.img_eva);
		txt_location = (TextView)findViewById(R.id.txt_location);
		txt_devicedate = (TextView)findViewById(R.id.txt_devicedate);
		lin_comment = (LinearLayout)findViewById(R.id.lin_comment);
		list_comment = (MyListView)findViewById(R.id.list_comment);
		lin_evaotherspecials = (LinearLayout)findViewById(R.id.lin_evaotherspecials);
		lin_evaotherspecialimgs = (LinearLayout)findViewById(R.id.lin_evaotherspecialimgs);
		// Both sections stay hidden until refreshOtherEvaSpecial finds at least one special.
		lin_evaotherspecials.setVisibility(View.GONE);
		lin_evaotherspecialimgs.setVisibility(View.GONE);
		rel_evaotherspecials = new RelativeLayout[3];
		rel_evaotherspecials[0] = (RelativeLayout)findViewById(R.id.rel_evaotherspecial1);
		rel_evaotherspecials[1] = (RelativeLayout)findViewById(R.id.rel_evaotherspecial2);
		rel_evaotherspecials[2] = (RelativeLayout)findViewById(R.id.rel_evaotherspecial3);
		txt_evaotherspecials = new TextView[3];
		txt_evaotherspecials[0] = (TextView)findViewById(R.id.txt_evaotherspecial1);
		txt_evaotherspecials[1] = (TextView)findViewById(R.id.txt_evaotherspecial2);
		txt_evaotherspecials[2] = (TextView)findViewById(R.id.txt_evaotherspecial3);
		img_evaotherspecials = new ImageView[3];
		img_evaotherspecials[0] = (ImageView)findViewById(R.id.img_evaotherspecial1);
		img_evaotherspecials[1] = (ImageView)findViewById(R.id.img_evaotherspecial2);
		img_evaotherspecials[2] = (ImageView)findViewById(R.id.img_evaotherspecial3);
		UiUtils.adjustImageView(this, img_evaotherspecials[0], 12);
		UiUtils.adjustImageView(this, img_evaotherspecials[1], 12);
		UiUtils.adjustImageView(this, img_evaotherspecials[2], 12);
		// Hidden until the handler sees a non-empty comment list.
		lin_comment.setVisibility(View.GONE);
		
		lin_userinfo.setOnClickListener(this);
		lin_comment.setOnClickListener(this);
		lin_evaotherspecials.setOnClickListener(this);
		rel_evaotherspecials[0].setOnClickListener(this);
		rel_evaotherspecials[1].setOnClickListener(this);
		rel_evaotherspecials[2].setOnClickListener(this);
		// Makes the special's name focusable in touch mode and gives it focus, so the starting
		// focus lands on that view.
		txt_special.setFocusable(true); 
		txt_special.setFocusableInTouchMode(true); 
		txt_special.requestFocus(); 
	 // Must be looked up before initData, which may replace this view's text.
	 txt_ta = (TextView)findViewById(R.id.txt_ta);
	}
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left =(Button) view.findViewById(R.id.btn_left);
		btn_right =(Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("评论");
		txt_title.setText("点评详情");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	/**
	 * Does nothing when mEvaluation is null, so the views keep their layout defaults and no
	 * adapter is created.
	 */
	private void  initData(){
		if(mEvaluation!=null){
			 String name = mEvaluation.getNickName();
			 // An empty or missing nickname falls back to the username for the display name.
			 if(name==null || name.length()<1){
				 name = mEvaluation.getUserName();
			 }
			 mCurUser = ((TxkeApplication)this.getApplication()).getCurUser();
			 if(mCurUser!=null){
				 // The heading changes only when the current user matches on both nickname
				 // (TextUtils.equals accepts nulls) and username; otherwise the layout's text
				 // stays.
				 if(TextUtils.equals(mCurUser.getNickname(), mEvaluation.getNickName())
						 &&mCurUser.getUsername().equals(mEvaluation.getUserName())	 ){
					  txt_ta.setText("我点评的其他食品");
				 }
			 }
			 String imgUrl = mEvaluation.getAvatar();
			if (imgUrl != null && imgUrl.length() > 0) {
				mImgManager.fetchDrawableOnThread(imgUrl, img_avatar);
			}
			txt_username.setText(name);
			img_cert.setVisibility(View.INVISIBLE);
			String hometown = mEvaluation.getHometown();
			// For example, hometown "X" becomes "籍贯：X", while null or "" gives an empty line
			// rather than a bare label.
			if(hometown!=null && hometown.length()>0){
				hometown = "籍贯："+hometown;
			}else{
				hometown ="";
			}
			txt_hometown.setText(hometown);
			txt_special.setText(mEvaluation.getSpecialName());
			
			 
			rat_score.setRating(mEvaluation.getScore());
			 
		 
			txt_evacontent.setText(mEvaluation.getContent());
			imgUrl = mEvaluation.getImgUrl();
			if ( imgUrl !=null && imgUrl.length()>0 ) {
				mImgManager.fetchDrawableOnThread(mEvaluation.getImgUrl(), img_eva);
			}else{
				// With no image URL, the evaluation image takes no space.
				img_eva.setVisibility(View.GONE);
			}
			String location="";
			 // Falls back in order: the geo location, then the geo city, then "未知". The result is
			 // always shown with the "地理位置：" prefix.
			 GeoInfo geoInfo = mEvaluation.getGeoInfo();
			 if(geoInfo!=null){
				 location= geoInfo.getLocation();
				 if(location==null || location.length()<1){
					 location = geoInfo.getCity();
				 }
			 }
			 if(location==null || location.length()<1){
				 location = "未知";
			 }
			 location = "地理位置："+location;
			 txt_location.setText(location);
			 
			 String t= "";
			 // With a platform, the line reads "来自<platform>客户端" plus spaces, followed by the
			 // formatted creation time; without one, only the time is shown.
			 if(geoInfo!=null && geoInfo.getPlatform()!=null && geoInfo.getPlatform().length()>0){
				 t = "来自"+geoInfo.getPlatform()+"客户端    ";
				 
			 }
			 
			 
			 t = t+UiUtils.Millis2Time(mEvaluation.getCreated());
			 txt_devicedate.setText(t);
			 // The adapter wraps the shared comment list, so the handler's notifyDataSetChanged is
			 // enough to show newly loaded comments.
			 mAdapter = new CommentSimpleAdapter(this);
			 mAdapter.setList(mCommentList);
			 list_comment.setAdapter(mAdapter);
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initControl and initTitle.
		if(v==btn_left){
			finish();
		}else if(v==btn_right&&mEvaluation!=null){
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("evaluationId", mEvaluation.getId());
			in.putExtras(bundle);
			in.setClass(this, CommentPublishAct.class);
			startActivity(in);
		}else if(v==lin_userinfo){
			if(mEvaluation!=null){
				// Builds a User from the evaluation's fields for gotoUserCenter; the hometown is
				// carried in the city field.
				User user = new User();
				user.setUsername(mEvaluation.getUserName());
				user.setNickname(mEvaluation.getNickName());
				user.setAvatar(mEvaluation.getAvatar());
				user.setCity(mEvaluation.getHometown());
				gotoUserCenter(user);
			}}else if(v==lin_comment){
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("evaluationId", mEvaluation.getId());
			in.putExtras(bundle);
			in.setClass(this, CommentListAct.class);
			startActivity(in);
			
		
		}else if(v==lin_evaotherspecials){
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			// The tag "evaother" with the reviewer's username and the current special id lets
			// GuessLikeListAct list that user's other specials.
			bundle.putString("tag", "evaother");
			bundle.putString("username", mEvaluation.getUserName());
			bundle.putString("special_id", mEvaluation.getSpecialId());
			
			in.putExtras(bundle);
			in.setClass(this, GuessLikeListAct.class);
			startActivity(in);
			
		
		}else if(v==rel_evaotherspecials[0]){
			 // Hands this engine to the application before opening the detail screen, and passes
			 // the tapped tile's index together with the whole list.
			 TxkeApplication a = (TxkeApplication)this.getApplication();
			 a.setSpecialEngine(mEngine);
			 Intent in =new Intent();
			 Bundle bundle = new Bundle();
			 bundle.putInt("special_index", 0);
			 bundle.putParcelableArrayList("list", mEngine.mEvaOtherSpecial.specialList);
			 in.putExtras(bundle);
			 in.setClass(this, SpecialDetailAct.class);
			 startActivity(in);
		}else if(v==rel_evaotherspecials[1]){
			 TxkeApplication a = (TxkeApplication)this.getApplication();
			 a.setSpecialEngine(mEngine);
			 Intent in =new Intent();
			 Bundle bundle = new Bundle();
			 bundle.putInt("special_index", 1);
			 bundle.putParcelableArrayList("list", mEngine.mEvaOtherSpecial.specialList);
			 in.putExtras(bundle);
			 in.setClass(this, SpecialDetailAct.class);
			 startActivity(in);
		}else if(v==rel_evaotherspecials[2]){
			 TxkeApplication a = (TxkeApplication)this.getApplication();
			 a.setSpecialEngine(mEngine);
			 Intent in =new Intent();
			 Bundle bundle = new Bundle();
			 bundle.putInt("special_index", 2);
			 bundle.putParcelableArrayList("list", mEngine.mEvaOtherSpecial.specialList);
			
			 in.putExtras(bundle);
			 in.setClass(this, SpecialDetailAct.class);
			 startActivity(in);
		}
	}
	/**
	 * Opens PersonalCenterAct when the username matches the current user name from UiUtils.
	 * Otherwise it opens UserCenterAct, with the username, nickname, avatar and hometown as
	 * extras.
	 */
	private void gotoUserCenter(User user){
		if(user!=null){
			String username = user.getUsername();
			
			
			 String curusername = UiUtils.getCurUserName(this);
			 
			 Intent in  = new Intent();
			 
			 if(username.equals(curusername)){
				 
				 in.setClass(this, PersonalCenterAct.class);
				 
			 }else{
				 Bundle bundle = new Bundle();
				 bundle.putString("username", user.getUsername());
				 bundle.putString("nickname", user.getNickname());
				 bundle.putString("avatar", user.getAvatar());
				 bundle.putString("hometown", user.getCity());
				 in.putExtras(bundle);
				 in.setClass(this,UserCenterAct.class);
			 
			 }
			 startActivity(in);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded bitmaps and unregisters the observer, so the engine stops posting to
		// this activity's handler.
		mImgManager.clearBitmap();
		mImgManager =null;
		
		mEngine.removeObserver("evadetailact");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Bitmaps are freed whenever the screen leaves the foreground; onResume fetches the tile
		// images again.
		mImgManager.clearBitmap();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the tile images again after onPause's clearBitmap. Before the engine has
		// answered, the list is still empty and this returns at once.
		refreshOtherEvaSpecial();
	}
	
	
}
