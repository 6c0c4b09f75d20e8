/*
 * Lists regions for the user to pick, then opens SpecialListAct for the chosen one. onCreate takes
 * the SpecialEngine from the application, or builds one, and registers mHandler under
 * "arealistact". It binds the engine's own mRegionList to the adapter and then calls initRegion.
 * On MSG_REGION the handler only calls notifyDataSetChanged and passes no data, so the list
 * reference taken from the engine is what gets shown. The "isAttention" extra chooses which server
 * query a tapped region builds, and onDestroy removes the observer.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.AreaAdapter;
import txke.entity.NameValuePair;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;

public class AreaListAct extends Activity implements View.OnClickListener {
	
	/*主要控件*/	
	private ListView list_city;
	
	private SpecialEngine mEngine;
	
	/**
	 * 标题
	 */
	private Button btn_right;
	private Button btn_left;
	private TextView txt_title;
	
	/*Adapter*/
	private AreaAdapter mAdapter;
	private ArrayList<NameValuePair> mRegionList;
	
	/**
	 * Read from the "isAttention" intent extra. It stays false when no extras arrive, which sends
	 * taps to the tag-based query.
	 */
	private boolean isLocalAttention = false;
	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			int what = msg.what;
			switch(what){
			case SpecialEngine.MSG_REGION:
				mAdapter.notifyDataSetChanged();				
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morecity);
		initEngine();
		mRegionList = mEngine.mRegionList;
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			isLocalAttention = extras.getBoolean("isAttention");
		}
		initControl();
		initData();
		// Called last, once the adapter exists, because mHandler dereferences mAdapter when
		// MSG_REGION arrives.
		mEngine.initRegion();
	}
	
	
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)this.getApplication();
		mEngine = app.getSpecialEngine();
		// Falls back to a private engine when the application returns none. That engine is not
		// stored back in the application.
		if(mEngine==null)mEngine = new SpecialEngine(this);
		mEngine.setObserver("arealistact", mHandler);
	}
	

	private void initControl() {
		initTitle();	
		list_city = (ListView)findViewById(R.id.list_city);
	}
	
	
	private void initTitle() {		
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("城市选择");
		btn_left.setOnClickListener(this);
	}

	
	private void initData() {
		mAdapter = new AreaAdapter(this);
		mAdapter.setList(mRegionList);
		list_city.setAdapter(mAdapter);
		list_city.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// arg2 is the tapped row position and indexes mRegionList directly. The pair's
				// value becomes the next screen's title and its key goes into the query.
				NameValuePair pair = mRegionList.get(arg2);
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("title", pair.getValue());
				String url;
				// Example: with key 12, attention mode requests getFellowSpecials.html?areaId=12
				// and the other mode requests getSpecialsByTag.html?type=area&typeId=12, both
				// after SResources.HOST_NAME.
				if(isLocalAttention){
					url = SResources.HOST_NAME+"/special/special/getFellowSpecials.html";
					url = url +"?areaId="+pair.getKey();
				}else{
					url = SResources.HOST_NAME+"/special/special/getSpecialsByTag.html";
					url = url +"?type=area"+"&typeId="+pair.getKey();
				}
				extras.putString("url", url);
				intent.putExtras(extras);
				intent.setClass(AreaListAct.this, SpecialListAct.class);
				AreaListAct.this.startActivity(intent);
			}
		});
	}
	
	

	public void onClick(View v) {
		if(v == btn_left) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key as initEngine, so the observer entry registered for this activity is
		// the one removed.
		mEngine.removeObserver("arealistact");
	}
	

}
