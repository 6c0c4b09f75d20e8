/*
 * Searches specials as the user types or taps the search button, and lists the results. onCreate
 * clears the engine's search list, keeps a reference to it and binds it to a SearchAdapter. The
 * text watcher and the button both start SpecialEngine.searchSpecial, and mHandler refreshes the
 * list when MSG_SEARCHSPECIAL arrives. isDowning lets only one search run at a time, and the
 * handler re-runs the watcher if the text changed during a search. Tapping a result opens
 * SpecialDetailAct with the whole result list and the tapped position.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.SearchAdapter;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;

public class SearchAct extends Activity implements View.OnClickListener{

	private SpecialEngine mEngine;
	private ArrayList<Special> mList;
	private SearchAdapter mAdapter;
	
	private Button btn_left,btn_right;
	private TextView txt_title;
	private EditText edt_search;
	private ImageButton imgbtn_search;
	
	private ListView list_searchResult;
	
	/**
	 * True from the start of a search until MSG_SEARCHSPECIAL reaches mHandler; while it is set,
	 * new searches from typing or the button are dropped.
	 */
	private boolean isDowning = false;
	/**
	 * The key of the search in flight, compared with the current text when the result arrives.
	 */
	private String mSearchKey;
	/**
	 * Set only by the button path, so the no-results toast appears for explicit searches and not
	 * for searches started by typing.
	 */
	private boolean isShowProgress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initEngine();
		// reset() runs before the list reference is taken, so the adapter starts from the engine's
		// cleared state. Later refreshes rely on the engine filling this same list object.
		mEngine.mSearchList.reset();
		mList = mEngine.mSearchList.specialList;
		initControl();
		initData();
	}
	
	private void initEngine(){
		TxkeApplication app = (TxkeApplication)getApplication();
		mEngine = app.getSpecialEngine();
		if(mEngine==null)
			mEngine = new SpecialEngine(this);
		mEngine.setObserver("specialsearch", mHandler);
	}
	
	private void initControl(){
		initTitle();
		edt_search = (EditText)findViewById(R.id.edt_search);
		imgbtn_search = (ImageButton)findViewById(R.id.imgbtn_search);
		list_searchResult = (ListView)findViewById(R.id.list_result);
		imgbtn_search.setOnClickListener(this);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_title);
		btn_left = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("搜索");
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initData(){
		edt_search.addTextChangedListener(watcher);
		mAdapter = new SearchAdapter(this);
		mAdapter.setList(mList);
		list_searchResult.setAdapter(mAdapter);
		
		list_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TxkeApplication app = (TxkeApplication)getApplication();
				// The engine is handed to the application before the detail screen opens. The full
				// result list goes with the tapped position under "special_index".
				app.setSpecialEngine(mEngine);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();			
				bundle.putInt("special_index", position);
				bundle.putParcelableArrayList("list", mEngine.mSearchList.specialList);
				bundle.putBoolean("needsave", true);
				intent.putExtras(bundle);
				intent.setClass(SearchAct.this, SpecialDetailAct.class);
				startActivity(intent);
			}
		});		
	}
	
	
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = edt_search.getText().toString();		
			// Example of the catch-up: typing "a" starts a search for "a". Typing "ab" before it
			// returns is dropped, then the handler sees that "ab" differs from mSearchKey "a" and
			// calls this method again to search "ab". An emptied field starts nothing.
			if(key.length()>0){
				if(!isDowning){
					isDowning = true;
					mSearchKey = key;
					mEngine.searchSpecial(key,1,SearchAct.this,false);
				}
			}
		}		
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			switch(taskId){
			case SpecialEngine.MSG_SEARCHSPECIAL:
				isDowning = false;
				mAdapter.notifyDataSetChanged();
				if(isShowProgress){
					if(mList==null||mList.size()<1)
						Toast.makeText(SearchAct.this, "很抱歉，目前没有找到此食品！我们会尽快完善食品列表", Toast.LENGTH_SHORT).show();
					isShowProgress=false;
				}
				// Text typed while this search was loading is searched now.
				if(!edt_search.getText().toString().equals(mSearchKey))
					watcher.afterTextChanged(edt_search.getText());
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v==btn_left){
			finish();
		}
		else if(v==imgbtn_search){
			String key = edt_search.getText().toString();
			if(key.length()>0){			
				if(!isDowning){
					isDowning = true;
					isShowProgress = true;
					mSearchKey = key;
					mEngine.searchSpecial(key, 1, this, true);
				}
			}
			else
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes the registration made under the same key in initEngine.
		mEngine.removeObserver("specialsearch");
	}
	
}
