/*
 * Shows, in a grid, the users who also liked a given item, and loads further pages as the grid is
 * scrolled to its end. The item id comes from the "specialId" extra. The grid shows the engine's
 * mUserLikeList.userList list object, so rows the engine adds to it appear once mHandler calls
 * notifyDataSetChanged on MSG_USERLIKE. mCurState blocks a second page request while one is
 * pending, and the footer view is shown during loading. Tapping a user opens either the viewer's
 * own center or the other user's center.
 */
package txke.speciality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.UserAdapter;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.UiUtils;

public class UserListAct extends Activity implements View.OnClickListener {
    private GridView grid_user;

    private Button btn_left;
    private Button btn_right;
    private TextView txt_title;
    private View footer;

    private SpecialEngine mEngine;
    private ImageManager mImgManager;
    private UserAdapter mAdapter;

    private String mSpecialId;

    private ArrayList<User> mUserList;

    /**
     * Position and on-screen y of the last visible item, remembered from the previous scroll-state
     * change at the end of the grid; both reset to 0 otherwise.
     */
    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    // 0: idle, 2: loading next page
    private int mCurState = 0;

    /**
     * Any MSG_USERLIKE reply, whatever its result, hides the footer and allows the next page
     * request again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int task = msg.what;
            // 2004: user like list downloaded
            if (task == SpecialEngine.MSG_USERLIKE) {
                mCurState = 0;
                footer.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);

        mImgManager = new ImageManager(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // mSpecialId stays null when the intent has no extras, and is still passed to
            // downUserLike.
            mSpecialId = bundle.getString("specialId");
        }

        initEngine();
        // Must follow initEngine, because it reads the list from the engine just obtained.
        mUserList = mEngine.mUserLikeList.userList;
        initControl();
        initData();
    }

    private void initControl() {
        initTitle();
        grid_user = (GridView) findViewById(R.id.grid_user);
        // The footer stays hidden until a page load starts in mScrollListener.
        footer = findViewById(R.id.inc_rooter);
        footer.setVisibility(View.GONE);
    }

    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_left.setText("返回");
        btn_right.setVisibility(View.INVISIBLE);
        txt_title.setText("TA们也喜欢此食品哦");
        btn_left.setOnClickListener(this);
    }

    private void initEngine() {
        TxkeApplication app = (TxkeApplication) getApplication();
        mEngine = app.getSpecialEngine();
        if (mEngine == null) {
            mEngine = new SpecialEngine(this);
        }
        // The key must match the one removed in onDestroy.
        mEngine.setObserver("userlikeact", mHandler);
    }

    private void initData() {
        mAdapter = new UserAdapter(this);
        mAdapter.setImgManager(mImgManager);
        mAdapter.setList(mUserList);
        grid_user.setAdapter(mAdapter);
        grid_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 is the tapped position; it indexes mUserList because that same list was
                // given to the adapter.
                User user = mUserList.get(arg2);
                gotoUserCenter(user);
            }
        });
        grid_user.setOnScrollListener(mScrollListener);
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when the grid's final item is on screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                View v = view.getChildAt(view.getChildCount() - 1);
                if (v == null)
                    return;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                Log.e("x" + location[0], "y" + location[1]);
                // Loading works in two steps. The first state change at the end stores the
                // position and y and returns, which skips the reset. A following change with the
                // same position and y, while idle, requests the next page. For example, item 19
                // seen at y 800 twice in a row triggers the load. Any other mismatch falls through
                // to the reset, so the check starts over.
                if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
                    getLastVisiblePosition = view.getLastVisiblePosition();
                    lastVisiblePositionY = y;
                    return;
                } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y
                        && mCurState == 0) {
                    // The next page number comes from the engine's stored page, so repeated loads
                    // advance it one page at a time.
                    int page = mEngine.mUserLikeList.page;
                    mEngine.downUserLike(mSpecialId, page + 1, false);
                    footer.setVisibility(View.VISIBLE);
                    mCurState = 2;
                }
            }
            getLastVisiblePosition = 0;
            lastVisiblePositionY = 0;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The tapped user is compared with the signed-in user's name. The viewer's own entry opens
     * PersonalCenterAct without extras. Anyone else opens UserCenterAct with username, nickname,
     * avatar and a "hometown" extra taken from the user's city.
     */
    private void gotoUserCenter(User user) {
        if (user != null) {
            String username = user.getUsername();
            String mCurUser = UiUtils.getCurUserName(this);
            Intent intent = new Intent();
            if (username.equals(mCurUser)) {
                intent.setClass(this, PersonalCenterAct.class);
            } else {
                Bundle extras = new Bundle();
                extras.putString("username", user.getUsername());
                extras.putString("nickname", user.getNickname());
                extras.putString("avatar", user.getAvatar());
                extras.putString("hometown", user.getCity());
                intent.putExtras(extras);
                intent.setClass(this, UserCenterAct.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImgManager.clearBitmap();
        mEngine.removeObserver("userlikeact");
    }

    /**
     * Bitmaps are also released whenever the screen leaves the foreground, not only on destroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mImgManager.clearBitmap();
    }
}
