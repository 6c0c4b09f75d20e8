/*
 * Shows the traders already held in the shared SpecialEngine's trader list. This activity starts
 * no download, and its handler passes messages on to default handling only. Tapping a row
 * normalises that trader's resource URL the same way the trader detail screen does and opens it in
 * WebViewAct.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.TraderAdapter;
import txke.entity.Trader;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class TraderListAct extends Activity implements View.OnClickListener {

	private Button btn_left;

	private Button btn_right;

	/** 标题栏目相关 */
	private TextView txt_title;

	private ListView list_trader;

	private SpecialEngine mEngine;

	private TraderAdapter mAdapter;

	private ArrayList<Trader> mTraderList;

	private ImageManager mImgManager;

	/**
	 * Registered as an observer under "traderlistact" but reacts to no message, so nothing here
	 * calls notifyDataSetChanged when the engine reports.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.traderlist);
		mImgManager = new ImageManager(this);
		initEngine();
		// Binds to the engine's traderList object itself, so initEngine must run first.
		mTraderList = mEngine.mTraderList.traderList;
		initControl();
		initData();
	}

	private void initEngine() {
		TxkeApplication app = (TxkeApplication) getApplication();
		mEngine = app.getSpecialEngine();
		// When the application holds no engine, a new one is created and used only by this
		// activity.
		if (mEngine == null) {
			mEngine = new SpecialEngine(this);
		}
		mEngine.setObserver("traderlistact", mHandler);

	}

	/** 初始化各控件 */
	private void initControl() {
		initTitle();
		list_trader = (ListView) this.findViewById(R.id.list_trader);

	}

	private void initTitle() {
		View viewTitle = this.findViewById(R.id.inc_title);
		btn_left = (Button) viewTitle.findViewById(R.id.btn_left);
		btn_right = (Button) viewTitle.findViewById(R.id.btn_right);
		txt_title = (TextView) viewTitle.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("推荐产品");
		btn_left.setOnClickListener(this);
	}

	private void initData() {
		mAdapter = new TraderAdapter(this);
		mAdapter.setImgManager(mImgManager);
		mAdapter.setList(mTraderList);
		list_trader.setAdapter(mAdapter);
		list_trader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list has no header or footer, so the row position indexes mTraderList
				// directly.
				Trader trader = mTraderList.get(arg2);
				String url = trader.getResourceUrl();
				url = url.trim();
				if (!(url.startsWith("http://") || url
						.startsWith("https://"))) {
					url = "http://" + url;
				}
				if (UiUtils.isTaobaoHtml(url)) {
					url = UiUtils.addTaobaoTTID(url, TraderListAct.this);
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intent.setClass(TraderListAct.this, WebViewAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are also released on every pause.
		mImgManager.clearBitmap();
		mEngine.removeObserver("traderlistact", mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

}
