/*
 * Shows a fixed text screen: onCreate inflates the layout, initControl sets up the shared title
 * bar with a back button and a hidden right button, and initData loads R.string.mianze into a
 * scrollable TextView. Tapping back finishes the activity.
 */
package txke.speciality;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MianzeAct extends Activity implements View.OnClickListener{
	
	private Button btn_left,btn_right;
	private TextView txt_title;
	private TextView txt_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mianze);
		initControl();
		initData();
	}
	
	private void initControl(){
		initTitle();
		txt_content = (TextView)findViewById(R.id.txt_content);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("免责声明");
		
		btn_left.setOnClickListener(this);
	}
	
	private void initData(){
		// The movement method lets the TextView scroll long text by itself under touch, so the
		// layout needs no ScrollView around it.
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		txt_content.setText(R.string.mianze);
	}

	@Override
	public void onClick(View v) {
		if(v==btn_left){
			finish();
		}
	}
}
