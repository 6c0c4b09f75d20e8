/*
 * Shows a user's detailed profile. The edit button and mobile number appear only when the intent's
 * username matches the signed-in user. For one's own profile the User comes from the application
 * and no request is made; otherwise it is requested from SpecialEngine and delivered to the
 * handler registered under the "userinfo" key. initData fills every field from mUser and does
 * nothing while mUser is null. It runs from onCreate, from the handler and on each onResume.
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

import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class UserInfoAct extends Activity implements View.OnClickListener {
	private ImageManager mImgManager;
	
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	
	private ImageView img_avatar;
	private TextView txt_account;
	private TextView txt_nickname;
	private TextView txt_mobile;
	private TextView txt_gender;
	private TextView txt_birthday;
	private TextView txt_hometown;
	private TextView txt_mail;
	private TextView txt_instr;
	private TextView txt_data_integrity;
	private LinearLayout lin_mobile;
	private ImageView img_mobileline;
	
	private SpecialEngine mEngine;
	private User mUser;
	private String mUserName;
	/**
	 * This must be decided before initControl and initTitle, which read it to hide the mobile row
	 * and to choose the right button.
	 */
	private boolean isOwn = false;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == SpecialEngine.MSG_GETUSERINFO) {
				mUser = (User) msg.obj;
				initData();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		
		mImgManager = new ImageManager(this);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mUserName = extras.getString("username");
		}
		
		String mCurUser = UiUtils.getCurUserName(this);
		// A null username from the intent never counts as the user's own profile.
		if(mUserName != null && mUserName.equals(mCurUser)) {
			isOwn = true;
			TxkeApplication app = (TxkeApplication) getApplication();
			// The application's current user may still be null, in which case the check after
			// initData falls back to a request.
			mUser = app.getCurUser();
		}
		
		initEngine();
		initControl();
		initData();
		
		if(mUser == null) {
			mEngine.getUserInfo(mUserName);
		}
	}
	
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("userinfo", mHandler);
	}
	
	private void initControl() {
		initTitle();
		
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		txt_account = (TextView) findViewById(R.id.txt_account);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_hometown = (TextView) findViewById(R.id.txt_hometown);
		txt_mail = (TextView) findViewById(R.id.txt_mail);
		txt_instr = (TextView) findViewById(R.id.txt_instr);
		txt_data_integrity = (TextView) findViewById(R.id.txt_data_integrity);
		lin_mobile = (LinearLayout) findViewById(R.id.lin_mobile);
		img_mobileline = (ImageView) findViewById(R.id.img_mobileline);
		// For other users, the mobile row and its divider are removed from the layout.
		if(!isOwn) {
			lin_mobile.setVisibility(View.GONE);
			img_mobileline.setVisibility(View.GONE);
		}
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		if(isOwn) {
			btn_right.setText("编辑");
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}
		// This title is replaced by initData as soon as mUser is known.
		txt_title.setText("更多城市");
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		} else if(v == btn_right) {
			// Only reachable on the user's own profile, since the button is invisible otherwise;
			// it starts the editor without extras.
			Intent intent = new Intent();
			intent.setClass(this, UserInfoEditAct.class);
			startActivity(intent);
		}
	}
	
	private void initData() {
		if(mUser != null) {
			txt_title.setText(isOwn ? "我的资料" : "TA的资料");
			txt_account.setText(mUser.getUsername());
			txt_nickname.setText(mUser.getNickname());
			txt_mobile.setText(mUser.getMobile());
			txt_gender.setText(mUser.getGender());
			txt_birthday.setText(mUser.getBirthday());
			txt_hometown.setText(mUser.getCity());
			txt_mail.setText(mUser.getEmail());
			txt_instr.setText(mUser.getNote());
			// If getComplete() returns 80, this shows "80%".
			txt_data_integrity.setText(String.valueOf(mUser.getComplete()) + "%");
			String imgUrl = mUser.getAvatar();
			if(imgUrl != null && imgUrl.length() > 0) {
				mImgManager.fetchDrawableOnThread(imgUrl, img_avatar);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are cleared first, then the observer is removed by key.
		mImgManager.clearBitmap();
		mEngine.removeObserver("userinfo");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fields are re-rendered from mUser on every return to the foreground; right after
		// onCreate this repeats the first render.
		initData();
	}
	
}
