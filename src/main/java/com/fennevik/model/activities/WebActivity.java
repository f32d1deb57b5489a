/*
 * Shows the page at the "url" extra in a WebView with zoom and JavaScript enabled, with a loading
 * dialog open until the page finishes. The "mode" extra selects behaviour: without it the activity
 * closes at once; mode 1 hands the "data" extra to the page's script once loading ends; mode 2
 * shows the caller's "title". The WebViewClient set for each mode is what dismisses the dialog in
 * onPageFinished, and onDestroy dismisses it again before releasing the WebView.
 */
package com.fennevik.model.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.views.LoadingDialog;

public class WebActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists only from API 23 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text = (TextView)findViewById(R.id.tv_title);
        webView = (WebView)findViewById(R.id.webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page width to the screen; pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        // -1 is the value when the caller passed no mode.
        int mode = getIntent().getIntExtra("mode", -1);
        if (mode == -1) {
            finish();
        } else if (mode == 1) {
            // mode 1: model details, data is passed to the page once it has loaded
            final String data = getIntent().getStringExtra("data");
            text.setText("模型详情");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingDialog.dismiss();
                    loadProperty(data);
                }
            });
        } else if (mode == 2) {
            // mode 2: show the given title, take no data
            text.setText(getIntent().getStringExtra("title"));
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void loadProperty(String param) {
        // The escaped value is the single quoted argument of the page's initProperyHtml function;
        // a null value is concatenated as the text null. The callback only logs what the script
        // returns.
        webView.evaluateJavascript("initProperyHtml('"+escapeJsString(param)+"')", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                logValue((String) o);
            }
            public void logValue(String value){
                Log.e("TAG", "loadProperty:" + value);
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    public static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onDestroy() {
        // Finishing before the page has loaded, or without a mode, leaves the loading dialog shown.
        loadingDialog.dismiss();
        super.onDestroy();
        webView.destroy();
    }

}
