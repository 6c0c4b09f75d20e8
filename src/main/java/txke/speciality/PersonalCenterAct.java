/*
 * Shows the current user's profile and links to editing, favourites and evaluations. onCreate
 * reads the user from TxkeApplication, registers mHandler with the shared or a new SpecialEngine,
 * and looks up the views. onResume reads the user again and fills the profile fields through
 * initData, so changes made in UserInfoEditAct appear on return. The favourite and evaluation
 * screens receive the username as an extra.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class PersonalCenterAct extends Activity implements View.OnClickListener{

	private ImageManager mImgManager;
	private User mUser;
	private SpecialEngine mEngine;
	
	private Button btn_left,btn_right;
	private TextView txt_title,txt_username,txt_hometown,txt_birthday;
	private TextView txt_note;
	private ImageView img_avatar,img_cert,img_gender;
	private Button btn_userinfo;
	private LinearLayout lin_favor,lin_eva;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		mImgManager = new ImageManager(this);
		TxkeApplication app = (TxkeApplication)getApplication();
		mUser = app.getCurUser();
		initEngine();
		initControl();
	}
	
	/**
	 * The engine comes from the application when one is stored there; otherwise a new one is
	 * built. mHandler is already set at this point because field initializers run before onCreate.
	 */
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine==null)
			mEngine = new SpecialEngine(this);
		mEngine.setObserver("personalcenter", mHandler);
	}
	
	private void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
			mb.setParent(4,true);
		initTitle();
		img_avatar = (ImageView)findViewById(R.id.img_avatar);
		UiUtils.adjustImageView(this, img_avatar, 1 );
		img_cert = (ImageView)findViewById(R.id.img_cert);
		txt_username = (TextView)findViewById(R.id.txt_username);
		img_gender = (ImageView)findViewById(R.id.img_gender);
		txt_hometown = (TextView)findViewById(R.id.txt_hometown);
		btn_userinfo = (Button)findViewById(R.id.btn_userinfo);
		txt_birthday = (TextView)findViewById(R.id.txt_birthday);
		txt_note = (TextView)findViewById(R.id.txt_note);
		lin_favor = (LinearLayout)findViewById(R.id.lin_favor);
		lin_eva = (LinearLayout)findViewById(R.id.lin_eva);
		
		btn_userinfo.setOnClickListener(this);
		lin_favor.setOnClickListener(this);
		lin_eva.setOnClickListener(this);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("用户昵称");
	}
	
	/**
	 * Depends on initControl having run, which holds because onCreate precedes onResume. mUser is
	 * read without a null check.
	 */
	private void initData(){
		// 用户数据
		String name = mUser.getNickname();
		// An empty or missing nickname falls back to the login username, which then fills both the
		// title bar and the name field.
		if(name==null||name.length()<1)
			name = mUser.getUsername();
		txt_title.setText(name);
		txt_username.setText(name);
		String avatarUrl = mUser.getAvatar();
		// With no avatar URL no fetch is made, so img_avatar keeps whatever image it already
		// shows.
		if(avatarUrl!=null&&avatarUrl.length()>0)
			mImgManager.fetchDrawableOnThread(avatarUrl, img_avatar);
		img_cert.setVisibility(View.INVISIBLE);
		String gender = mUser.getGender();
		// Visibility is reset to VISIBLE before the icon is chosen, because initData runs on each
		// resume and an earlier call may have hidden it. Any value other than the two matched
		// strings hides it again.
		img_gender.setVisibility(View.VISIBLE);
		if(gender.equals("男"))
			img_gender.setImageResource(R.drawable.img_man);
		else if(gender.equals("女")){
			img_gender.setImageResource(R.drawable.img_women);
		}
		else
			img_gender.setVisibility(View.INVISIBLE);
		String hometown = mUser.getCity();
		String home = "用户籍贯：";
		// Example: city "Hangzhou" gives the label prefix followed by "Hangzhou", while a null or
		// empty city appends the fixed unknown text instead.
		if(hometown!=null&&hometown.length()>0)
			home += hometown;
		else
			home += "未知";
		txt_hometown.setText(home);
		
		String birthday = mUser.getBirthday();
		if(birthday==null)
			birthday = "";
		txt_birthday.setText(birthday);
		
		String note = mUser.getNote();
		if(note==null)
			note = "";
		txt_note.setText(note);
		
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The user is fetched again instead of reusing the one from onCreate, so a user object
		// replaced in the application while this screen was hidden is the one displayed.
		TxkeApplication app = (TxkeApplication)getApplication();
		mUser = app.getCurUser();
		initData();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			switch(taskId){

			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v==btn_userinfo){
			Intent intent = new Intent();
			intent.setClass(this, UserInfoEditAct.class);
			startActivity(intent);
		}
		else if(v==lin_favor){
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("username", mUser.getUsername());
			intent.putExtras(extras);
			intent.setClass(this, FavorListAct.class);
			startActivity(intent);
		}
		else if(v==lin_eva){
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("username", mUser.getUsername());
			intent.putExtras(extras);
			intent.setClass(this, UserEvaluationListAct.class);
			startActivity(intent);
		}
	}
}
