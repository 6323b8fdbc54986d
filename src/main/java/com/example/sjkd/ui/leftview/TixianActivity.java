/*
 * Lets the user ask to withdraw part of a balance that the calling screen passes in through the
 * "money" extra. onClick checks the typed amount against that balance and requires the name and
 * account fields to be filled. It then posts the request with the stored user id and ticket. The
 * zhifu flag is set before the post and cleared on any failure, so only one request is in flight
 * at a time. A failed request can be retried. On success the screen closes one second later.
 */
package com.example.sjkd.ui.leftview;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 提现界面
 */
public class TixianActivity extends BaseActivity implements View.OnClickListener {
    /**
     * money holds the available balance that onClick parses as a float, so its text must be
     * numeric. The trimmed text of name and account is sent as the payee details.
     */
    private TextView money, name, account;

    /**
     * Set to true when a request starts and left true after success. Further taps then do nothing
     * until a failure clears it.
     */
    private boolean zhifu = false;
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        setBack();
        setTopTitle("提现");

        getView(R.id.btn_tixian).setOnClickListener(this);

        money = (TextView) getView(R.id.money);
        et = (EditText) getView(R.id.et);
        name = (TextView) getView(R.id.name);
         account = (TextView) getView(R.id.account);
        // If the extra is missing or empty, the balance keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("money")))
            money.setText(getIntent().getStringExtra("money"));



    }

    @Override
    public void onClick(View v) {
        // The checks run in order, and the first one that fails shows its message and stops.
        if (TextUtils.isEmpty(et.getText().toString().trim())) {
            mSVProgressHUD.showInfoWithStatus("请输入金额");
        } else if (!et.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
            mSVProgressHUD.showInfoWithStatus("余额输入错误,请正确输入");
        } else if (Float.valueOf(et.getText().toString()) > Float.valueOf(money.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("余额不足,请正确输入");
        }else if (Float.valueOf(et.getText().toString())<=0){
            mSVProgressHUD.showInfoWithStatus("余额输入错误,请正确输入");

        } else
            if (TextUtils.isEmpty(name.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("请输入姓名");
        } else if (TextUtils.isEmpty(account.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("账号");
        } else if (!zhifu) {
                zhifu = true;

                MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/addUserWithdrawalsInfo");
                params.putValue("user_id", App.getUser_Id());
                params.putValue("ticket", App.getTicket());
                // The payment type is fixed at "1" and the bank account is always sent empty.
                params.putValue("paymentid", "1");
                params.putValue("money", et.getText().toString().trim());
                params.putValue("username", name.getText().toString().trim());
                params.putValue("account_number", account.getText().toString().trim());
                params.putValue("bank_account", "");
                x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A code of 0 means the request was accepted. Any other code shows the
                            // server's message and clears the flag so the user can retry.
                            if (result.getInt("code") == 0) {

                                toast("操作成功，请耐心等待审核");
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();

                                    }
                                };
                                // Closes the screen one second after the toast. Because the flag
                                // stays true, no second request can be sent in that time.
                                handler.postDelayed(runnable, 1000);

                            } else {
                                zhifu = false;
                                toast(result.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            zhifu = false;
                            toast("网络异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A transport failure clears the flag so the user can tap again.
                        zhifu = false;
                        toast("网络异常请稍后再试");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

        }
    }
