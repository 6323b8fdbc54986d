/*
 * Signs the user in with phone and password and opens the main screen. onCreate only sets the
 * layout and starts JPush. Views are bound on the first onResume. Every later resume refills the
 * fields from SPUtil and, when a password is stored and App.Auto_login is set, runs doLogin
 * without a tap. doLogin posts phone, password and the JPush registration ID. On code 0 it stores
 * the returned data, id, ticket and role in App, saves the credentials, opens MainActivity and
 * finishes.
 */
package com.example.sjkd.ui.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.tools.PermissionUtils;
import com.example.sjkd.tools.SPUtil;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    private final String TAG="LoginActivity";
    private Button m_Login;
    private EditText m_Tel;
    private EditText m_Password;
    private Button m_GetCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 调试模式
        JPushInterface.setDebugMode(true);
        // 初始化sdk
        JPushInterface.init(this);
        
    }

    //申请动态权限
    protected void onResume() {
        super.onResume();
        // m_Login is null only on the first resume, when initview binds the views. The else branch
        // covers returns from other screens, such as ForgetPsActivity after it saves new
        // credentials.
        if(m_Login == null){
            initview();
            PermissionUtils.requestMultiPermissions(this, null);
        }
        else{
            m_Tel.setText(SPUtil.getString(this, "mobile"));
            m_Password.setText(SPUtil.getString(this, "password"));
            // Auto-login needs both a stored password and App.Auto_login. An empty stored password
            // leaves the user to tap the button.
            if(!TextUtils.isEmpty(m_Password.getText().toString()) && App.Auto_login){
                doLogin();
            }
        }

    }

    private void initview(){
        setTopTitle("登录");
        setRightBtn("注册");
        //登录按钮
        m_Login = (Button)findViewById(R.id.login_btn);
        m_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        // 忘记密码
        findViewById(R.id.forget_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,ForgetPsActivity.class);
                // The current phone text goes along as the "phone" extra, so the reset screen
                // opens pre-filled.
                intent.putExtra("phone", m_Tel.getText().toString());
                startActivity(intent);
            }
        });

        //电话和验证码控件
        m_Tel = (EditText)findViewById(R.id.tel_edit);
        m_Password = (EditText)findViewById(R.id.code_edit);

         m_Tel.setText(SPUtil.getString(this,"mobile"));
         m_Password.setText(SPUtil.getString(this,"password"));
         // Same auto-login check as the later resumes, run once right after the views are first
         // bound.
         if(!TextUtils.isEmpty(m_Password.getText().toString()) && App.Auto_login){
                doLogin();
         }
    }

    private void doLogin(){
        final String phone = m_Tel.getText().toString().trim();
        final String password = m_Password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        }
        else if (TextUtils.isEmpty(password)){
            mSVProgressHUD.showErrorWithStatus("请输入密码");
        }
        else {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/login");
            params.putValue("mobile", phone);
            params.putValue("password", password);
            params.putValue("deviceinfo", JPushInterface.getRegistrationID(this));
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("code")==0){
                            App.User_data = result.getJSONObject("data");
                            App.setUser_Id(App.User_data.getString("id"));
                            App.setTicket(App.User_data.getString("ticket"));
                            // Role 1 maps to User_Type_User and 2 to User_Type_Courier. Any other
                            // value leaves App.User_type as it was.
                            if(App.User_data.getInt("role")==1){
                                App.User_type = App.User_Type_User;
                            }else if(App.User_data.getInt("role")==2){
                                App.User_type = App.User_Type_Courier;
                            }
                            toast("登录成功");
                            // Credentials are saved only after a successful login, so later
                            // resumes and launches can fill the fields and log in again.
                            SPUtil.put(LoginActivity.this,"mobile",phone);
                            SPUtil.put(LoginActivity.this,"password",password);
                            startActivity(MainActivity.class);
                            finish();
                        }
                        else {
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


    @Override
    public void leftBtnAction() {
        // Without a "notfirst" extra, back opens MainActivity before closing. With it, the screen
        // just finishes and returns to the screen below.
        if (getIntent().getStringExtra("notfirst")==null)
            startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void rightBtnAction() {
        startActivity(RegisterActivity.class);

    }



}
