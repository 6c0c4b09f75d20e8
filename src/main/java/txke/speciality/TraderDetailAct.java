/*
 * Shows a single trader passed in as the "trader" parcelable: name, intro, a source line split
 * into tag and price, and a medium image fetched in the background. The source button, the price
 * row and the image all open the trader's resource URL in WebViewAct. Before that, the URL gets a
 * scheme if it has none, and is passed through UiUtils.addTaobaoTTID when UiUtils.isTaobaoHtml
 * accepts it. Without a trader the views keep their layout defaults and these clicks do nothing.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import txke.entity.Trader;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class TraderDetailAct extends Activity implements View.OnClickListener {

	/** 公用控件 */
	private Button btn_left;

	private Button btn_right;

	/** 标题栏目相关 */
	private TextView txt_title;

	private ImageManager mImgManager;

	private Trader mTrader;

	private TextView txt_name;

	private TextView txt_intro;

	private ImageView img_special;

	private TextView txt_source;

	private Button btn_source;
	
	private LinearLayout lin_price;
	private TextView txt_price;
	private TextView txt_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.traderdetail);
		mImgManager = new ImageManager(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTrader = (Trader) bundle.getParcelable("trader");
		}
		initControl();
		initData();
	}

	/** 初始化各控件 */
	private void initControl() {

		initTitle();
		txt_name = (TextView) this.findViewById(R.id.txt_name);
		txt_intro = (TextView) this.findViewById(R.id.txt_intro);
		img_special = (ImageView) this.findViewById(R.id.img_special);
		txt_source = (TextView) this.findViewById(R.id.txt_source);
		btn_source = (Button) this.findViewById(R.id.btn_source);
		lin_price = (LinearLayout) this.findViewById(R.id.lin_price);
		txt_price = (TextView) this.findViewById(R.id.txt_price);
		txt_tag = (TextView) this.findViewById(R.id.txt_tag);
		lin_price.setOnClickListener(this);
		img_special.setOnClickListener(this);
		btn_source.setOnClickListener(this);
	}

	private void initTitle() {
		View viewTitle = this.findViewById(R.id.inc_title);
		btn_left = (Button) viewTitle.findViewById(R.id.btn_left);
		btn_right = (Button) viewTitle.findViewById(R.id.btn_right);
		txt_title = (TextView) viewTitle.findViewById(R.id.txt_title);

		btn_left.setText("返回");
		// The right button is hidden and gets no listener, so onClick never sees it.
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText("商家详情");

		btn_left.setOnClickListener(this);
	}

	private void initData() {
		if (mTrader != null) {

			String name = mTrader.getTitle();
			txt_name.setText(name);
			String intro = mTrader.getIntro();
			txt_intro.setText(intro);
			String resource = mTrader.getResource();
			String tag = "";
			String price = "";
			// Splits at the first ￥: a source of "Sale￥25" gives the tag "Sale" and the price
			// "￥25", with the sign kept on the price. With no ￥, or an empty or null source, both
			// stay empty while txt_source still shows the whole source.
			if (resource != null && resource.length() > 0) {
				int index = resource.indexOf("￥");
				if (index >= 0) {
					tag = resource.substring(0, index);
					price = resource.substring(index);
				}
			}
			txt_tag.setText(tag);
			txt_price.setText(price);
			txt_source.setText(resource);
			
			String imgUrl = mTrader.getMediumImg();
			// With no image URL the view is removed from the layout instead of showing an empty
			// frame.
			if (imgUrl != null && imgUrl.length() > 0) {
				mImgManager.fetchDrawableOnThread(imgUrl, img_special);
			} else {
				img_special.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			this.finish();
		} else if (v == btn_source || v == lin_price || v == img_special) {
			if (mTrader != null) {
				String url = mTrader.getResourceUrl();
				url = url.trim();
				if (!(url.startsWith("http://") || url
						.startsWith("https://"))) {
					url = "http://" + url;
				}
				if (UiUtils.isTaobaoHtml(url)) {
					url = UiUtils.addTaobaoTTID(url, this);
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intent.setClass(this, WebViewAct.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are released on every pause as well as here; nothing reloads the image on
		// resume.
		mImgManager.clearBitmap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgManager.clearBitmap();
	}

}
