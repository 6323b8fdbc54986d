/*
 * Shows the page given by the "url" extra under the "title" extra, with JavaScript enabled.
 */
package com.example.sjkd.ui.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;

/**
 * 网页：标题取自title，加载url
 */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setBack();
        setTopTitle(getIntent().getStringExtra("title"));
        WebView web = (WebView) getView(R.id.web_view);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
