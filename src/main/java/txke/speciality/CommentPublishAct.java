/*
 * Lets the user write a comment on an evaluation, or a reply when the caller also passes the user
 * name and id of the comment being answered. The text goes to the shared engine's submitComment.
 * The screen closes on success only when the engine posts MSG_SUBMITCOMMENT to the handler
 * registered under "commentpulish"; other messages are ignored.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import txke.functionEngine.SpecialEngine;

public class CommentPublishAct extends Activity implements OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView txt_title;
	private EditText edt_textinfo;
	//引擎
	private SpecialEngine mEngine;
	//评测id
	private String mEvaluationId;
	//回复用户
	private String mCommentUser;
	//评论id
	private String mCommentId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentpublish);
		//获取传递的参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mEvaluationId = extras.getString("evaluationId");
			// commentuser and commentid are absent when the list's title button opens this screen,
			// so both stay null for a plain comment.
			mCommentUser = extras.getString("commentuser");
			mCommentId = extras.getString("commentid");
		}
		initEngine();
		initControl();
		initData();
	}
	//初始化引擎
	private void initEngine() {
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		// Falls back to a screen-local engine when the application holds none; it is not stored
		// back in the application.
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		} 
		mEngine.setObserver("commentpulish", mHandler);
	}
	
	private void initControl() {
		initTitle();
		edt_textinfo = (EditText)findViewById(R.id.edt_textInfo);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("取消");
		btn_right.setText("提交");
		txt_title.setText("评论");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initData() {
		
	}
	
	//隐藏键盘
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			//取消提交，返回上一页
			hideSoftKeyBoard();
			finish();
		} else if (v == btn_right) {
			//提交评论
			hideSoftKeyBoard();
			submitComment();
		}
	}
	
	//提交评论
	private void submitComment() {
		String content = edt_textinfo.getText().toString();
		// Empty text is stopped with a prompt before any request; text of only spaces passes this
		// check.
		if (content == null || content.length() < 1) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// For a plain comment the user and comment id sent are null; for a reply they come from
		// the extras.
		mEngine.submitComment(mEvaluationId, content, mCommentUser, mCommentId, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the engine stops posting to this finished screen.
		mEngine.removeObserver("commentpulish");
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			if (taskId == SpecialEngine.MSG_SUBMITCOMMENT) {
				Toast.makeText(CommentPublishAct.this, "提交成功", Toast.LENGTH_SHORT).show();
				// The screen closes only after the engine reports the submit as done.
				finish();
			}
		}
	};
}
