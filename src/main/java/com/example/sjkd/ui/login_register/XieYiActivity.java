/*
 * Shows the registration agreement: after setting the back button and title, it loads a page into
 * a WebView with a POST whose body is the form string "type=4".
 */
package com.example.sjkd.ui.login_register;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;

public class XieYiActivity extends BaseActivity{
    private WebView webView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xieyi);
        setBack();
        setTopTitle("注册协议");

        webView = (WebView) getView(R.id.webview);
        String s = "type=" + 4;
        webView.postUrl("http://203.0.113.1:8080/Api/index/getPageInfo", s.getBytes());
    }
}
