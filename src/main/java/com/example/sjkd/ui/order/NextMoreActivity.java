/*
 * Shows the final order step: it reads prices, addresses and choices passed by the launching
 * screen, then lets the user change the delivery vehicle, coupon, tip, insurance, invoice and
 * pickup time. Every change goes through setPrice, which keeps the on-screen total and aPrice up
 * to date from the shared price fields. Submitting first runs checkData, then shows a confirmation
 * popup whose start button hands all values to TiJiaoOrderActivity. When that screen returns
 * result 100 for request 100, this screen passes 100 back to its own caller and closes.
 */
package com.example.sjkd.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.leftview.YouHuiQuanActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * One onClick handles the clicks of this screen and of the confirmation popup built in showPop;
 * carTypeChooseOver and timeChooseOver override superclass callbacks that report picker choices.
 */
public class NextMoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView price,peisong,youhuiquan,time,baojia_textView,tv_Num;
    private PopupWindow pop;
    private RadioGroup rg;
    /**
     * "0" means pick up now and "1" means a scheduled time; the radio group sets it and
     * beginTijiao reads it to choose what to send as "time".
     */
    private String NowOrWaitTime ="0";
    private EditText good_Ps;
    /**
     * quan_id is sent as "coupon" and becomes null when the coupon is dropped; peisong_id is sent
     * as "vehicleid", and while it is empty checkData blocks submission.
     */
    private String quan_id,peisong_id;
    // 配送方式列表，每项包含配送价格
    private JSONArray peisong_s;
    /**
     * fapiao_Price is a multiplier that setPrice resets on every call (1.17 with an invoice name,
     * else 1); jia_Price is the tip, stepped by jia_Min_Price, which stays 1 until the server fare
     * arrives.
     */
    private float good_Price = 0,peisong_Price =0 ,youhuiquan_Price=0,baojia_Price=0,fapiao_Price=1.17f,jia_Price =0,jia_Min_Price =1;
    /**
     * baojia holds the chosen insured value as picker text, where "0" means none; it stays null if
     * the picker was never used.
     */
    private String fapiao_address,fapiao_name,baojia;
    /**
     * Last total computed by setPrice, sent as "total"; it is also updated when setPrice rejects
     * the coupon.
     */
    float aPrice;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_more);
        setTopTitle("订单");
        setBack();

        // Runs asynchronously, so the tip step may still be 1 when the screen first appears;
        // initView must precede initData because setPrice writes into price and tv_Num, and
        // initPeiSongPop needs peisong_s from initData.
        getAddMinPrice();
        initView();
        initData();
        initAction();
        initPeiSongPop();
    }

    private void initView(){
        price = (TextView) getView(R.id.total);
        peisong = (TextView) getView(R.id.peisong);
        youhuiquan = (TextView) getView(R.id.youhuiquan);
        rg = (RadioGroup)getView(R.id.rg);
        ((RadioButton)rg.getChildAt(0)).setChecked(true);
        time = (TextView) getView(R.id.time);
        good_Ps = (EditText) getView(R.id.beizhu);
        peisong = (TextView) getView(R.id.peisong);
        youhuiquan = (TextView) getView(R.id.youhuiquan);
        baojia_textView = (TextView) getView(R.id.baojia);
        tv_Num  = (TextView) getView(R.id.num);
    }

    private void initData(){
        peisong_id = getIntent().getStringExtra("peisong_id");
        quan_id = getIntent().getStringExtra("quan_id");

        // Float.valueOf throws if any of these three extras is missing or not a number, which
        // would stop onCreate.
        good_Price = Float.valueOf(getIntent().getStringExtra("good_price"));
        peisong_Price = Float.valueOf(getIntent().getStringExtra("peisong_price"));
        youhuiquan_Price = Float.valueOf(getIntent().getStringExtra("youhuiquan_price"));

        // First total uses a tip of 0, no insurance and no invoice factor.
        setPrice();

        good_Ps.setText(getIntent().getStringExtra("ps"));
        peisong.setText(getIntent().getStringExtra("peisong_car"));
        youhuiquan.setText(getIntent().getStringExtra("youhuiquan"));
        try {
            // If the string does not parse, peisong_s stays null.
            peisong_s = new JSONArray(getIntent().getStringExtra("peisong_s"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void initAction(){
        time.setOnClickListener(this);
        peisong.setOnClickListener(this);
        getView(R.id.rl_fapiao).setOnClickListener(this);
        getView(R.id.rl_baojia).setOnClickListener(this);
        getView(R.id.tv_jia).setOnClickListener(this);
        getView(R.id.tv_jian).setOnClickListener(this);
        getView(R.id.btn_tijiao).setOnClickListener(this);
        youhuiquan.setOnClickListener(this);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.now:
                        // INVISIBLE rather than GONE keeps the layout space of the time field.
                        time.setVisibility(View.INVISIBLE);
                        NowOrWaitTime = "0";
                        break;
                    case R.id.wait:
                        time.setVisibility(View.VISIBLE);
                        NowOrWaitTime = "1";
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.youhuiquan:
                Intent intent1 = new Intent(this, YouHuiQuanActivity.class);
                intent1.putExtra("resultCode","1");
                // Request code 30 is matched in onActivityResult to read the chosen coupon.
                startActivityForResult(intent1,30);
                break;
            case R.id.peisong:
                showChooseCarType(peisong_s);
                break;
            case R.id.btn_tijiao:
                showPop(v);
                break;
            case R.id.time:
                showChooseTime(TimePickerView.Type.MONTH_DAY_HOUR_MIN);
                break;
            case R.id.tv_jian:
                // Example: tip 1 with step 2 gives -1, which is clamped to 0; lowering the
                // subtotal can leave the coupon too large, hence setPriceOrDropCoupon.
                jia_Price -= jia_Min_Price;
                if(jia_Price<0){
                    jia_Price =0;
                }
                setPriceOrDropCoupon();
                break;
            case R.id.tv_jia:
                jia_Price += jia_Min_Price;
                // Raising the tip only raises the subtotal, so the coupon cannot become invalid
                // and plain setPrice is enough.
                setPrice();
                break;
            case R.id.rl_fapiao:
                initFapiaoPop(v);
                break;
            case R.id.rl_baojia:
                showBaoJia(v);
                break;
            case R.id.btn_start:
                // beginTijiao can return without launching when a scheduled time is empty, but the
                // popup is dismissed either way.
                beginTijiao();
                if (pop != null) {pop.dismiss(); }
                break;
            case R.id.btn_cancel:
                if (pop != null) {pop.dismiss(); }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 100 && resultCode == 100) {
                // Passes the completed-order result up so the caller can close as well.
                setResult(100, new Intent());
                finish();
            }
            if(requestCode == 30){
                // The old amount is kept so a rejected coupon can be undone: with a subtotal of
                // 32, a coupon of 40 fails setPrice, the old amount is restored and setPrice runs
                // again to recompute aPrice.
                float oldYouhuiquan_Price = youhuiquan_Price;
                youhuiquan_Price = Float.valueOf(data.getStringExtra("money"));
                if(setPrice()){
                    youhuiquan.setText(youhuiquan_Price+"元");
                    quan_id = data.getStringExtra("id");
                }else {
                    youhuiquan_Price =oldYouhuiquan_Price;
                    setPrice();
                    mSVProgressHUD.showErrorWithStatus("优惠券金额要小于配送总金额");
                }
            }
        }
    }

    /**
     * Posts the start area to the fare endpoint; only a response with code 0 replaces the tip step
     * with "fare", and on any failure the step stays 1. The total is not recomputed, because the
     * step only affects later taps.
     */
    private void getAddMinPrice(){
        mSVProgressHUD.showWithStatus("加载中...");
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/order/getFare");
        params.putValue("area_id", App.start_area_id);
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if(result.getInt("code") == 0){
                        jia_Min_Price = Float.valueOf(result.getString("fare"));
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
                // Called on success, error or cancel alike, so the loading indicator always
                // closes.
                mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * Sets the total after the subtotal changed; the coupon is dropped once it is not smaller
     * than the new subtotal.
     */
    private void setPriceOrDropCoupon(){
        if(!setPrice()){
            youhuiquan_Price =0;
            quan_id = null;
            youhuiquan.setText("");
            // Recomputes with a coupon of 0 so the display refreshes; only a subtotal of zero or
            // less still fails here.
            setPrice();
        }
    }

    /**
     * Total = (goods + delivery + tip + insurance) × invoice factor − coupon. For example, 20 + 10
     * + 2 = 32; (32 + 3) × 1.17 = 40.95; 40.95 − 5 = 35.95. The coupon is compared only with goods
     * + delivery + tip, before insurance and the invoice factor are applied. The total is rounded
     * to the cent. When it is not smaller, the method returns false and the displayed total is
     * left unchanged.
     */
    private boolean setPrice(){
        boolean setOk =true;
         aPrice = good_Price + peisong_Price+jia_Price;
        // The invoice factor depends only on whether an invoice name has been saved.
        if(!TextUtils.isEmpty(fapiao_name)){
            fapiao_Price = 1.17f;
        }else {
            fapiao_Price = 1f;
        }

        if(aPrice>youhuiquan_Price){
            aPrice =(aPrice+baojia_Price) *fapiao_Price;
            // Math.round yields whole cents: 40.9461 × 100 rounds to 4095, and dividing by 100f
            // gives 40.95.
            aPrice = Math.round((aPrice -youhuiquan_Price)*100)/100f;
            price.setText(""+aPrice);
        }else {
            setOk = false;
            // The displayed total is left alone, but aPrice still takes the total without the
            // coupon.
            aPrice =Math.round((aPrice+baojia_Price)*fapiao_Price*100)/100f;
        }
        // The tip count is refreshed even when the coupon check fails.
        tv_Num.setText(""+jia_Price);
        return setOk;
    }

    /**
     * When no vehicle id came from the caller, the first entry of peisong_s is preselected, using
     * its vehicle_name, tool_price and vehicleid fields.
     */
    private void initPeiSongPop(){
        showChooseCarType(peisong_s);
        if(peisong_s.length()>0 && TextUtils.isEmpty(peisong_id)){
            try {
                JSONObject jsonObject  = peisong_s.getJSONObject(0);
                peisong.setText(jsonObject.getString("vehicle_name"));
                peisong_Price = Float.valueOf(jsonObject.getString("tool_price"));
                peisong_id = jsonObject.getString("vehicleid");
                setPrice();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a bottom sheet prefilled with the saved invoice name and address. Saving with only one
     * field filled shows a prompt; saving with both filled stores them; saving with both empty
     * clears the invoice, so setPrice goes back to a factor of 1.
     */
    private void initFapiaoPop(View v){
        pop = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_fapiap, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvPublish = (TextView) view.findViewById(R.id.tv_publish);
        final EditText f_name = (EditText) view.findViewById(R.id.fapiao_name);
        final  EditText f_address = (EditText) view.findViewById(R.id.fapiao_address);
        if (!TextUtils.isEmpty(fapiao_name)){
            f_name.setText(fapiao_name);
            f_address.setText(fapiao_address);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(f_name.getText().toString())&& !TextUtils.isEmpty(f_address.getText().toString())){
                    toast("请输入发票名称");
                }else  if(TextUtils.isEmpty(f_address.getText().toString())&&!TextUtils.isEmpty(f_name.getText().toString())){
                    toast("请输入邮寄地址");
                }else {
                    fapiao_name = f_name.getText().toString();
                    fapiao_address = f_address.getText().toString();
                    setPrice();
                    pop.dismiss();
                }
            }
        });
        pop.setContentView(view);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setTouchable(true);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with INPUT_METHOD_NEEDED lets the two EditTexts in the popup open the
        // soft keyboard, and ADJUST_RESIZE makes room for it.
        pop.setFocusable(true);
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void carTypeChooseOver(int options) {
        try {
            JSONObject jsonObject  = peisong_s.getJSONObject(options);
            peisong.setText(jsonObject.getString("vehicle_name"));
            peisong_Price = Float.valueOf(jsonObject.getString("tool_price"));
            peisong_id = jsonObject.getString("vehicleid");
            setPriceOrDropCoupon();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    @Override
    public void timeChooseOver(Calendar calendar) {
        // Shows month, day, hour and minute with no year; beginTijiao sends this text as "time".
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        time.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Built once on first use and then reused, so the option list and listener are created only
     * once.
     */
    public OptionsPickerView baoJiaPickerView;
    private void showBaoJia(View v){
        if(baoJiaPickerView !=null){
            baoJiaPickerView.show();
        }else {
            // The labels are sent to the server as the insured value; "0" clears insurance locally
            // without a request.
            final ArrayList<String> array = new ArrayList<>();
            array.add("50");
            array.add("100");
            array.add("150");
            array.add("200");
            array.add("0");
            baoJiaPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    baojia = array.get(options1);
                    if(baojia.equals("0")){
                        baojia_Price=0;
                        baojia_textView.setText("");
                        setPrice();
                    }else {
                        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/order/getInsured");
                        params.putValue("area_id",App.start_area_id);
                        params.putValue("insured",baojia);
                        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    // The server answers with the fee for the chosen value in the
                                    // start area; that fee is added before the invoice factor.
                                    baojia_Price = Float.valueOf(result.getString("insured"));
                                    baojia_textView.setText(baojia+"元");
                                    setPrice();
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
            })
                    .setTitleText("选择保价金额")
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setSelectOptions(0)
                    .build();
            baoJiaPickerView.setPicker(array);
            baoJiaPickerView.show();
        }

    }

    /**
     * Stops without any popup when checkData fails; otherwise it shows the displayed total for
     * confirmation. pop is reassigned, so the field always refers to the most recent popup.
     */
    public void showPop(View v){
        if(!checkData()){
            return;
        }
        DecimalFormat df = new DecimalFormat("##0.00");
        pop = new PopupWindow();

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        View view = LayoutInflater.from(this).inflate(R.layout.pop_integral, null);

        TextView info = (TextView) view.findViewById(R.id.text_info);


        // Both buttons route to this activity's onClick, under btn_start and btn_cancel.
        view.findViewById(R.id.btn_start).setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        info.setText(price.getText());

        pop.setContentView(view);

        pop.setOutsideTouchable(true);

        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pop.setTouchable(true);

        // The popup is 95% of the display width.
        pop.setWidth((int) (manager.getDefaultDisplay().getWidth() * 0.95));

        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        pop.setFocusable(true);

        pop.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    private void beginTijiao(){
        // Forwards the caller's extras, renaming some keys: ji_name to name, shou_name to name1,
        // good_name to type, weight to num.
        Intent intent = new Intent(NextMoreActivity.this, TiJiaoOrderActivity.class);
        intent.putExtra("ji_lat", getIntent().getStringExtra("ji_lat"));
        intent.putExtra("ji_lng", getIntent().getStringExtra("ji_lng"));
        intent.putExtra("shou_lat", getIntent().getStringExtra("shou_lat"));
        intent.putExtra("shou_lng", getIntent().getStringExtra("shou_lng"));
        intent.putExtra("ji_address", getIntent().getStringExtra("ji_address"));
        intent.putExtra("name", getIntent().getStringExtra("ji_name"));
        intent.putExtra("phone", getIntent().getStringExtra("ji_phone"));
        intent.putExtra("shou_address", getIntent().getStringExtra("shou_address"));
        intent.putExtra("name1", getIntent().getStringExtra("shou_name"));
        intent.putExtra("phone1", getIntent().getStringExtra("shou_phone"));
        intent.putExtra("type", getIntent().getStringExtra("good_name"));
        intent.putExtra("beizhu", good_Ps.getText().toString());
        intent.putExtra("vehicleid", peisong_id);
        intent.putExtra("fp_name", fapiao_name);
        intent.putExtra("fp_address", fapiao_address);
        intent.putExtra("plus_amount", ""+jia_Price);
        intent.putExtra("num", getIntent().getStringExtra("weight"));
        intent.putExtra("meter", getIntent().getStringExtra("meter"));
        intent.putExtra("that_time", getIntent().getStringExtra("that_time"));
        intent.putExtra("insured", baojia);
        intent.putExtra("coupon", quan_id);
        // "price" is the displayed text, while "total" below is aPrice as a string.
        intent.putExtra("price", price.getText().toString());
        if("0".equals(NowOrWaitTime)){
            // A pickup-now order sends this fixed label instead of a picked time.
            intent.putExtra("time","立即取件");
        }else {
            if(TextUtils.isEmpty(time.getText().toString())){
                mSVProgressHUD.showInfoWithStatus("请输入时间");
                return;
            }
            intent.putExtra("time", time.getText().toString());
        }
        intent.putExtra("total", String.valueOf(aPrice));
        startActivityForResult(intent, 100);
    }

    private boolean checkData(){
        // Every check runs instead of stopping at the first gap, so several messages can be posted
        // in turn; it returns true only when all six values are present.
        boolean complete =true;
        if(TextUtils.isEmpty(getIntent().getStringExtra("ji_name"))){
            mSVProgressHUD.showInfoWithStatus("请输入寄件人姓名");
            complete = false;
        }
        if(TextUtils.isEmpty(getIntent().getStringExtra("ji_phone"))){
            mSVProgressHUD.showInfoWithStatus("请输入寄件人电话");
            complete = false;
        }

        if(TextUtils.isEmpty(getIntent().getStringExtra("shou_name"))){
            mSVProgressHUD.showInfoWithStatus("请输入收件人姓名");
            complete = false;
        }
        if(TextUtils.isEmpty(getIntent().getStringExtra("shou_phone"))){
            mSVProgressHUD.showInfoWithStatus("请输入收件人电话");
            complete = false;
        }
        if(TextUtils.isEmpty(getIntent().getStringExtra("good_name"))){
            mSVProgressHUD.showInfoWithStatus("请输入物品名称");
            complete = false;
        }
        if(TextUtils.isEmpty(peisong_id)){
            mSVProgressHUD.showInfoWithStatus("请选择配送方式");
            complete = false;
        }
        return complete;
    }

}
