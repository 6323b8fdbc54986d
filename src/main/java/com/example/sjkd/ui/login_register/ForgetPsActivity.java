/*
 * Resets a forgotten password through phone verification. The get-code button posts the phone
 * number to the SMS endpoint. On code 0 it sets the shared time counter to 60 and starts MyThred,
 * which counts down once a second and messages handler. Handler keeps the button disabled with the
 * remaining seconds, then re-enables it at zero. The reset button validates four fields and posts
 * phone, new password, code and the JPush registration ID. On success it saves phone and password
 * to SPUtil and sets App.Auto_login before finishing, so LoginActivity.onResume fills its fields
 * and logs in.
 */
package com.example.sjkd.ui.login_register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.tools.SPUtil;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 *忘记密码
 */
public class ForgetPsActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private Button btn_ma;
    private EditText et_ma;
    private EditText et_password;
    private EditText et_password1;
    private Button btn_login;

    /**
     * Seconds left before another code may be requested. MyThred writes it on a background thread,
     * and handler reads it on the main thread.
     */
    private int time = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread. handleMessage can therefore touch views even though MyThred sends the messages.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Messages carry no data, so each one re-reads time. When MyThred takes time from 1 to
            // 0, that last message reaches the else branch and restores the button.
            if (time> 0) {
                // Text size 10 makes room for the longer countdown label. The else branch puts
                // back size 14 with the normal label.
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
        setContentView(R.layout.activity_forget_ps);
        initTitle();
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // LoginActivity passes whatever is in its phone field here, so the number carries over to
        // this screen.
        String phone=getIntent().getStringExtra("phone");
        if (phone!=null){
            et_phone.setText(phone);
        }
    }
    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_ma = (EditText) findViewById(R.id.et_ma);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        btn_ma = (Button) findViewById(R.id.btn_ma);
        btn_ma.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

    }

    private void initTitle() {
        setBack();
        setTopTitle("忘记密码");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ma://获取验证码
                initMa();
                break;
            case R.id.btn_login://点击重置
                initResetPs();
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void initResetPs() {
        final String phone = et_phone.getText().toString().trim();
        final String ma = et_ma.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        final String password1 = et_password1.getText().toString().trim();
        /**
         * 是否输入正确
         */
        if (TextUtils.isEmpty(phone)) {
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        } else if (TextUtils.isEmpty(ma)) {
            mSVProgressHUD.showErrorWithStatus("请输入验证码");
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)) {
            mSVProgressHUD.showErrorWithStatus("请输入密码");
        } else if (!password.equals(password1)) {
            mSVProgressHUD.showErrorWithStatus("两次密码不一致");
        } else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/updateUserInfoPassword");
            params.putValue("mobile", phone);
            params.putValue("password", password);
            params.putValue("code", ma);
            params.putValue("deviceinfo", JPushInterface.getRegistrationID(this));
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("code") == 0) {
                            // Saving the new credentials and setting App.Auto_login lets
                            // LoginActivity.onResume fill its fields and call doLogin
                            // automatically once this screen finishes.
                            SPUtil.put(ForgetPsActivity.this, "mobile", phone);
                            SPUtil.put(ForgetPsActivity.this, "password", password);
                            toast(result.getString("message"));
                            App.Auto_login = true;
                            finish();
                        } else {
                            toast(result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("数据错误！");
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
                    mSVProgressHUD.dismiss();
                }
            });

        }
    }

    /**
     * 获取验证码
     */
    private void initMa() {

        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        } else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/index/sms");
            params.putValue("mobile", phone);
            params.putValue("type", "2");
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("code") == 0) {
                            // time is set before the thread starts. MyThred decrements before its
                            // first message, so the first label shows 59.
                            time = 60;
                            new MyThred().start();
                            toast(result.getString("message"));
                        } else {
                            toast(result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("数据错误！");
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
                    mSVProgressHUD.dismiss();
                }
            });


        }
    }

    /**
     * 获取验证码计时线程
     */
    private class MyThred extends Thread {
        public void run() {
            // Each pass decrements, notifies the handler, then sleeps 1000 ms. A start of 60 gives
            // 60 messages over about a minute. An interrupt is only logged and the loop keeps
            // counting.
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
