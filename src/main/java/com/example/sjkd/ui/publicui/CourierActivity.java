/*
 * Shows the courier assigned to an order. It reads the order id from the launching intent and
 * posts it to the courier-info API. On a success code it fills in the name and phone and loads the
 * certificate image, while the progress overlay shows until the request finishes.
 */
package com.example.sjkd.ui.publicui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class CourierActivity extends BaseActivity {

    private String id = null;
    private TextView tvName;
    private TextView tvPhone;
    private ImageView ivSrc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier);
        setBack();
        setTopTitle("查看配送员");
        // The "id" extra is sent as orderid; if it is missing, null is posted.
        id = getIntent().getStringExtra("id");
        tvName = (TextView) getView(R.id.tv_name);
        tvPhone = (TextView) getView(R.id.tv_phone);
        ivSrc = (ImageView) getView(R.id.iv_src);
        mSVProgressHUD.showWithStatus("加载中...");
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/order/fastuesrInfo");
        params.putValue("orderid", id);
        org.xutils.x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Any code other than 0 leaves the fields blank and shows no message.
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        tvName.setText(data.getString("nickname"));
                        tvPhone.setText(data.getString("mobile"));
                        // The server returns a relative path, which is prefixed with the server
                        // base before the image is loaded.
                        x.image().bind(ivSrc, "http://203.0.113.1:8080" + data.getString("identity_certificates_picthree"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only toast; onFinished still dismisses the overlay.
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
