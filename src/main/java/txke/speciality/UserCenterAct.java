/*
 * Shows a user's profile page. The name, avatar and hometown passed in the launching intent are
 * shown at once, and a fuller User record requested from the shared SpecialEngine replaces them
 * when the handler receives it. The handler is registered with the engine under the "usercenter"
 * key in initEngine, and onDestroy removes it with the same key. initData runs at least twice:
 * first from onCreate with only the intent values, then from the handler once mUser is set.
 * Tapping the favourites or reviews row opens the matching list activity for the same username.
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

public class UserCenterAct extends Activity implements View.OnClickListener {
	/**
	 * Null until a MSG_GETUSERINFO message is handled; initData shows the User's fields only when
	 * it is set.
	 */
	private User mUser;
	/**
	 * Filled from the intent extras; any of these may stay null, and initData skips empty avatar
	 * and hometown values.
	 */
	private String mUserName;
	private String mNickName;
	private String mAvatar;
	private String mHomeTown;
	
	private TextView txt_username;
	private TextView txt_hometown;
	private TextView txt_birthday;
	private TextView txt_note;
	
	private LinearLayout lin_favor;
	private LinearLayout lin_eva;
	
	private Button btn_userinfo;
	
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	
	private ImageView img_avatar;
	private ImageView img_cert;
	private ImageView img_gender;
	
	private ImageManager mImgManager;
	
	/**
	 * Only MSG_GETUSERINFO is handled, and its obj is cast straight to User, so that message must
	 * carry a User.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == SpecialEngine.MSG_GETUSERINFO) {
				mUser = (User) msg.obj;
				
				initData();
			}
		};
	};
	
	private SpecialEngine mEngine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		
		mImgManager = new ImageManager(this);
		
		// The handler is registered here, before the user info request in the last step of
		// onCreate.
		initEngine();
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mUserName = extras.getString("username");
			mNickName = extras.getString("nickname");
			mAvatar = extras.getString("avatar");
			mHomeTown = extras.getString("hometown");
		}
		// The views must be looked up before initData writes to them.
		initControl();
		initData();
		mEngine.getUserInfo(mUserName);
	}
	
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		// When the application holds no engine, a new one bound to this activity is used instead.
		if(mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("usercenter", mHandler);
	}
	
	private void initControl() {
		MBottomBar bb = (MBottomBar) findViewById(R.id.mb);
		bb.setVisibility(View.GONE);
		
		initTitle();
		
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		UiUtils.adjustImageView(this, img_avatar, 1);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		txt_username = (TextView) findViewById(R.id.txt_username);
		img_gender = (ImageView) findViewById(R.id.img_gender);
		txt_hometown = (TextView) findViewById(R.id.txt_hometown);
		btn_userinfo = (Button) findViewById(R.id.btn_userinfo);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_note = (TextView) findViewById(R.id.txt_note);

		lin_favor = (LinearLayout) findViewById(R.id.lin_favor);
		lin_eva = (LinearLayout) findViewById(R.id.lin_eva);
		((TextView) findViewById(R.id.txt_favor_title)).setText("TA的喜欢");
		((TextView) findViewById(R.id.txt_eva_title)).setText("TA的点评");
		btn_userinfo.setVisibility(View.INVISIBLE);
		
		lin_favor.setOnClickListener(this);
		lin_eva.setOnClickListener(this);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("个人主页");
		
		btn_left.setOnClickListener(this);
	}
	
	/**
	 * The displayed name falls back from nickname to username: with nickname "" and username
	 * "abc", "abc" is shown. When mUser is set, its values override the intent values. The title
	 * and name show its nickname or username, a missing city gives the unknown marker, and a null
	 * birthday or note becomes empty text.
	 */
	private void initData() {
		String oname = mNickName;
		if(mNickName == null || mNickName.length() < 1) {
			oname =  mUserName;
		}
		txt_username.setText(oname);
		// The certification icon is hidden in both passes and never shown.
		img_cert.setVisibility(View.INVISIBLE);
		if(mAvatar != null && mAvatar.length() > 0) {
			// The avatar first loads from the intent URL; if mUser later has an avatar, a second
			// fetch targets the same ImageView.
			mImgManager.fetchDrawableOnThread(mAvatar, img_avatar);
		}
		if(mHomeTown != null && mHomeTown.length() > 0) {
			String home = "用户籍贯：" + mHomeTown;
			txt_hometown.setText(home);
		}
		
		if(mUser != null) {
			String name = mUser.getNickname();
			if(name == null || name.length() < 1) {
				name = mUser.getUsername();
			}
			txt_title.setText(name);
			txt_username.setText(name);
			
			String avatarUrl = mUser.getAvatar();
			if(avatarUrl != null  && avatarUrl.length() > 0) {
				mImgManager.fetchDrawableOnThread(avatarUrl, img_avatar);
			}
			
			img_cert.setVisibility(View.INVISIBLE);
			String gender = mUser.getGender();
			if("男".equals(gender)) {
				img_gender.setImageResource(R.drawable.img_man);
			} else if("女".equals(gender)) {
				img_gender.setImageResource(R.drawable.img_women);
			} else {
				// Any gender other than the two recognised values, including null, hides the icon.
				img_gender.setVisibility(View.INVISIBLE);
			}
			
			String hometown = mUser.getCity();
			String home = "用户籍贯：";
			if(hometown != null && hometown.length() > 0) {
				home += hometown;
			} else {
				home += "未知";
			}
			txt_hometown.setText(home);
			
			String birthday = mUser.getBirthday();
			if(birthday == null) {
				birthday = "";
			}
			txt_birthday.setText(birthday);
			
			String note = mUser.getNote();
			if(note == null) {
				note = "";
			}
			txt_note.setText(note);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in initEngine, using the same key and handler.
		mEngine.removeObserver("usercenter", mHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		} else if(v == lin_favor) {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("username", mUserName);
			intent.putExtras(extras);
			intent.setClass(this, FavorListAct.class);
			startActivity(intent);
		} else if(v == lin_eva) {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("username", mUserName);
			intent.putExtras(extras);
			intent.setClass(this, UserEvaluationListAct.class);
			startActivity(intent);
		}
	}
	
}
