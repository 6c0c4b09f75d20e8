/*
 * Shows the web page named by the "url" extra in an embedded WebView, with back, forward, stop and
 * refresh buttons. onCreate sets up the views and WebView clients before loading, and loads
 * nothing when the extra is missing or empty. Links followed inside the page load in the same
 * WebView, and a loading overlay is hidden once progress reaches 100.
 */
package txke.speciality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewAct extends Activity implements View.OnClickListener {
    private WebView webview;
    private LinearLayout lin_loading;
    private Button btn_left;
    private Button btn_right;
    private ImageButton btn_backward;
    private ImageButton btn_forward;
    private ImageButton btn_stop;
    private ImageButton btn_refresh;

    private TextView txt_title;

    /**
     * Loading the URL here and returning true keeps every followed link inside this WebView rather
     * than handing it to another app.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        initControl();
        initData();

        String url = null;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }
        if (url != null && url.length() > 0) {
            webview.loadUrl(url);
        }
    }

    private void initControl() {
        initTitle();
        webview = (WebView) findViewById(R.id.webView);
        btn_backward = (ImageButton) findViewById(R.id.btn_backward);
        btn_forward = (ImageButton) findViewById(R.id.btn_forward);
        btn_stop = (ImageButton) findViewById(R.id.btn_stop);
        btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        lin_loading = (LinearLayout) findViewById(R.id.lin_loading);

        btn_backward.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);

        btn_left.setText("返回");
        btn_right.setVisibility(View.INVISIBLE);
        txt_title.setText("详情");

        btn_left.setOnClickListener(this);
    }

    private void initData() {
        // JavaScript is enabled, so pages that need scripts render and run in this view.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(mWebViewClient);

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress hides the overlay; intermediate values leave it visible.
                if (newProgress == 100) {
                    lin_loading.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_left) {
            finish();
        } else if (v == btn_backward) {
            // Back and forward do nothing when the WebView has no history in that direction.
            if (webview.canGoBack()) {
                webview.goBack();
            }
        } else if (v == btn_forward) {
            if (webview.canGoForward()) {
                webview.goForward();
            }
        } else if (v == btn_stop) {
            // Stops the page that is currently loading; refresh reloads the current page.
            webview.stopLoading();
        } else if (v == btn_refresh) {
            webview.reload();
        }
    }
}
