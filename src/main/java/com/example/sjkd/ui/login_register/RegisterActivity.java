/*
 * Registration screen. It collects a phone number, an SMS code and a password typed twice, asks
 * the server for a code, and then posts the registration. When the server accepts a code request,
 * a background countdown thread lowers the shared `time` field once a second and signals
 * `handler`. The handler then redraws the code button, keeping it disabled and showing the seconds
 * left until `time` reaches zero. A successful registration stores the mobile number and password
 * through SPUtil, sets App.Auto_login and closes the screen. The agreement link opens WebActivity
 * with a title and a page address.
 */
package com.example.sjkd.ui.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.tools.SPUtil;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.main.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_phone, et_ma,et_password,et_password1;
    private CheckBox checkBox;
    /**
     * Follows the agreement checkbox. It starts true and changes only through the checkbox
     * listener, and initRegister refuses to submit while it is false.
     */
    private boolean flag = true;

    /**
     * Seconds left in the resend countdown. MyThred writes it and the handler reads it. It is set
     * to 60 when the server accepts a code request, and at 0 the code button is enabled again.
     */
    private int time = 0;
    /**
     * Messages from MyThred carry no payload, so each one just re-reads `time`. The view changes
     * therefore run on this handler's thread rather than on the countdown thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // For example, with time 42 the button stays disabled and reads "42秒后再次获取" at text
            // size 10. At 0 the original label and size 14 come back.
            if (time > 0) {
                findViewById(R.id.btn_ma).setEnabled(false);
                ((Button) findViewById(R.id.btn_ma)).setText(time + "秒后再次获取");
                ((Button) findViewById(R.id.btn_ma)).setTextSize(10);
            } else {
                findViewById(R.id.btn_ma).setEnabled(true);
                ((Button) findViewById(R.id.btn_ma)).setText("获取验证码");
                ((Button) findViewById(R.id.btn_ma)).setTextSize(14);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // These calls run after setContentView because initTitle and initView look up views in
        // activity_register.
        initTitle();
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Sends clicks from the code button, the submit button and the agreement link to onClick. It
     * also caches the four input fields and keeps `flag` in step with the checkbox.
     */
    private void initView() {
        findViewById(R.id.btn_ma).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_ma = (EditText) findViewById(R.id.et_ma);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        checkBox = (CheckBox) findViewById(R.id.ctv_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flag = isChecked;
            }
        });
        findViewById(R.id.tv_xieyi).setOnClickListener(this);
    }

    private void initTitle() {
        setBack();
        setTopTitle("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Before the code request starts, hides the soft keyboard attached to the phone
            // field's window.
            case R.id.btn_ma:
                InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
                initMa();
                break;
            case R.id.btn_login:
                initRegister();
                break;
            case R.id.tv_xieyi:
                // Opens the agreement in WebActivity, passing the page title and address as the
                // "title" and "url" extras.
                Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
                intent.putExtra("title","用户注册协议");
                intent.putExtra("url","http://203.0.113.1:8080/Api/index/zhuce");
                startActivity(intent);
                break;

        }
    }

    /**
     * Checks only that the trimmed phone number is not empty, then posts it with type "1" to the
     * SMS endpoint. The HUD shown here is dismissed in onFinished, whatever the outcome.
     */
    private void initMa() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        } else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/index/sms");
            params.putValue("mobile", phone);
            params.putValue("type", "1");
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Only code 0 starts the 60-second countdown, but the server's message is
                        // shown in both cases. A missing "code" or "message" field falls into the
                        // JSONException branch.
                        if (result.getInt("code") == 0) {
                            time = 60;
                            new MyThred().start();
                        }
                        toast(result.getString("message"));
                    } catch (JSONException e) {
                        toast("数据错误");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络异常，请稍后再试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Runs after success, error or cancellation alike, so the loading HUD never stays
                // up.
                @Override
                public void onFinished() {
                    mSVProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement, phone, code, either
     * password empty, then a mismatch. The registration is posted only when all of them pass, with
     * the JPush registration ID sent as deviceinfo. Every value is trimmed, so a password made
     * only of spaces counts as empty.
     */
    private void initRegister() {
        String phone = et_phone.getText().toString().trim();
        String ma = et_ma.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String password1 = et_password1.getText().toString().trim();
        // The agreement check comes before the field checks. With the box unchecked, only the
        // agreement error shows, even when every field is empty.
        if (!flag) {
            mSVProgressHUD.showErrorWithStatus("请同意注册协议");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        }else if (TextUtils.isEmpty(ma)) {
            mSVProgressHUD.showErrorWithStatus("请输入验证码");
        }else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)) {
            mSVProgressHUD.showErrorWithStatus("请输入密码");
        }else if (!password.equals(password1)){
            mSVProgressHUD.showErrorWithStatus("两次密码不一致");
        }else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/user/reg");
            params.putValue("mobile", phone);
            params.putValue("password", password);
            params.putValue("code", ma);
            params.putValue("deviceinfo", JPushInterface.getRegistrationID(RegisterActivity.this));
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // On code 0 the credentials are saved before finish(). Any other code
                        // keeps the screen open and shows the server's message instead.
                        if (result.getInt("code") == 0) {
                            toast("注册成功");
                            //保存密码，自动登录
                            SPUtil.put(RegisterActivity.this, "mobile", phone);
                            SPUtil.put(RegisterActivity.this, "password", password);
                            App.Auto_login = true;
                            finish();
                        }else {
                            toast(result.getString("message"));
                        }
                    } catch (JSONException e) {
                        toast("数据错误！");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络异常，请稍后再试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    mSVProgressHUD.dismiss();
                }
            });
        }
    }
    /**
     * Counts `time` down to zero, one step per second, and sends the handler a message after each
     * decrement. Starting from 60, the label goes 59, 58 … 1. The message sent after the step to 0
     * re-enables the button, and then the loop ends. An interrupt only prints its trace, and the
     * loop continues.
     */
    private class MyThred extends Thread{
        @Override
        public void run() {
            while (time > 0) {
                time--;
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
