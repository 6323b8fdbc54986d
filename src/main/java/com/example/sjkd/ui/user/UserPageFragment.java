/*
 * Home screen for starting a delivery order: a banner carousel, pickup and delivery address
 * pickers, a weight stepper, and a live price quote. onCreateView inflates the layout and then
 * sends three independent posts: banner list, minimum weight for the start area, and the user's
 * last order. The last-order reply fills both addresses, stores the coordinates on the host
 * MainActivity and the area ids in App statics, and triggers a quote. Every weight change goes
 * through weightAndLatLng, which clamps the value to minWeight and, once both latitudes are known,
 * requests a price. priceSeq and waiting make sure only the newest quote counts, and that the Next
 * button is refused while a quote is still pending.
 */
package com.example.sjkd.ui.user;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.main.GlideImageLoader;
import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.main.WebActivity;
import com.example.sjkd.ui.order.NextActivity;
import com.example.sjkd.ui.publicui.ChooseAddressActivity;
import com.example.sjkd.ui.publicui.JiageActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * The fragment receives its MainActivity through a constructor, which Android's ValidFragment lint
 * check flags; the annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class UserPageFragment extends Fragment implements View.OnClickListener{

    private MainActivity activity;
    private View mFragment;
    private TextView tv_number;
    private TextView price;
    private TextView meter;
    public TextView tv_ji_address;
    public TextView tv_shou_address;
    /**
     * Null until getLastOrder succeeds. startNextActivity uses it to prefill names, phones and
     * goods.
     */
    private JSONObject lastOrderData;

    /*banner*/
    public ArrayList<String> banner_content_url = new ArrayList<>();

    /**
     * Minimum weight as a decimal string, always compared through Double.valueOf. It starts at
     * "5.0" until getMinWeight replaces it with the server value.
     */
    public String minWeight = "5.0";
    public double lastWeight = 0;
    /**
     * True from sending a price request until the newest request finishes. startNextActivity
     * refuses to continue while it is set.
     */
    public boolean waiting;
    /**
     * Incremented for each price request. A callback acts only if its captured number still equals
     * this field. For example, if requests 1 and 2 are in flight, a late reply to 1 is dropped.
     */
    private int priceSeq;

    public UserPageFragment(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be found before listeners are attached, and the
        // network calls write into those views.
        mFragment = inflater.inflate(R.layout.user_layout,null);
        initBanner();
        initView();
        initAction();
        getMinWeight();
        getLastOrder();
        return mFragment;
    }

    private void initBanner() {
        /*banner开始*/
        final Banner banner = mFragment.findViewById(R.id.banner);
        // The height is width / 18 * 7 in integer arithmetic, and the division truncates first. A
        // width of 1080 gives 60 * 7 = 420; a width of 1000 gives 55 * 7 = 385.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                activity.scWidth,
                activity.scWidth
                        / 18
                        * 7
        );
        banner.setLayoutParams(layoutParams);
        final ArrayList<String> banner_Pic = new ArrayList<>();
        final ArrayList<String> banner_title = new ArrayList<>();
        MapToRequestParams params =
                new MapToRequestParams("http://203.0.113.10:8080/Api/index/getIndexListInfo");
        params.putValue("area_id", App.getArea_id());
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray banners = result.getJSONArray("data");
                    // Only the URL list is a field that could hold old entries; the picture and
                    // title lists are new locals for each call.
                    banner_content_url.clear();
                    for (int i = 0; i < banners.length(); i++) {
                        JSONObject data = banners.getJSONObject(i);
                        // The server returns relative paths, so the host is prefixed to each one.
                        banner_Pic.add("http://203.0.113.10:8080" + data.getString("banner_pic"));
                        banner_title.add(data.getString("banner_title"));
                        banner_content_url.add("http://203.0.113.10:8080" + data.getString("banner_content_url"));
                    }
                    banner.setBannerTitles(banner_title);
                    banner.setImages(banner_Pic)
                            .setImageLoader(new GlideImageLoader())
                            .start();
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("url", banner_content_url.get(position));
                            intent.putExtra("title", banner_title.get(position));
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        /*banner结束*/
    }

    private void initView() {
        tv_ji_address = mFragment.findViewById(R.id.tv_ji);
        tv_shou_address = mFragment.findViewById(R.id.tv_shou);
        tv_number = mFragment.findViewById(R.id.num);
        price = mFragment.findViewById(R.id.price);
        meter = mFragment.findViewById(R.id.meter);
    }

    private void initAction() {

        tv_ji_address.setOnClickListener(this);
        tv_shou_address.setOnClickListener(this);
        mFragment.findViewById(R.id.iv_jia).setOnClickListener(this);
        mFragment.findViewById(R.id.iv_jian).setOnClickListener(this);
        mFragment.findViewById(R.id.btn_next).setOnClickListener(this);
        mFragment.findViewById(R.id.jiage_shuoming).setOnClickListener(this);

        tv_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside weightAndLatLng and the stepper also fires this watcher, so
                // clamping re-enters weightAndLatLng. The later quote request wins through
                // priceSeq. Empty text is skipped.
                if (!TextUtils.isEmpty(s)) {
                    weightAndLatLng();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                startNextActivity();
                break;
            case R.id.tv_ji:
            case R.id.tv_shou:
                chooseAddress(v.getId());
                break;
            case R.id.iv_jian:
                // The stepper works on the displayed text. Going from "5.0" to 4.0 fires the
                // watcher, which resets the value to minWeight when 4.0 is below it.
                double num_d = Double.valueOf(tv_number.getText().toString()) - 1;
                tv_number.setText(String.valueOf(num_d));
                break;
            case R.id.iv_jia:
                num_d = Double.valueOf(tv_number.getText().toString()) + 1;
                tv_number.setText(String.valueOf(num_d));
                break;
            case R.id.jiage_shuoming:
                this.activity.startActivity(JiageActivity.class);
                break;
        }
    }
    /**
     * Request codes 10 (pickup) and 11 (delivery) are delivered to the host activity's
     * onActivityResult, because it starts the picker.
     */
    public void chooseAddress(int tvId){
        Intent intent = new Intent(activity, ChooseAddressActivity.class);
        if (tvId== R.id.tv_ji){
            intent.putExtra("title","寄件地址");
            activity.startActivityForResult(intent,10);
        }else {
            intent.putExtra("title","收件地址");
            activity.startActivityForResult(intent,11);
        }
    }

    // 重量改变和地址选择后的调用
    public void weightAndLatLng(){

        //如果没有选择地址，重量低于首重时设为首重
        if (TextUtils.isEmpty(activity.ji_lat) || TextUtils.isEmpty(activity.shou_lat))  {
            if (Double.valueOf(tv_number.getText().toString()) < Double.valueOf(minWeight)) {
                tv_number.setText(minWeight);
            }
        }else {
            // Both a non-positive weight and a weight below the minimum reset to minWeight. The
            // quote then uses the text as it stands after clamping.
            if(Double.valueOf(tv_number.getText().toString())<=0){
                tv_number.setText(minWeight);
            }else if(Double.valueOf(tv_number.getText().toString())<Double.valueOf(minWeight)){
                tv_number.setText(minWeight);
            }
            getDataWithLatLng(tv_number.getText().toString());
        }

    }

    private void getDataWithLatLng(String num) {

        // These guards repeat the caller's checks so the method also reports missing input when it
        // is called directly.
        if (TextUtils.isEmpty(activity.ji_lat)) {
            activity.mSVProgressHUD.showErrorWithStatus("请选择寄件位置");
            return;
        }

        if (TextUtils.isEmpty(activity.shou_lat)) {
            activity.mSVProgressHUD.showErrorWithStatus("请选择收件位置");
            return;
        }

        if ( Double.valueOf(tv_number.getText().toString()) <= 0) {
            activity.mSVProgressHUD.showErrorWithStatus("物品重量");
            return;
        }

        MapToRequestParams params =
                new MapToRequestParams("http://203.0.113.10:8080/Api/order/getPriceInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        params.putValue("start_address_lat", activity.ji_lat);
        params.putValue("start_address_lng", activity.ji_lng);
        params.putValue("end_address_lat",  activity.shou_lat);
        params.putValue("end_address_lng",  activity.shou_lng);
        params.putValue("goodskg",  num);
        params.putValue("that_time","2");
        // The area id is taken from App at call time; getLastOrder sets it from the last order's
        // start address.
        params.putValue("area_id", App.start_area_id);


        // waiting is set before the sequence number is taken, so Next is blocked from the moment a
        // request is sent.
        waiting =true;
        final int seq = ++priceSeq;
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (seq != priceSeq) {// 已有更新的价格请求
                    return;
                }
                try {
                    // Code 0 carries price and distance. Any other code shows "0", which
                    // startNextActivity treats as unavailable.
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        price.setText(data.getString("price"));
                        meter.setText(data.getString("km"));
                    } else {
                        price.setText("0");
                        meter.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the newest request may reset the price on error, so an old failure cannot
                // wipe a newer quote.
                if (seq == priceSeq) {
                    price.setText("0");
                    meter.setText("0");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only the newest request clears waiting, so an older request finishing does not
                // unblock Next while a newer one is still pending.
                if (seq == priceSeq) {
                    waiting = false;
                }
            }
        });
    }

    private void getLastOrder() {
        // The progress HUD is dismissed in onFinished whatever the outcome.
        activity.mSVProgressHUD.showWithStatus("加载中...");
        MapToRequestParams params =
                new MapToRequestParams("http://203.0.113.10:8080/Api/index/lastOrderUserinfo");
        params.putValue("userid", App.getUser_Id());
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        tv_ji_address.setText(data.getString("start_address_name"));
                        tv_shou_address.setText(data.getString("end_address_name"));
                        // The coordinates are kept as strings on the activity, where the price
                        // request and startNextActivity read them.
                        activity.ji_lat = data.getString("start_address_lat");
                        activity.ji_lng =data.getString("start_address_lng");
                        activity.shou_lat = data.getString("end_address_lat");
                        activity.shou_lng = data.getString("end_address_lng");
                        lastOrderData = data;

                        // These area ids live in App statics and are read by later requests such
                        // as getDataWithLatLng.
                        App.start_province_id=data.getString("start_address_province_id");
                        App.start_city_id=data.getString("start_address_city_id");
                        App.start_area_id=data.getString("start_address_area_id");

                        App.end_province_id=data.getString("end_address_province_id");
                        App.end_city_id=data.getString("end_address_city_id");
                        App.end_area_id=data.getString("end_address_area_id");
                        // With both coordinates now known, this immediately clamps the weight and
                        // requests a quote.
                        weightAndLatLng();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                activity.mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * On first load this is sent before getLastOrder's reply can change App.start_area_id, so it
     * uses the area id App already holds.
     */
    public void getMinWeight() {
        MapToRequestParams params =
                new MapToRequestParams("http://203.0.113.10:8080/Api/Index/weight");

        params.putValue("area_id", App.start_area_id);
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 0) {
                         minWeight = result.getString("data");
                        // The weight is only raised, never lowered. Raising it fires the watcher,
                        // which requests a quote once both addresses are set.
                        if (Double.valueOf(minWeight) > Double.valueOf(tv_number.getText().toString())) {
                            tv_number.setText(minWeight);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void startNextActivity() {

        // The pending check comes first, so a price text still showing an old value cannot be
        // submitted while a new quote is running.
        if (waiting) {
            activity.mSVProgressHUD.showErrorWithStatus("请等待价格计算完成");
        } else if (Float.valueOf(price.getText().toString()) == 0) {
            activity.mSVProgressHUD.showErrorWithStatus("当前地区未开通\n或价格计算失败\n请稍后再试");
        } else {
            Intent intent = new Intent(activity, NextActivity.class);
            intent.putExtra("price", price.getText().toString());
            intent.putExtra("meter", meter.getText().toString());
            intent.putExtra("weight", tv_number.getText().toString());
            intent.putExtra("ji_Address", tv_ji_address.getText().toString());
            intent.putExtra("shou_Address", tv_shou_address.getText().toString());
            intent.putExtra("ji_lat", activity.ji_lat);
            intent.putExtra("ji_lng", activity.ji_lng);
            intent.putExtra("shou_lat", activity.shou_lat);
            intent.putExtra("shou_lng", activity.shou_lng);
            // If a key is missing, the JSONException stops prefilling at that point, and extras
            // already added stay on the intent.
            if (lastOrderData != null) {
                try {
                    intent.putExtra("ji_Name", lastOrderData.getString("start_username"));
                    intent.putExtra("ji_Phone", lastOrderData.getString("start_username_tel"));
                    intent.putExtra("shou_Name", lastOrderData.getString("end_username"));
                    intent.putExtra("shou_Phone", lastOrderData.getString("end_username_tel"));
                    intent.putExtra("good_Name", lastOrderData.getString("goods_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
        }
    }
}
