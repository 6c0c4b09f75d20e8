/*
 * Shows an about screen: it inflates the about layout, sets up the shared title bar with a back
 * button and a fixed title, hides the right title button, and writes SResources.K_VERSION into a
 * text view. Tapping back finishes the activity.
 */
package txke.speciality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import txke.resource.SResources;

public class AboutAct extends Activity implements  View.OnClickListener {
	
	/*主要控件*/	
	private TextView txt_v;
	
	/**
	 * 标题
	 */
	private Button btn_right;
	private Button btn_left;
	private TextView txt_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initControl();
	}

	

	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		}
	}
	
	
	private void initControl() {
		initTitle();
		txt_v = (TextView)findViewById(R.id.txt_v);
		txt_v.setText(SResources.K_VERSION);
	}
	
	
	private void initTitle() {		
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("关于");
		// Only the left button gets this activity as its listener, so onClick has just that one
		// view to check.
		btn_left.setOnClickListener(this);
	}
	

}
