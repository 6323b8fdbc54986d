/*
 * Complaint menu: two entries open the sender-side or the receiver-side complaint screen.
 */
package com.example.sjkd.ui.leftview;

import android.os.Bundle;
import android.view.View;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.leftview.tousu.TousuFadanActivity;
import com.example.sjkd.ui.leftview.tousu.TousuJiedanActivity;

/**
 * 投诉：发单投诉、接单投诉
 */
public class TousuActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tousu);
        setBack();
        setTopTitle("投诉");
        getView(R.id.tousu_fadan).setOnClickListener(this);
        getView(R.id.tousu_jiedan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two views have this listener, so any view other than tousu_fadan must be
        // tousu_jiedan.
        startActivity(v.getId() == R.id.tousu_fadan ? TousuFadanActivity.class : TousuJiedanActivity.class);
    }
}
