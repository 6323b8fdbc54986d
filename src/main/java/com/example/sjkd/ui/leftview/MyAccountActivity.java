/*
 * Shows the personal account screen titled 个人账户 with a back button; its youhuiquan entry opens
 * YouHuiQuanActivity and its my_count entry opens the balance screen, MyCountActivity.
 */
package com.example.sjkd.ui.leftview;

import android.os.Bundle;
import android.view.View;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;

/**
 * 个人账户
 */
public class MyAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setBack();
        setTopTitle("个人账户");
        // Each entry only starts its activity and passes no extras.
        getView(R.id.youhuiquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(YouHuiQuanActivity.class);
            }
        });

        getView(R.id.my_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyCountActivity.class);
            }
        });
    }
}
