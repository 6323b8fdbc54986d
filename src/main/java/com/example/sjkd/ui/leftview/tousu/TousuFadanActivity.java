/*
 * Collects complaint text on this screen and posts it to the server as a complaint of type "1". A
 * tap on the submit button runs initData. initData checks the trimmed text, shows a loading HUD
 * and sends user_id, ticket, type and content through xUtils. The callbacks toast the server's
 * message, close the screen one second after a code of 0, and dismiss the HUD in onFinished.
 */
package com.example.sjkd.ui.leftview.tousu;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class TousuFadanActivity extends BaseActivity {

    private EditText title;
    private EditText content;
    private Button tijiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tousu_fadan);
        setBack();
        setTopTitle("发单投诉");
        content = (EditText) getView(R.id.content);
        tijiao = (Button) getView(R.id.tijiao);
        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void initData() {
        // Trimming before the emptiness check makes whitespace-only input count as empty, so it
        // shows the prompt instead of sending a request.
        if (TextUtils.isEmpty(content.getText().toString().trim()))
            mSVProgressHUD.showInfoWithStatus("请输入内容");
        else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params=new MapToRequestParams("http://203.0.113.10:8080/Api/user/addUserComplaintInfo");
            params.putValue("user_id", App.getUser_Id());
            params.putValue("ticket",App.getTicket());
            // Type "1" is the only field that differs from TousuJiedanActivity, which posts the
            // same fields to the same endpoint with type "2".
            params.putValue("type","1");
            params.putValue("content",content.getText().toString().trim());
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                        try {
                            // The server message is toasted before the code is checked, so the
                            // user sees it on both acceptance and rejection. A missing "message"
                            // or "code" key throws JSONException, which the catch only logs.
                            toast(result.getString("message"));
                            if (result.getInt("code")==0){
                                Handler handler=new Handler();
                                Runnable runnable=new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                };
                                // The 1000 ms delay before finish keeps this screen up for a
                                // moment while the toast shows, then closes it only when the code
                                // was 0.
                                handler.postDelayed(runnable,1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络异常，请稍后再试");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the HUD is
                    // dismissed for every outcome.
                    mSVProgressHUD.dismiss();
                }
            });
        }

    }

}
