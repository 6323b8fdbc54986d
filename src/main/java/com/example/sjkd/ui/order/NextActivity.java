/*
 * Order confirmation screen that takes addresses, distance, weight and goods price from the
 * launching intent. The user fills in sender and receiver contacts, either typed or picked from
 * the phone's contacts, then chooses a delivery vehicle and a coupon while a running total is
 * shown. After the views are filled, onCreate fires two server requests: one decides whether to
 * show a pickup-time choice dialog, and the other loads the vehicle list and preselects its first
 * entry. Every change to the shared goods, delivery and coupon prices is followed by setPrice,
 * which recomputes aPrice and the total label. Submitting shows a confirmation popup whose start
 * button sends the data to TiJiaoOrderActivity, while the top-right button opens NextMoreActivity
 * with a fuller set of extras.
 */
package com.example.sjkd.ui.order;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.leftview.YouHuiQuanActivity;
import com.example.sjkd.ui.publicui.JiageActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class NextActivity extends BaseActivity implements View.OnClickListener {
    private TextView price,meter,weight,ji_Address,shou_Address,peisong,youhuiquan;
    private EditText ji_Name,ji_Phone,shou_Name,shou_Phone,good_Name;
    private EditText good_Ps;
    /**
     * Starts as the price extra of the launching intent; it is replaced whenever getPrice receives
     * a goods price from the server.
     */
    private float good_Price = 0.0f;//货物价格
    /**
     * 取件时间类型
     */
    private String thatTime;
    private PopupWindow pop;
    /**
     * Goods plus delivery minus coupon, recomputed by setPrice and sent as the total extra on
     * submit.
     */
    float aPrice;
    private String integral = "";
    /**
     * peisong_id is empty until a vehicle is applied, and checkData refuses to continue without
     * it; quan_id stays null until a coupon is accepted.
     */
    private String peisong_id,quan_id;
    private String ji_lat,shou_lat,ji_lng,shou_lng;
    /**
     * Vehicle list from the server, null until that request succeeds; entries are read by index
     * through the vehicle_name, tool_price and vehicleid keys.
     */
    private JSONArray peisong_s;
    /**
     * The tool_price of the applied vehicle, 0 until one is applied.
     */
    private float peisong_Price = 0.0f;
    //优惠券
    private float youhuiquan_Price = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);
        setBack();
        setTopTitle("订单");
        setRightBtn("功能");
        // initView must run before initData, which writes into the views; the network requests
        // come last because their callbacks update those same views.
        initView();
        initData();
        initAction();
        initThatTime();
        initPeisongPop();
    }

    private void initView() {
        price = (TextView) getView(R.id.price);
        meter = (TextView) getView(R.id.meter);
        weight = (TextView) getView(R.id.kg);
        ji_Address = (TextView) getView(R.id.ji_name);
        shou_Address = (TextView) getView(R.id.shou_name);
        ji_Name = (EditText) getView(R.id.name);
        ji_Phone = (EditText) getView(R.id.phone);
        shou_Name = (EditText) getView(R.id.name1);
        shou_Phone = (EditText) getView(R.id.phone1);
        good_Name = (EditText) getView(R.id.type);
        good_Ps = (EditText) getView(R.id.beizhu);
        peisong = (TextView) getView(R.id.peisong);
        youhuiquan = (TextView) getView(R.id.youhuiquan);
    }

    private void initData() {
        // The price extra must be numeric text: Float.valueOf throws on null or unparsable input,
        // and this is the first line that reads the intent.
        good_Price = Float.valueOf(getIntent().getStringExtra("price"));
        //获取总价
        setPrice();
        //获取距离
        meter.setText("距离:" + getIntent().getStringExtra("meter"));
        //获取公斤数
        weight.setText("重量:" + getIntent().getStringExtra("weight") + "Kg");

        ji_Address.setText(getIntent().getStringExtra("ji_Address"));
        shou_Address.setText(getIntent().getStringExtra("shou_Address"));
        ji_lat = getIntent().getStringExtra("ji_lat");
        ji_lng = getIntent().getStringExtra("ji_lng");
        shou_lat = getIntent().getStringExtra("shou_lat");
        shou_lng = getIntent().getStringExtra("shou_lng");

        //有寄件人信息时填入联系人和物品信息
        if (getIntent().getStringExtra("ji_Name") != null) {
            ji_Name.setText(getIntent().getStringExtra("ji_Name"));
            ji_Phone.setText(getIntent().getStringExtra("ji_Phone"));
            shou_Name.setText(getIntent().getStringExtra("shou_Name"));
            shou_Phone.setText(getIntent().getStringExtra("shou_Phone"));
            good_Name.setText(getIntent().getStringExtra("good_Name"));
        }

    }

    /**
     * 计算总金额
     */
    private boolean setPrice (){
        // Adds goods and delivery price, then subtracts the coupon only if the sum is strictly
        // greater. For example, 12.0 + 8.0 with a 5.0 coupon gives 15.0, which is shown. With a
        // 20.0 coupon the sum is not greater, so the method returns false, leaves aPrice at the
        // raw 20.0 and leaves the label unchanged.
        boolean setOk = true;
        aPrice = good_Price+peisong_Price;
        if(aPrice>youhuiquan_Price){
            aPrice = aPrice - youhuiquan_Price;
            price.setText("总价:" + aPrice + "元");
        } else {
            setOk = false;
        }
        return setOk;
    }

    private void initAction() {
        getView(R.id.btn_tijiao).setOnClickListener(this);
        getView(R.id.iv).setOnClickListener(this);
        getView(R.id.iv1).setOnClickListener(this);
        getView(R.id.rl_peisong).setOnClickListener(this);
        getView(R.id.rl_jifen).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Also handles the popup's start and cancel buttons, which showPop wires to this same
        // listener. Request code 20 picks the sender contact, 21 the receiver contact and 30 a
        // coupon.
        switch (v.getId()) {
            case R.id.iv:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 20);
                break;
            case R.id.iv1:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 21);
                break;
            case R.id.rl_peisong:
                // Passes the current list, which is still null until the vehicle request has
                // succeeded.
                showChooseCarType(peisong_s);
                break;
            case R.id.rl_jifen:
                Intent intent = new Intent(this, YouHuiQuanActivity.class);
                intent.putExtra("resultCode","1");
                startActivityForResult(intent, 30);
                break;
            case R.id.btn_tijiao:
                showPop(v);
                break;
            case R.id.btn_start:
                // Starts the submission first, then closes the confirmation popup.
                beginTijiao();
                if(pop!=null){
                    pop.dismiss();
                }
                break;
            case R.id.btn_cancel:
                if(pop!=null){
                    pop.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 执行右上角更多
     * */
    @Override
    public void rightBtnAction(){
        // Runs only when checkData passes. A non-empty peisong_id is only ever set after peisong_s
        // has been loaded, so the peisong_s.toString() below never sees null.
        if(checkData()) {
            Intent intent = new Intent(this, NextMoreActivity.class);
            intent.putExtra("that_time",thatTime);
            intent.putExtra("peisong_id",peisong_id);
            intent.putExtra("quan_id",quan_id);
            intent.putExtra("good_name",good_Name.getText().toString());
            intent.putExtra("ji_lat",ji_lat);
            intent.putExtra("ji_lng",ji_lng);
            intent.putExtra("shou_lat",shou_lat);
            intent.putExtra("shou_lng",shou_lng);
            intent.putExtra("ji_name",ji_Name.getText().toString());
            intent.putExtra("shou_name",shou_Name.getText().toString());
            intent.putExtra("ji_phone",ji_Phone.getText().toString());
            intent.putExtra("shou_phone",shou_Phone.getText().toString());
            intent.putExtra("ji_address",ji_Address.getText().toString());
            intent.putExtra("shou_address",shou_Address.getText().toString());
            intent.putExtra("peisong_s",peisong_s.toString());
            intent.putExtra("meter", getIntent().getStringExtra("meter"));
            intent.putExtra("weight", getIntent().getStringExtra("weight"));
            intent.putExtra("good_price", "" + good_Price);
            intent.putExtra("peisong_price",peisong_Price+"");
            intent.putExtra("youhuiquan_price",youhuiquan_Price+"");
            intent.putExtra("ps",good_Ps.getText().toString());
            intent.putExtra("peisong_car", peisong.getText().toString());
            intent.putExtra("youhuiquan",youhuiquan.getText());
            // Uses request code 100, like beginTijiao; a result code of 100 from either screen
            // closes this one.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored entirely, so none of the branches below runs when the user
        // backs out of a picker.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 100 && resultCode == 100) {
                finish();
            }
            if (requestCode == 30) {
                // The old coupon amount is kept so that it can be restored when the new one is not
                // smaller than goods plus delivery. The second setPrice is needed because the
                // failed call left aPrice at the raw sum with no coupon taken off. For example, a
                // 15.0 sum with a 15.0 coupon is rejected and the old coupon applies again.
                float oldYouhuiquan_Price = youhuiquan_Price;
                youhuiquan_Price = Float.valueOf(data.getStringExtra("money"));
                if (setPrice()) {
                    youhuiquan.setText(youhuiquan_Price + "元");
                    quan_id = data.getStringExtra("id");
                }else {
                    youhuiquan_Price = oldYouhuiquan_Price;
                    setPrice();
                    mSVProgressHUD.showErrorWithStatus("优惠券金额要小于配送总金额");
                }
            }
            // Both contact picks share one lookup. It reads the display name and id of the picked
            // contact row, then queries the phone rows whose CONTACT_ID equals that id.
            if(requestCode==20||requestCode==21){
                ContentResolver contentResolver = getContentResolver();
                // URI
                Uri contactData = data.getData();
                // 查询就是输入URI等参数,返回一个Cursor对象
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Phone._ID and Phone.DISPLAY_NAME name the same _id and display_name columns that
                // the picked contact row carries.
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // 获取联系人电话号码的URI
                Uri phoneDataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // 调用ContentResolver的query方法
                Cursor phoneCursor = contentResolver.query(phoneDataUri, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if(requestCode==20){
                    // Each phone row overwrites both fields, so a contact with several numbers
                    // ends with the last one; a contact with no numbers leaves name and phone
                    // unchanged.
                    while (phoneCursor.moveToNext()) {
                        String usernum = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        ji_Name.setText(username);
                        ji_Phone.setText(usernum);
                    }
                }else if(requestCode==21){
                    while (phoneCursor.moveToNext()) {
                        String usernum = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        shou_Name.setText(username);
                        shou_Phone.setText(usernum);
                    }
                }
                // Only the phone cursor is closed here; the first cursor came from managedQuery,
                // which ties it to the activity's lifecycle.
                phoneCursor.close();
            }
        }
    }

    /**
     * 显示总价确认弹窗
     */
    @SuppressWarnings("deprecation")
    public void showPop (View v){
        // Validates first. The popup text is copied from the current total label, and its start
        // and cancel buttons route back to onClick, which dismisses pop.
        if (checkData()) {
            DecimalFormat df = new DecimalFormat("##0.00");
            pop = new PopupWindow();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            View view =LayoutInflater.from(this).inflate(R.layout.pop_integral,null);
            TextView info = (TextView) view.findViewById(R.id.text_info);
            view.findViewById(R.id.btn_start).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            info.setText(price.getText());
            pop.setContentView(view);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new ColorDrawable(0));
            pop.setTouchable(true);
            // The popup takes 95% of the display width; for example, a 1080 px display gives 1026
            // px.
            pop.setWidth((int) (manager.getDefaultDisplay().getWidth() * 0.95));
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);
            pop.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 开始提交
     * */
    private void beginTijiao(){
        // Coordinates come from the launching intent again; initData copied the same values into
        // the fields.
        Intent intent = new Intent(this, TiJiaoOrderActivity.class);
        intent.putExtra("ji_lat", getIntent().getStringExtra("ji_lat"));
        intent.putExtra("ji_lng", getIntent().getStringExtra("ji_lng"));
        intent.putExtra("shou_lat", getIntent().getStringExtra("shou_lat"));
        intent.putExtra("shou_lng", getIntent().getStringExtra("shou_lng"));
        intent.putExtra("ji_address", ji_Address.getText().toString());
        intent.putExtra("name", ji_Name.getText().toString());
        intent.putExtra("phone", ji_Phone.getText().toString().trim());
        intent.putExtra("shou_address", shou_Address.getText().toString());
        intent.putExtra("name1", shou_Name.getText().toString());
        intent.putExtra("phone1", shou_Phone.getText().toString().trim());
        intent.putExtra("type", good_Name.getText().toString());
        intent.putExtra("beizhu", good_Ps.getText().toString());
        intent.putExtra("vehicleid", peisong_id);
        // The invoice and plus-amount extras are sent empty and insured as "0". total is aPrice as
        // a plain float string, while price carries the formatted label text.
        intent.putExtra("fp_name", "");
        intent.putExtra("fp_address", "");
        intent.putExtra("plus_amount", "");
        intent.putExtra("num", getIntent().getStringExtra("weight"));
        intent.putExtra("meter", getIntent().getStringExtra("meter"));
        intent.putExtra("that_time", thatTime);
        intent.putExtra("insured", "0");
        intent.putExtra("coupon",quan_id);
        intent.putExtra("price",price.getText().toString());
        intent.putExtra("time","立即取件");
        intent.putExtra("total",String.valueOf(aPrice));
        startActivityForResult(intent, 100);
    }

    /**
     * 检查数据是否完整
     * */
    private boolean checkData() {
        // Every check runs even after a failure, so one tap can queue several toasts; the result
        // is true only if all six values are non-empty.
        boolean complete = true;
        if (TextUtils.isEmpty(ji_Name.getText().toString())) {
            toast("请输入寄件人姓名");
            complete = false;
        }
        if (TextUtils.isEmpty(ji_Phone.getText().toString())) {
            toast("请输入寄件人电话");
            complete = false;
        }
        if (TextUtils.isEmpty(shou_Name.getText().toString())) {
            toast("请输入收件人姓名");
            complete = false;
        }
        if (TextUtils.isEmpty(shou_Phone.getText().toString())) {
            toast("请输入收件人电话");
            complete = false;
        }
        if (TextUtils.isEmpty(good_Name.getText().toString())) {
            toast("请输入物品名称");
            complete = false;
        }
        if (TextUtils.isEmpty(peisong_id)) {
            toast("请选择配送方式");
            complete = false;
        }
        return complete;
    }

    /**
     * 检查当天是否显示选择
     */
    private void initThatTime(){
        // Asks the server for today_status in the current area. A value of 1 opens the choice
        // dialog, any other value prices with type "2", and a network error also falls back to
        // "2". A JSON parse failure leaves thatTime unset.
        mSVProgressHUD.showWithStatus("加载中...");
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/order/getToday_status");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        params.putValue("area_id", App.getArea_id());
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int todayStatus = result.getInt("today_status");
                    if(todayStatus==1) {
                        showThatTimeChoice();
                    }else {
                        getPrice("2");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络异常，请稍后再试！");
                getPrice("2");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the loading indicator is always
                // dismissed.
                mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * 显示捷速当日选择
     */
    public void showThatTimeChoice(){
        // Each of the two choice buttons calls getPrice with its type and then dismisses the
        // dialog. Back and outside touches cannot close the dialog, so one of the two must be
        // picked. The price link opens JiageActivity while leaving the dialog open.
        final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
        final View courierLayout = LayoutInflater.from(this).inflate(R.layout.select_jisu_dangri, null);
        courierLayout.findViewById(R.id.jiage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JiageActivity.class);
            }
        });
        final View sDangRi = courierLayout.findViewById(R.id.dangrida);
        sDangRi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrice("1");
                dialog.dismiss();
            }
        });
        final View sXianShi = courierLayout.findViewById(R.id.xianshida);
        sXianShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrice("2");
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(courierLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams mLayoutParams = dialog.getWindow()
                .getAttributes();
        // Sets the dialog width after show() as a fraction of the screen width; for example,
        // 0.63334 × 1080 px truncates to 684 px.
        mLayoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.63334);
        dialog.getWindow().setAttributes(mLayoutParams);
    }

    /**
     * 获取费用
     */
    private void getPrice(final String type) {
        // thatTime records the type in every case, but only a type other than "2" fetches a new
        // goods price; with "2", the price from the launching intent stays in effect.
        thatTime = type;
        if(!type.equals("2")) {
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/order/getPriceInfo");
            params.putValue("user_id", App.getUser_Id());
            params.putValue("ticket", App.getTicket());
            params.putValue("start_address_lat", ji_lat);
            params.putValue("start_address_lng", ji_lng);
            params.putValue("end_address_lat", shou_lat);
            params.putValue("end_address_lng", shou_lng);
            params.putValue("goodskg", getIntent().getStringExtra("weight"));
            params.putValue("that_time", type);
            params.putValue("area_id", App.getArea_id());
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        int code = result.getInt("code");
                        // A nonzero code is ignored without a message, which keeps the previous
                        // goods price and total.
                        if(code==0) {
                            JSONObject jo = result.getJSONObject("data");
                            //货物价格
                            good_Price = Float.valueOf(jo.getString("price"));
                            //计算总价
                            setPrice();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("数据错误！");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络异常，请稍后再试！");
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
     * Runs only while peisong_s is null. On success it stores the list and opens the chooser at
     * once. If the list is non-empty it also applies entry 0, which fills peisong_id so checkData
     * can pass without an explicit pick.
     */
    private void initPeisongPop(){
        if(peisong_s==null){
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/index/getVehicleListInfo");
            params.putValue("start_area_id", App.start_area_id);
            params.putValue("goodskg", getIntent().getStringExtra("weight"));
            params.putValue("start_address_lat", ji_lat);
            params.putValue("start_address_lng", ji_lng);
            params.putValue("end_address_lat", shou_lat);
            params.putValue("end_address_lng", shou_lng);
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        int code = result.getInt("code");
                        if(code==0) {
                            peisong_s = result.getJSONArray("data");
                            showChooseCarType(peisong_s);
                            if(peisong_s.length()>0){
                                JSONObject jsonObject = peisong_s.getJSONObject(0);
                                peisong.setText(jsonObject.getString("vehicle_name"));
                                peisong_Price = Float.valueOf(jsonObject.getString("tool_price"));
                                peisong_id = jsonObject.getString("vehicleid");
                                setPrice();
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
    public void carTypeChooseOver(int options){
        try {
            JSONObject jsonObject = peisong_s.getJSONObject(options);
            peisong.setText(jsonObject.getString("vehicle_name"));
            peisong_Price = Float.valueOf(jsonObject.getString("tool_price"));
            peisong_id = jsonObject.getString("vehicleid");
            if (!setPrice()) {//优惠券不小于新的总金额时不再使用
                youhuiquan_Price = 0.0f;
                quan_id = null;
                youhuiquan.setText("");
                setPrice();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取积分
     */
    private void initIntegral(){
        // Fetches page 1 of the user's points data and keeps only data.integral in the integral
        // field; network errors leave the field unchanged.
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/getUserIntegralInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        params.putValue("page","1");
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject jo = result.getJSONObject("data");
                    integral = jo.getString("integral");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
