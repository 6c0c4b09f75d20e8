/*
 * Edits and publishes a text to one platform, chosen by the "platform" extra ("qq", "sina" or
 * "renren"), through the BShare library. onCreate reads the extras, builds the title bar, progress
 * dialog and editor, and seeds a BSShareItem. The right button rereads the editor and calls
 * BShare.share with a DemoHandler. DemoHandler turns the library callbacks into message codes 1 to
 * 4 on mHandler. On the main thread, mHandler records a per-platform flag in the "Weibo"
 * preferences, shows a toast, and either closes the screen or only hides the dialog.
 */
package txke.speciality;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bshare.BShare;
import com.bshare.core.BSShareItem;
import com.bshare.core.Config;
import com.bshare.core.DefaultHandler;
import com.bshare.core.PlatformType;
import com.bshare.core.ShareResult;

public class ShareAct extends Activity implements View.OnClickListener {
    private Button          btn_left;
    private Button          btn_right;
    private TextView        txt_title;
    private EditText        edt_textinfo;       // 分享内容

    private ProgressDialog  mProgressDialog;

    // 数据项
    private String          mShareContent;
    private String          mSharePlatform;
    private SharedPreferences preferences;

    private BSShareItem     shareItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentpublish);

        Bundle bundle = getIntent().getExtras();
        // Without extras both fields stay null. The editor then starts empty, and share() matches
        // no platform branch, so a typed text is never sent.
        if (bundle != null) {
            mShareContent = bundle.getString("content");   // 分享内容
            mSharePlatform = bundle.getString("platform");  // 微博平台
        }

        preferences = getSharedPreferences("Weibo", MODE_PRIVATE);

        initControl();
        initData();
    }

    /** 初始化控件内容 */
    private void initControl() {
        // 初始化标题
        initTitle();
        // 初始化刷新进度
        initRefreshProgress();

        edt_textinfo = (EditText) findViewById(R.id.edt_textInfo);

    }

    /** 初始化标题，含左右按钮标题内容 */
    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_left.setText("取消");
        btn_right.setText("发布");
        txt_title.setText("分享");
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    /** 初始化刷新进度框 */
    private void initRefreshProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在分享");
        mProgressDialog.setIndeterminate(true);
        // Back cancels the dialog, and the listener only dismisses it. Nothing here stops the
        // pending BShare call, so a later callback can still show a toast or finish the activity.
        mProgressDialog.setCancelable(true); // 在对话框存在的情况下按返回事件处理
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /** 初始化数据内容 */
    private void initData() {
        edt_textinfo.setText(mShareContent);
        Config.configObject().setAutoCloseShareList(true);

        shareItem = new BSShareItem();
        // This content is provisional: share() overwrites it with whatever the editor holds when
        // the user taps the right button.
        shareItem.setContent(mShareContent);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_left) {
            // 隐藏软键盘
            hideSoftKeyBoard();
            this.finish();
        }
        else if (v == btn_right) {
            // 隐藏软键盘
            hideSoftKeyBoard();
            // 发布(分享)内容
            share();
        }
    }

    /** 隐藏软键盘 */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // getCurrentFocus returns null when no view in the window has focus; there is then no
        // window token to hide the keyboard from.
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 调用的是第三方的授权
    private void share() {
        // Edited text takes precedence over the extra. toString never yields null here, so the
        // length test is what rejects an empty entry.
        mShareContent = edt_textinfo.getText().toString();
        shareItem.setContent(mShareContent);
        if (mShareContent == null || mShareContent.length() < 1) {
            Toast.makeText(ShareAct.this, "请填写分享内容", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSharePlatform != null && mSharePlatform.equals("qq")) {
            // The dialog is shown up front only if an earlier share to this platform succeeded.
            // With the flag false, no dialog appears before the call.
            if (preferences.getBoolean("isOauthQQ", false)) { // 直接分享
                mProgressDialog.show();
            }

            // The Tencent key and secret are set on the global Config singleton, and only in the
            // qq branch, right before sharing.
            Config.configObject().setTencentAppkey("YOUR_TENCENT_APP_KEY");
            Config.configObject().setTencentAppSecret("YOUR_TENCENT_APP_SECRET");

            shareItem.setPlatform(PlatformType.QQMB);
            // Each branch wraps the same mHandler in a fresh DemoHandler, so every outcome lands
            // in handleMessage.
            BShare.share(ShareAct.this, shareItem, new DemoHandler(mHandler));
        }
        else if (mSharePlatform != null && mSharePlatform.equals("sina")) {
            if (preferences.getBoolean("isOauthSina", false)) { // 直接分享
                mProgressDialog.show();
            }
            shareItem.setPlatform(PlatformType.SINAMINIBLOG);
            BShare.share(ShareAct.this, shareItem, new DemoHandler(mHandler));
        }
        else if (mSharePlatform != null && mSharePlatform.equals("renren")) {
            if (preferences.getBoolean("isOauthRenRen", false)) { // 直接分享
                mProgressDialog.show();
            }
            shareItem.setPlatform(PlatformType.RENREN);
            BShare.share(ShareAct.this, shareItem, new DemoHandler(mHandler));
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 means onShareComplete reported success. The flag to set follows shareItem's
            // platform, assigned in share() before the call. For example, platform "sina" becomes
            // SINAMINIBLOG, so isOauthSina is set to true, and the next sina share shows the
            // dialog immediately.
            if (msg.what == 1) {
                SharedPreferences.Editor editor = preferences.edit();
                if (shareItem.getPlatform() == PlatformType.QQMB) {
                    editor.putBoolean("isOauthQQ", true);
                }
                else if (shareItem.getPlatform() == PlatformType.SINAMINIBLOG) {
                    editor.putBoolean("isOauthSina", true);
                }
                else if (shareItem.getPlatform() == PlatformType.RENREN) {
                    editor.putBoolean("isOauthRenRen", true);
                }

                editor.commit();
                Toast.makeText(ShareAct.this, "分享成功", Toast.LENGTH_SHORT).show();
                // The dialog may never have been shown (flag was false) or may already be
                // cancelled, hence the check before dismissing.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                ShareAct.this.finish();
            }
            else if (msg.what == 2) {
                // Code 2 tells the user the share failed and finishes, writing no flag.
                Toast.makeText(ShareAct.this, "分享失败", Toast.LENGTH_SHORT).show();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ShareAct.this.finish();
            }
            else if (msg.what != 3) { // 3 为分享前回调，不做处理
                Toast.makeText(ShareAct.this, "验证失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Adapts BShare's DefaultHandler callbacks into Handler messages. mHandler is built as a field
     * initializer while the activity is constructed, so the UI work in handleMessage runs on that
     * thread's looper whichever thread calls back.
     */
    private class DemoHandler extends DefaultHandler {
        private Handler  handler;

        public DemoHandler (Handler handler) {
            this.handler = handler;
        }

        /**
         * 分享完成
         * 
         * @param who 分享平台 {@link PlatformType}
         * @param share 分享时的内容 {@link ShareResult}
         */
        @Override
        public void onShareComplete (PlatformType who, ShareResult share) {
            // ShareResult travels as the message object, but handleMessage only reads msg.what.
            Message msg = handler.obtainMessage((share.isSuccess() ? 1 : 2), share);
            handler.sendMessage(msg);
        }

        /**
         * 分享之前调用
         */
        @Override
        public void onShareStart (PlatformType p, BSShareItem item) {
            handler.sendEmptyMessage(3);
        }

        /**
         * 验证出错
         * 
         * @param who 分享平台 {@link PlatformType}
         */
        @Override
        public void onVerifyError (PlatformType who) {
            handler.sendEmptyMessage(4);
        }
    }

}
