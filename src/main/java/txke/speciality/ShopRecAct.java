/*
 * Shows a paged list of recommended shops from a SpecialEngine, with page loading on scroll and a
 * category filter. The activity registers mHandler as the engine's "shoprec" observer, binds the
 * adapter to the engine's mRecShopList.shopList and requests page 1. Results arrive as
 * MSG_GETSHOPREC, which refreshes the list. Reaching the last row with two matching scroll-state
 * changes requests the next page, and mCurState blocks overlapping loads. The filter button shows
 * categories from mShopSortList, fetching them first if empty; a choice sets mItemId and reloads
 * page 1. Tapping a shop opens WebViewAct with its URL.
 */
package txke.speciality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.AreaAdapter;
import txke.adapter.ShopAdapter;
import txke.entity.NameValuePair;
import txke.entity.Shop;
import txke.entity.ShopList;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class ShopRecAct extends Activity implements View.OnClickListener {
    private Button         btn_left;
    private Button         btn_right;
    private TextView       txt_title;

    private ListView       list_shop; // 精选店铺列表

    private SpecialEngine  mEngine;
    private ShopList       mShopList;
    private ShopAdapter    mAdapter;     // 店铺适配器
    private ImageManager   mImgManager;  // 管理图片异步加载
    private View           footer; // 底部布局

    private String mItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopreclist);

        mImgManager = new ImageManager(this);
        // A null id means no category filter until the user picks one in sortDialog.
        mItemId = null;

        initEngine();
        // The field refers to the engine's own ShopList, not a copy. Whatever the engine writes
        // into it is what onItemClick indexes and what the next page number is computed from.
        mShopList = mEngine.mRecShopList;

        initControl();

        // 初始化数据
        initData();

        // initEngine has already registered mHandler as an observer, so the reply to this first
        // request can reach it.
        mEngine.downShopRec(this, 1, mItemId, true);
    }

    /** 初始化控件内容 */
    private void initControl() {
        initTitle();
        list_shop = (ListView) findViewById(R.id.list_shop);
        footer = getLayoutInflater().inflate(R.layout.list_rooterview, null);
        // The footer stays INVISIBLE until a page load starts. Because it is added as
        // non-selectable, taps on it never reach onItemClick.
        footer.setVisibility(View.INVISIBLE);
        list_shop.addFooterView(footer, null, false);
    }

    /** 初始化标题，含左右按钮文本内容 */
    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_left.setText("返回");
        btn_right.setText("筛选");
        txt_title.setText("精选店铺");
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    /** 初始化数据引擎 */
    private void initEngine() {
        TxkeApplication app = (TxkeApplication) getApplication();
        mEngine = app.getSpecialEngine();
        // When the application has no engine, a local one is created. It is not handed back to the
        // application here.
        if (mEngine == null) {
            mEngine = new SpecialEngine(this);
        }
        mEngine.setObserver("shoprec", mHandler);
    }

    /** 根据获得业务引擎的数据源初始化列表数据 */
    private void initData() {
        mAdapter = new ShopAdapter(this);
        mAdapter.setImgManager(mImgManager);
        mAdapter.setList(mShopList.shopList);

        // 列表适配器
        list_shop.setAdapter(mAdapter);

        // 上拉加载底部监听
        list_shop.setOnScrollListener(mScrollListener);
        list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list has no header views and the footer is non-selectable, so the position
                // indexes shopList directly.
                Shop shop = mShopList.shopList.get(arg2);

                String url = shop.getResourceUrl();
                // The shop URL passes through UiUtils.addTaobaoTTID before being sent as the "url"
                // extra to WebViewAct.
                url = UiUtils.addTaobaoTTID(url, ShopRecAct.this);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                intent.setClass(ShopRecAct.this, WebViewAct.class);
                ShopRecAct.this.startActivity(intent);
            }
        });
    }

    /** * 底部刷新监听器 */
    private int                getLastVisiblePosition = 0, lastVisiblePositionY = 0;

    /**
     * A page loads only after two scroll-state changes in a row at the bottom with the same last
     * position and the same on-screen y. For example, the first change at the bottom finds the
     * stored 0 and 0, records position 10 and y 800, and returns before the reset. A second change
     * still at 10 and 800, with mCurState 0, requests the next page. When exactly one of position
     * and y matches, neither branch runs and both values are reset.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
                                                          @Override
                                                          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                                  int totalItemCount) {
                                                          }

                                                          @Override
                                                          public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                              // 当滚动到最后一行
                                                              if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                                                  // 防止重复加载更多
                                                                  if (mCurState == 2) return; // 正在加载

                                                                  // The last child's on-screen y serves as the second
                                                                  // check that the list has not moved between the two
                                                                  // state changes.
                                                                  View v = view.getChildAt(view.getChildCount() - 1);
                                                                  int[] location = new int[2];
                                                                  v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
                                                                  int x = location[0];
                                                                  int y = location[1];
                                                                  Log.e("x" + x, "y" + y);
                                                                  // 判断滚动到底部
                                                                  if (view.getLastVisiblePosition() != getLastVisiblePosition
                                                                          && lastVisiblePositionY != y) {
                                                                      getLastVisiblePosition = view.getLastVisiblePosition();
                                                                      lastVisiblePositionY = y;
                                                                      return;
                                                                  }
                                                                  else if (view.getLastVisiblePosition() == getLastVisiblePosition
                                                                          && lastVisiblePositionY == y && mCurState == 0) {
                                                                      // The page number comes from the engine's ShopList.
                                                                      // For example, page 2 leads to a request for page 3,
                                                                      // appended without the reload flag that filter
                                                                      // changes pass.
                                                                      int page = mShopList.page + 1;
                                                                      mEngine.downShopRec(ShopRecAct.this, page, mItemId, false);
                                                                      footer.setVisibility(View.VISIBLE);
                                                                      mCurState = 2;
                                                                  }
                                                              }
                                                              // Reached after a load starts, when the list is not
                                                              // at the bottom, or when the two readings disagree.
                                                              // The next load therefore needs two fresh matching
                                                              // state changes.
                                                              getLastVisiblePosition = 0;
                                                              lastVisiblePositionY = 0;
                                                          }
                                                      };

    /**
     * mCurState is an int field, so it starts at 0, meaning idle; it becomes 2 during a load and
     * returns to 0 only in mHandler.
     */
    private int                mCurState; // 0 空闲，2 正在加载更多

    // Handle
    private Handler            mHandler               = new Handler() {
                                                          @Override
                                                          public void handleMessage(Message msg) {
                                                              int taskId = msg.what;
                                                              // The same message ends both the first load and any
                                                              // page load. It clears mCurState, refreshes the
                                                              // adapter and hides the footer.
                                                              if (taskId == SpecialEngine.MSG_GETSHOPREC) {// 加载更多
                                                                  mCurState = 0;
                                                                  mAdapter.notifyDataSetChanged();
                                                                  footer.setVisibility(View.INVISIBLE);
                                                              }
                                                              else if (taskId == SpecialEngine.MSG_GETSHOPSORT) { // 分类
                                                                  // The "全部" entry with an empty key goes at the end,
                                                                  // after the fetched categories. Choosing it sets
                                                                  // mItemId to the empty string.
                                                                  if (mEngine.mShopSortList.size() > 0) {
                                                                      NameValuePair nameValuePair = new NameValuePair();
                                                                      nameValuePair.setKey("");
                                                                      nameValuePair.setValue("全部");
                                                                      mEngine.mShopSortList.add(nameValuePair);
                                                                  }
                                                                  
                                                                  // sortDialog returns without a dialog when the list
                                                                  // is still empty, so an empty result shows nothing.
                                                                  sortDialog();
                                                              }
                                                          }
                                                      };

    private void sortDialog() {
        if (mEngine.mShopSortList == null || mEngine.mShopSortList.size() < 1)
            return;

        // 类型设置对话框
        final ArrayList<NameValuePair> shopSortList = mEngine.mShopSortList;
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopRecAct.this);
        builder.setTitle("筛选");
        AreaAdapter areaAdapter = new AreaAdapter(this);
        areaAdapter.setList(shopSortList);
        builder.setAdapter(areaAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NameValuePair nvp = shopSortList.get(which);
                mItemId = nvp.getKey();
                dialog.dismiss();
                // A new filter always restarts at page 1. mCurState is left as it is.
                mEngine.downShopRec(ShopRecAct.this, 1, mItemId, true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_left) {
            finish();
        }
        else if (v == btn_right) {
            // Cached categories open the dialog at once. Otherwise they are fetched, and the
            // dialog opens later from the MSG_GETSHOPSORT branch.
            if (mEngine.mShopSortList.size() > 0) {
                sortDialog();
            }
            else {
                mEngine.downShopSort(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the engine, which can outlive this activity when it comes from the
        // application, from posting to this handler.
        mEngine.removeObserver("shoprec");
    }
}
