/*
 * Collects a star score, review text and an optional picture for one special, and hands them to
 * the shared SpecialEngine. onCreate reads the special id from the intent, takes the engine from
 * the application or makes a new one, and registers mHandler under "evaluationpublishact". It then
 * wires the title bar, the form and a popup for choosing an image. A picture comes either from the
 * camera, which writes into a MediaStore row whose Uri is kept in photoUri, or from a content
 * picker; onActivityResult turns that Uri into picPath. Submit checks score and text before
 * calling the engine, and the engine's MSG_SUBMITEVALUATION reply closes the screen.
 */
package txke.speciality;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import txke.entity.Evaluation;
import txke.functionEngine.SpecialEngine;
import txke.tools.ImageUtils;

/**
 * 发表点评类
 * 
 */
public class SpecialEvaluationPublishAct extends Activity implements
		View.OnClickListener {
	// 拍照上传
	private static final int IMAGE_CAMERA = 1;
	// 图库上传
	private static final int IMAGE_ALBUM = 2;

	/**
	 * Built once in initPopWindow and shown at the bottom of the window from the photo button; the
	 * album, camera and cancel buttons each dismiss it first.
	 */
	private PopupWindow mPopWindow;

	/**
	 * MediaStore row created before the camera starts; read back in onActivityResult because the
	 * camera writes its image into it.
	 */
	private Uri photoUri;

	// 按钮
	private Button btn_left, btn_right, btn_camera, btn_album;
	private Button btn_cancel;
	// 标题
	private TextView txt_title;
	// 评分
	private RatingBar rat_score;
	// 点评内容
	private EditText edt_content;
	// 上传图片
	private ImageButton imgbtn_photo;
	// 勾选QQ，新浪，人人
	private ToggleButton togbtn_qq, togbtn_sina, togbtn_renren;
	// 删除图片
	private ImageButton imgbtn_del;
	// 已上传的图片
	private ImageView img_upload;

	// 选择图片时使用的MIME类型
	public static final String MIME_TYPE_IMAGE = "image/*";
	/**
	 * File path of the chosen picture, sent as the evaluation's image url; null when nothing is
	 * chosen or after delete.
	 */
	private String picPath;

	private SharedPreferences mWeiboConfig;

	// 引擎以及数据
	private SpecialEngine mEngine;
	private Evaluation mEva;
	private String mSpecialName;
	/**
	 * Null when the activity starts without extras; passed unchanged to the engine on submit.
	 */
	private String mSpecialId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_evaluation);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSpecialId = bundle.getString("specialId");
			mSpecialName = bundle.getString("specialName");
		}
		initEngine();
		initControl();
		initPopWindow();
	}

	/**
	 * 引擎初始化
	 */
	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		// Fallback when the application holds no engine; the new engine is not stored back in the
		// application here.
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		// The key must match the one removed in onDestroy, or the engine keeps posting to this
		// handler.
		mEngine.setObserver("evaluationpublishact", mHandler);
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		initTitle();
		rat_score = (RatingBar) findViewById(R.id.rat_score);
		edt_content = (EditText) findViewById(R.id.edt_content);
		imgbtn_photo = (ImageButton) findViewById(R.id.imgbtn_photo);
		togbtn_qq = (ToggleButton) findViewById(R.id.togbtn_qq);
		togbtn_sina = (ToggleButton) findViewById(R.id.togbtn_sina);
		togbtn_renren = (ToggleButton) findViewById(R.id.togbtn_renren);

		img_upload = (ImageView) findViewById(R.id.img_upload);
		imgbtn_del = (ImageButton) findViewById(R.id.imgbtn_del);
		// Preview and delete button stay hidden until a picture is picked; INVISIBLE keeps their
		// layout space.
		img_upload.setVisibility(View.INVISIBLE);
		imgbtn_del.setVisibility(View.INVISIBLE);

		imgbtn_photo.setOnClickListener(this);
		imgbtn_del.setOnClickListener(this);
		togbtn_qq.setOnClickListener(this);
		togbtn_sina.setOnClickListener(this);
		togbtn_renren.setOnClickListener(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		View v = findViewById(R.id.inc_title);
		btn_left = (Button) v.findViewById(R.id.btn_left);
		btn_right = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("提交");
		txt_title.setText("发表点评");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * 初始化弹出菜单控件
	 */
	private void initPopWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.pop_uploadimg, null);
		mPopWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		// A background drawable lets touches outside the popup and the back key dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());

		btn_album = (Button) v.findViewById(R.id.btn_album);
		btn_camera = (Button) v.findViewById(R.id.btn_camera);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

		btn_album.setOnClickListener(this);
		btn_camera.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	private void initData() {

	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (currentFocus != null) {
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// All buttons, the popup's included, share this listener, and each is told apart by
		// identity against the stored fields.
		if (v == btn_left) {
			hideSoftKeyBoard();
			finish();
		} else if (v == btn_right) {
			hideSoftKeyBoard();
			submitEva();
		} else if (v == imgbtn_photo) {
			hideSoftKeyBoard();
			mPopWindow.showAtLocation(imgbtn_photo, Gravity.BOTTOM, 0, 0);
		} else if (v == togbtn_sina) {
			hideSoftKeyBoard();
			Intent intent = new Intent();
			intent.setClass(this, SettingAct.class);
			startActivity(intent);
		} else if (v == togbtn_qq) {
			hideSoftKeyBoard();
			Intent intent = new Intent();
			intent.setClass(this, SettingAct.class);
			startActivity(intent);
		} else if (v == imgbtn_del) {
			// 删除图片
			img_upload.setImageBitmap(null);
			// Resetting the path means the next submit sends no image, even though only the delete
			// button is hidden.
			picPath = null;
			imgbtn_del.setVisibility(View.INVISIBLE);
		} else if (v == btn_camera) {
			mPopWindow.dismiss();
			// 拍照上传
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The timestamp is used only as the MediaStore title of the new row.
			String filename = timeStampFormat.format(new Date());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);
			// The row is inserted into external storage, so the camera starts only when it is
			// mounted; otherwise a toast asks for an SD card and photoUri keeps its old value.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				photoUri = this.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, IMAGE_CAMERA);
			} else {
				Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btn_album) {
			mPopWindow.dismiss();
			// 图库上传
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			// OPENABLE limits the picker to content that can be opened as a stream, which the path
			// lookup needs.
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType(MIME_TYPE_IMAGE);
			startActivityForResult(getImage, IMAGE_ALBUM);
		} else if (v == btn_cancel) {
			mPopWindow.dismiss();
		}
	}

	/**
	 * 提交点评
	 */
	private void submitEva(){
		mEva = new Evaluation();
		// The float rating is truncated, so 3.5 becomes 3 and 0.5 becomes 0, which is rejected as
		// no score.
		int score = (int) rat_score.getRating();
		if(score == 0){
			Toast.makeText(this, "请选择点评分数", Toast.LENGTH_SHORT).show();
		}else{
			mEva.setScore(score);
			String content = edt_content.getText().toString();
			// toString never returns null, so only the length check matters: "" is rejected, while
			// "  " passes.
			if(content == null || content.length() < 1){
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			}else{
				mEva.setContent(content);
				mEva.setImgUrl(picPath);
				// Returns at once; the outcome arrives later through mHandler.
				mEngine.submitEva(mSpecialId, mEva, this);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results leave the form unchanged.
		if (requestCode == IMAGE_ALBUM) {
			if (resultCode == RESULT_OK) {
				// Any exception, such as null data or a failed path lookup, is only printed and
				// the earlier picture stays.
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					picPath = ImageUtils.getRealPathFromURI(originalUri,
							getContentResolver());
					img_upload.setVisibility(View.VISIBLE);
					img_upload.setImageURI(originalUri);
					imgbtn_del.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == IMAGE_CAMERA) {
			if (resultCode == RESULT_OK) {
				img_upload.setVisibility(View.VISIBLE);
				// This uses photoUri from the launch rather than the result intent, because the
				// image went to EXTRA_OUTPUT. A cancelled capture keeps the earlier picture.
				picPath = ImageUtils.getRealPathFromURI(photoUri,
						getContentResolver());
				img_upload.setImageURI(photoUri);
				imgbtn_del.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, but has no body.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.removeObserver("evaluationpublishact");
	}

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity; messages
	 * other than MSG_SUBMITEVALUATION are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int command = msg.what;
			if (command == SpecialEngine.MSG_SUBMITEVALUATION) {
				Toast.makeText(SpecialEvaluationPublishAct.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
}
