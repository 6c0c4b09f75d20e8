/*
 * Collects feedback text and an optional phone number, sends them as URL-encoded query parameters
 * in a GET request through the shared HttpEngine, and closes the screen once a reply arrives. The
 * submit button in the included title bar starts the request. The handler then picks out the reply
 * tagged MSGWHAT_FEEDBACK and finishes the activity when the reply carries bytes.
 */
package txke.speciality;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import txke.engine.HttpEngine;
import txke.resource.SResources;

public class FeedBackAct extends Activity implements View.OnClickListener {
	private Button btn_left, btn_right;
	private TextView txt_title;
	private EditText edt_content,edt_phonenum;
	/**
	 * Request id handed to begineGet and checked again in the handler, so that only this request's
	 * reply is acted on.
	 */
	private final static int MSGWHAT_FEEDBACK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initControl();
	}
	
	private void initControl(){
		initTitle();
		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_phonenum=(EditText) findViewById(R.id.edt_phonenum);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("提交");
		txt_title.setText("意见反馈");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_left){
			finish();
		}else if(v == btn_right){
			String content = edt_content.getText().toString();
			String phonenum=edt_phonenum.getText().toString();
			// Empty text stops here with a toast and no request is sent; only the length is
			// checked, so text made only of spaces still goes through.
			if(content == null || content.length()<1){
				Toast.makeText(this, "请输入您的反馈意见", Toast.LENGTH_SHORT).show();
				return;
			}
			if(phonenum == null){
				phonenum = "";
			}
			String url = SResources.HOST_NAME + "/special/huodong/feedback.html";
			try {
				// UTF-8 encoding turns spaces into + and non-ASCII characters into %XX bytes,
				// which keeps the query string valid.
				url += "?content=" + URLEncoder.encode(content, "UTF-8");
				url += "&mobile="+URLEncoder.encode(phonenum,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FEEDBACK, 
					handler, this, true);
		}
	}
	
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only a finished request (done flag true) is handled; when obj[1] is null the screen
			// stays open and nothing is shown.
			if(msg.what == MSGWHAT_FEEDBACK &&msg.getData().getBoolean("done")){
				Object[] obj = (Object[])msg.obj;
				byte[] resultBytes = (byte[])obj[1];
				if(resultBytes != null){
					Toast.makeText(FeedBackAct.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					FeedBackAct.this.finish();
				}
			}
		}
	};
}
