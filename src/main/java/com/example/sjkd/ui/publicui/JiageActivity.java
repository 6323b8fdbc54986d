/*
 * Shows the delivery price table for the user's district. It posts the area id stored in App, and
 * on code 0 writes seven price fields into t1 to t7, each with its unit suffix. Any other code
 * toasts the server message and hides the table, and the progress overlay is dismissed once the
 * request ends.
 */
package com.example.sjkd.ui.publicui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class JiageActivity extends BaseActivity {

    /**
     * Each of t1 to t7 holds one field from the price response, in the order set in onSuccess.
     */
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private TextView t7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiage);
        setBack();
        setTopTitle("价格表");
        t1 = (TextView) getView(R.id.tv1);
        t2 = (TextView) getView(R.id.tv2);
        t3 = (TextView) getView(R.id.tv3);
        t4 = (TextView) getView(R.id.tv4);
        t5 = (TextView) getView(R.id.tv5);
        t6 = (TextView) getView(R.id.tv6);
        t7 = (TextView) getView(R.id.tv7);
        mSVProgressHUD.showWithStatus("正在加载...");
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/index/priceMessageInfos");
        // Prices depend on the district, so they follow whatever area id App holds at launch.
        params.putValue("districtid", App.getArea_id());
        org.xutils.x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        // Raw strings get a unit appended, so a start_kilometre of "3" shows as
                        // "3km".
                        t1.setText(data.getString("start_kilometre") + "km");
                        t2.setText(data.getString("start_kg") + "kg");
                        t3.setText(data.getString("today_price") + "元");
                        t4.setText(data.getString("kilometre_one") + "元/km");
                        t5.setText(data.getString("kg_one") + "元/kg");
                        t6.setText(data.getString("start_price") + "元");
                        t7.setText(data.getString("today_ten") + "元/km");
                    } else {
                        toast(result.getString("message"));
                        // Hides the table so empty price fields are not left on screen.
                        getView(R.id.ll_l1).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped field is reported like a network failure, and fields
                    // already filled stay visible.
                    toast("网络异常，请稍后再试");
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
                // Runs after success, error or cancel, so the overlay never stays up.
                mSVProgressHUD.dismiss();
            }
        });
    }
}
