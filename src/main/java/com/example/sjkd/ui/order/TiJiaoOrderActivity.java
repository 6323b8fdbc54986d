/*
 * Order confirmation screen. It reads the order fields from Intent extras and shows a summary. The
 * pay button posts the order and, on success, pays for it using the id the server returns. Both
 * requests go through Answer, which treats code 0 as success and otherwise dismisses the HUD and
 * shows the server's message. After a successful payment it notifies App.mainActivity, sets result
 * code 100 and finishes.
 */
package com.example.sjkd.ui.order;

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

/**
 * 提交订单并付款
 */
public class TiJiaoOrderActivity extends BaseActivity {
    // 页面参数 → 订单字段
    private static final String[] FIELDS = {"ji_lat", "start_address_lat", "ji_lng", "start_address_lng",
            "shou_lat", "end_address_lat", "shou_lng", "end_address_lng", "ji_address", "start_address_name",
            "name", "start_username", "phone", "start_username_tel", "shou_address", "end_address_name",
            "name1", "end_username", "phone1", "end_username_tel", "type", "goods_name", "beizhu", "goods_note",
            "vehicleid", "vehicleid", "fp_name", "company_name", "fp_address", "company_address",
            "plus_amount", "plus_amount", "num", "goods_kg", "meter", "goods_kilometers", "that_time", "that_time",
            "insured", "insured", "coupon", "coupon", "total", "payment_amount"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_jiao_order);
        setBack();
        setTopTitle("提交订单");
        // Published for other screens. onDestroy clears it only if it still points at this
        // instance, so a newer screen's reference is not wiped.
        App.tijiaoOrderActivity = this;
        text(R.id.tj_ji_address, "寄件地址：" + ex("ji_address"));
        text(R.id.tj_ji_contact, "寄件人：" + ex("name") + "  " + ex("phone"));
        text(R.id.tj_shou_address, "收件地址：" + ex("shou_address"));
        text(R.id.tj_shou_contact, "收件人：" + ex("name1") + "  " + ex("phone1"));
        // num is shown with a kg suffix, and the note line appears only when beizhu is non-empty.
        text(R.id.tj_goods, "物品：" + ex("type") + "  " + ex("num") + "kg"
                + (ex("beizhu").isEmpty() ? "" : "\n备注：" + ex("beizhu")));
        text(R.id.tj_fetch_time, "取件时间：" + (fetchTime().isEmpty() ? "立即取件" : fetchTime()));
        text(R.id.tj_total, "总价：" + ex("total") + "元");
        getView(R.id.tj_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (App.tijiaoOrderActivity == this)
            App.tijiaoOrderActivity = null;
    }

    /**
     * Null-safe extra read: absent keys become "", so neither the display strings nor the request
     * values contain null.
     */
    private String ex(String key) {
        String s = getIntent().getStringExtra(key);
        return s == null ? "" : s;
    }

    private String fetchTime() {
        // The ordering page sends the immediate-pickup label for an immediate pickup; here it
        // becomes "", both for display and in the request.
        return "立即取件".equals(ex("time")) ? "" : ex("time");
    }

    private void text(int id, String s) {
        ((TextView) getView(id)).setText(s);
    }

    private void submit() {
        mSVProgressHUD.showWithStatus("提交中...");
        MapToRequestParams params = new MapToRequestParams(App.ROOTURL + "/Api/order/addUserOrderOneInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        // FIELDS is read in pairs: the even entry is the Intent extra and the next entry is the
        // request key, e.g. ji_lat → start_address_lat. Missing extras are sent as "".
        for (int i = 0; i < FIELDS.length; i += 2)
            params.putValue(FIELDS[i + 1], ex(FIELDS[i]));
        // 下单页传来的是显示文字"总价:X元"，只取数字
        params.putValue("goods_amount", ex("price").replaceAll("[^0-9.]", ""));
        params.putValue("fetch_time", fetchTime());
        // The region ids come from App's static fields, not from the extras.
        params.putValue("start_address_province_id", App.start_province_id);
        params.putValue("start_address_city_id", App.start_city_id);
        params.putValue("start_address_area_id", App.start_area_id);
        params.putValue("end_address_province_id", App.end_province_id);
        params.putValue("end_address_city_id", App.end_city_id);
        params.putValue("end_address_area_id", App.end_area_id);
        // The HUD stays up across both requests. It is dismissed only by a successful payment or
        // by a failure in either step.
        x.http().post(params.getRequestParams(), new Answer() {
            @Override
            void ok(JSONObject result) throws JSONException {
                // A reply without data.id throws JSONException, which Answer.onSuccess reports as
                // a network error.
                pay(result.getJSONObject("data").getString("id"));
            }
        });
    }

    private void pay(String id) {
        MapToRequestParams params = new MapToRequestParams(App.ROOTURL + "/Api/order/payUserOrderOneInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        params.putValue("id", id);
        x.http().post(params.getRequestParams(), new Answer() {
            @Override
            void ok(JSONObject result) throws JSONException {
                mSVProgressHUD.dismiss();
                toast(result.getString("message"));
                if (App.mainActivity != null)
                    App.mainActivity.zhifuOk();
                // Result code 100 is what the caller receives after a successful payment.
                setResult(100);
                finish();
            }
        });
    }

    /**
     * onFinished does nothing, so each outcome has to dismiss the HUD itself. onError shows a
     * fixed network message, and onCancelled leaves the HUD up.
     */
    private abstract class Answer implements Callback.CommonCallback<JSONObject> {
        abstract void ok(JSONObject result) throws JSONException;

        @Override
        public void onSuccess(JSONObject result) {
            try {
                // A reply missing code or message falls into the catch and is shown as a network
                // error.
                if (result.getInt("code") == 0) {
                    ok(result);
                } else {
                    mSVProgressHUD.dismiss();
                    toast(result.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mSVProgressHUD.dismiss();
                toast("网络异常，请稍后再试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            mSVProgressHUD.dismiss();
            toast("网络异常请稍后再试");
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
