/*
 * Lets the user withdraw the stored authorization for each of three share platforms. Each platform
 * button does three things: it sets that platform's flag in the "Weibo" preferences file to false,
 * removes the BShare credential for the matching PlatformType and shows a toast. ShareActivity
 * sets the same flags on a successful share. The left title button closes the screen.
 */
package txke.speciality;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bshare.BShare;
import com.bshare.core.PlatformType;

/**
 * 设置集合类
 * */
public class SettingAct extends Activity implements View.OnClickListener {
    private Button btn_left;
    private Button btn_right;
    private TextView txt_title;
    private Button btn_sina;
    private Button btn_qq;
    private Button btn_renren;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // This is the same file name and the same key names that ShareAct reads before sharing and
        // writes after a success. The spellings must stay identical, or clearing a flag here has
        // no effect there.
        preferences = getSharedPreferences("Weibo", MODE_PRIVATE);
        initControl();
    }

    /** 初始化控件内容 */
    private void initControl() {
        initTitle();
        btn_sina = (Button) findViewById(R.id.btn_sina);
        btn_qq = (Button) findViewById(R.id.btn_qq);
        btn_renren = (Button) findViewById(R.id.btn_renren);

        btn_sina.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_renren.setOnClickListener(this);
    }

    /** 初始化标题，含左右按钮标题内容 */
    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_left.setText("返回");
        // INVISIBLE rather than GONE keeps the unused right button's space in the title bar
        // layout, while hiding it and leaving it without a click listener.
        btn_right.setVisibility(View.INVISIBLE);

        txt_title.setText("设置");
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initControl and initTitle. Any
        // other view falls through every branch and does nothing.
        if (v == btn_left) {
            this.finish();
        }
        else if (v == btn_sina) {
            // The three platform branches differ only in the preference key and the PlatformType.
            // commit writes synchronously, so a ShareAct opened right afterwards reads false for
            // this platform. When adding a platform, its key must match the one ShareAct writes.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isOauthSina", false);
            editor.commit();
            BShare.removeCredential(SettingAct.this, PlatformType.SINAMINIBLOG);
            Toast.makeText(SettingAct.this, "取消成功", Toast.LENGTH_SHORT).show();
        }
        else if (v == btn_qq) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isOauthQQ", false);
            editor.commit();
            BShare.removeCredential(SettingAct.this, PlatformType.QQMB);
            Toast.makeText(SettingAct.this, "取消成功", Toast.LENGTH_SHORT).show();
        }
        else if (v == btn_renren) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isOauthRenRen", false);
            editor.commit();
            BShare.removeCredential(SettingAct.this, PlatformType.RENREN);
            Toast.makeText(SettingAct.this, "取消成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
