/*
 * Builds a menu screen of seven included rows and routes taps on them. initControl marks the
 * bottom bar, hides both title buttons, and gives each row a label, an icon and this activity as
 * click listener. onClick then dispatches on the tapped view's id to open a sub-screen, share a
 * text, or ask to quit. Quitting goes through a confirm dialog that relaunches HomepageAct with a
 * "quit" extra.
 */
package txke.speciality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class MoreAct extends Activity implements View.OnClickListener{

	private Button btn_left,btn_right;
	private TextView txt_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initControl();
	}
	
	private void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		// findViewById returns null when the layout has no view with id mb, so in that case the
		// bottom bar setup is skipped.
		if(mb!=null)
			mb.setParent(5, true);		
		initTitle();
		initItem(R.id.inc_more_download,"下载中心",R.drawable.more_download);
		initItem(R.id.inc_more_setting,"设置",R.drawable.more_setting);
		initItem(R.id.inc_more_feedback,"意见反馈",R.drawable.more_feedback);
		initItem(R.id.inc_more_share,"分享",R.drawable.more_share);
		initItem(R.id.inc_more_about,"关于",R.drawable.more_about);
		initItem(R.id.inc_more_mianze,"免责声明/服务协议",R.drawable.more_mianze);
		initItem(R.id.inc_more_exit,"退出软件",R.drawable.more_exit);
	}
	
	/**
	 * Each id must name an included row layout holding txt_name and img_center_icon. The listener
	 * goes on the row's root view, which takes the include's id, and that is why onClick can
	 * compare v.getId() against these ids.
	 */
	private void initItem(int id, String name, int imgSrc){
		View localView = findViewById(id);
		TextView txt_name = (TextView)localView.findViewById(R.id.txt_name);
		ImageView img_center_icon = (ImageView)localView.findViewById(R.id.img_center_icon);
		img_center_icon.setVisibility(View.VISIBLE);
		img_center_icon.setImageResource(imgSrc);
		txt_name.setText(name);
		localView.setOnClickListener(this);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("更多");
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		// Ids not matched below, including those of the hidden title buttons, fall through with no
		// action.
		if(v.getId()==R.id.inc_more_setting){
			Intent intent = new Intent();
			intent.setClass(this, SettingAct.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.inc_more_feedback){
			Intent intent = new Intent();
			intent.setClass(this, FeedBackAct.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.inc_more_share){
			// The share text is the fixed sentence with SResources.LINK_APPWAPURL appended, and it
			// is passed to UiUtils.sendMessage with an empty first string.
			String shareText = "推荐您下载《好食汇》手机客户端，涵盖各地精选食品，物美价廉，轻松选购"
					+SResources.LINK_APPWAPURL+" 免费安装";
			UiUtils.sendMessage(this, "", shareText
					);
		}
		else if(v.getId() == R.id.inc_more_download){
			Intent intent = new Intent();
			intent.setClass(this, Download.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.inc_more_about){
			Intent intent = new Intent();
			intent.setClass(this, AboutAct.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.inc_more_mianze){
			Intent intent = new Intent();
			intent.setClass(this, MianzeAct.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.inc_more_exit){
			logout();
		}
	}
	
	private void logout(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage("确定要退出好食汇？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(MoreAct.this, HomepageAct.class);
				Bundle extras = new Bundle();
				extras.putBoolean("quit", true);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomepageAct in
				// the task, this one included, so HomepageAct comes to the top with quit=true in
				// its extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				startActivity(intent);					
			}			
		
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		})
		.create();
		dialog.show();
		
	}
	
}
