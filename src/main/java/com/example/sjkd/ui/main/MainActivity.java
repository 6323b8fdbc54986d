/*
 * Main screen with a left drawer, a location listener and two switchable fragments, a user page
 * and a driver page. onCreate builds the views and sets up two sound pools. Depending on intent
 * extras, it may show a courier dialog or an order popup. It then registers itself in
 * App.mainActivity and starts a version check. Location updates and area choices write into App's
 * static state and ask the user page to refresh. Results for request codes 10 and 11 fill the ji_
 * or shou_ address fields. Back exits only when pressed twice within two seconds.
 */
package com.example.sjkd.ui.main;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.tools.UpdateVersion;
import com.example.sjkd.ui.AppManager;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.driver.DriverPageFragment;
import com.example.sjkd.ui.driver.PopJieDanView;
import com.example.sjkd.ui.leftview.LeftView;
import com.example.sjkd.ui.leftview.RenZhengActivity;
import com.example.sjkd.ui.user.UserPageFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MainActivity extends BaseActivity implements MainMapLocation.MainLocationListener, View.OnClickListener
{
    private long clickTime = 0;
    private static final String TAG = "";
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.sjdk.ui.main.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    // 定位
    public MainMapLocation mapLocation;
    /**
     * Filled only in onActivityResult: ji_ values for request code 10, shou_ values for code 11,
     * kept as the strings taken from the result extras.
     */
    public String ji_lng,ji_lat,shou_lng,shou_lat;
    /**
     * Picks which fragment changeFragment shows next: 0 means the user page, 1 the driver page.
     * Each call flips it, so the next call shows the other page.
     */
    private int btnId;
    private FragmentTransaction fTransaction;
    private DrawerLayout drawerLayout;
    private UserPageFragment user_F;
    private DriverPageFragment driver_F;
    private LinearLayout mLinearLayout;
    private LeftView leftView;
    private ImageView changeModel;
    private PopupWindow pop;
    private PopJieDanView popJiedan;
    private View popView;
    /**
     * Keeps showCaurierMessage to one open courier dialog. It is set true when the dialog is shown
     * and reset only by the dialog's "know" button.
     */
    private Boolean isShow;
    private SoundPool spFaDanOk;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化ShareSDK
        ShareSDK.initSDK(this);

        setLeftBtn("我的");
        setTopTitle("小鸟闪送");
        setRightBtn("定位");

        initView();
        // Must follow initView, because changeModel is assigned there.
        initAction();

        // Inflated once and handed to PopJieDanView. startPop later reuses this same view as the
        // popup content.
        popView = LayoutInflater.from(this).inflate(R.layout.pop_jiedan, null);
        popJiedan= new PopJieDanView(this, savedInstanceState, popView);

        try {
            // Only status 3 brings up the re-verification prompt. A missing key is caught and only
            // logged.
            if (App.User_data.getInt("identity_status") == 3){
                App.showAlert(MainActivity.this, "您提交的身份信息认证失败，是否重新认证？",
                        new App.AlertListener() {
                            @Override
                            public void clickOk() {startActivity(RenZhengActivity.class);}
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isShow=false;
        // A "name" extra shows the courier dialog together with the "phone" extra.
        if(getIntent().getStringExtra("name")!=null)
        {
            showCaurierMessage(getIntent().getStringExtra("name"), getIntent().getStringExtra("phone"));
        }
        //创建来单声音
        if(App.soundPool==null)
        {
            App.soundPool=new SoundPool(12,AudioManager.STREAM_SYSTEM,5);
            App.soundPool.load(this,R.raw.efef,1);
        }
        //创建发单成功声音
        if (spFaDanOk ==null){
            spFaDanOk=new SoundPool(12,AudioManager.STREAM_SYSTEM,5);
            // Each pool loads a single sound, and zhifuOk plays this one by sound ID 1.
            spFaDanOk.load(this,R.raw.fadan_over,1);
        }
        if(getIntent().getStringExtra("id")!=null)
        {
            final String orderId = getIntent().getStringExtra("id");
            // 窗口附加后再弹出
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    startPop(orderId );
                }
            });
        }
        // Lets other code reach this instance. onDestroy clears it only if it still points here.
        App.mainActivity = this;

        // Uses 63.334% of the screen width, e.g. 684 px on a 1080 px screen. showCaurierMessage
        // sizes its dialog with the same ratio.
        int centerWidth=(int) (getResources().getDisplayMetrics().widthPixels * 0.63334);
        UpdateVersion u=new UpdateVersion(this,centerWidth);
        u.getVersionData("http://203.0.113.1:8080/Api/index/getVersionInfo/");
    }
    /**
     * The first call builds the PopupWindow around popView, with closeThis wired to dismiss it,
     * full screen width and wrap-content height. Later calls reuse that window. In both cases
     * popShow(order) loads the order before the window is shown at the bottom of the content
     * view's first child.
     */
    public void startPop(String order) {
        if(pop==null)
        {
            pop=new PopupWindow();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            popJiedan.setPopListener(new PopJieDanView.PopListener() {
                @Override
                public void closeThis() {
                    pop.dismiss();
                }
            });
            pop.setContentView(popView);
            pop.setOutsideTouchable(true);
            pop.setTouchable(true);
            pop.setWidth(manager.getDefaultDisplay().getWidth() * 1);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);
            popJiedan.popShow(order);
            pop.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),Gravity.BOTTOM, 0, 0);
        }
        else
        {
            popJiedan.popShow(order);
            pop.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),Gravity.BOTTOM, 0, 0);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the drawer only when App.dataChange is set. The flag is not cleared here.
        if (leftView != null && App.dataChange) {
            try {
                leftView.setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapLocation.onDestroy();
        spFaDanOk.release();
        // Leaves the static reference alone if a newer MainActivity has already replaced it.
        if (App.mainActivity == this) App.mainActivity = null;
    }
    private void initView()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
        mLinearLayout= (LinearLayout)findViewById(R.id.left_layout);
        leftView = new LeftView(this, getView(R.id.left_view));
        mapLocation = new MainMapLocation(this);
        mapLocation.setMainLocationListener(this);
        changeModel = (ImageView) getView(R.id.change_model);
        // User_Type_User accounts never see the switch icon and start at btnId 0, so
        // changeFragment shows the user page. Any other type starts at 1 and gets the driver page.
        if (App.User_type == App.User_Type_User) {
            changeModel.setVisibility(View.GONE);
            btnId = 0;
        } else {
            btnId = 1;
        }
        changeFragment();
    }
    public void initAction()
    {
        changeModel.setOnClickListener(this);
    }
    /**
     * Each call begins a new transaction and commits one path, choosing the page for the current
     * btnId. It also sets the icon for the other mode. For example, a driver starts at 1: the
     * title becomes "接单", driver_F is added and btnId becomes 0. On the next tap, user_F already
     * exists but is not yet added, so driver_F is hidden and user_F is added.
     */
    private void changeFragment() {
        fTransaction = getFragmentManager().beginTransaction();
        if (btnId == 0) {
            setTopTitle("小鸟闪送");
            btnId = 1;
            changeModel.setImageResource(R.drawable.home_jie_ico);
            if (user_F==null) {
                user_F = new UserPageFragment(this);
                fTransaction.add(R.id.fragment_content, user_F).commit();
            } else {
                if (user_F.isAdded()){
                    fTransaction.hide(driver_F).show(user_F).commit();
                }else {
                    fTransaction.hide(driver_F).add(R.id.fragment_content, user_F).commit();
                }
            }
        } else if (btnId == 1) {
            setTopTitle("接单");
            btnId = 0;
            changeModel.setImageResource(R.drawable.home_fa_ico);
            if (driver_F ==null) {
                // user_F is created here too, so it is non-null in driver mode. onLocationChanged,
                // areaChooseOver and onActivityResult call into it there, but it joins the
                // container only on the first switch.
                user_F = new UserPageFragment(this);
                driver_F = new DriverPageFragment(this);
                fTransaction.add(R.id.fragment_content, driver_F).commit();
            } else {
                if (driver_F.isAdded()){
                    fTransaction.hide(user_F).show(driver_F).commit();
                }else {
                    fTransaction.hide(user_F).add(R.id.fragment_content, driver_F).commit();
                }
            }
        }
    }
    @Override
    public void leftBtnAction() {
        // Opens the drawer's left panel, the `left_layout` view.
        drawerLayout.openDrawer(mLinearLayout);
    }
    // 右边点击位置
    @Override
    public void rightBtnAction() {
        try {
            // Opens the city chooser. A JSON error is only logged.
            showChooseCity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 位置监听
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The right button shows the current area and the user page refreshes its minimum weight.
        // The new latitude and longitude are stored in App as strings, then uploaded with the user
        // id and ticket. The reply and any error are ignored.
        setRightBtn(App.getLocationA());
        user_F.getMinWeight();
        App.setLat(String.valueOf(amapLocation.getLatitude()));
        App.setLng(String.valueOf(amapLocation.getLongitude()));
        // 上传当前位置
        MapToRequestParams params1 = new MapToRequestParams("http://203.0.113.1:8080/Api/user/updateUserOrderOneLngLatInfo");
            params1.putValue("user_id", App.getUser_Id());
            params1.putValue("ticket", App.getTicket());
            params1.putValue("lat", App.getLat());
            params1.putValue("lng", App.getLng());
            x.http().post(params1.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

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
    @Override
    public void areaChooseOver(String province,String city ,String area,String a_id) {
        // A null area falls back to the city, e.g. ("P", "C", null, "5") stores area "C" with area
        // id "5". The saved address is cleared only when the area actually changes. Province and
        // city IDs are looked up by name through getAreaId.
        if (area==null){
            area = city;
        }
        if (!area.equals(App.getLocationA())){
            App.setLocationAddress("");
        }
        App.setLocationA(area);
        App.setLocationP(province);
        App.setLocationC(city);
        App.setLocationPCA(province+" "+city+" "+area);
        App.setArea_id(a_id);
        App.setProvince_id(getAreaId(this,province));
        App.setCity_id(getAreaId(this, city));
        topMenue.rightBtn.setText(area);
        user_F.getMinWeight();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_model:
                changeFragment();
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is used. Code 10 stores the start_ IDs and ji_
        // coordinates and sets the ji_ address text. Code 11 does the same with the end_ and shou_
        // fields. Both codes then call weightAndLatLng, and other codes are ignored.
        if(resultCode != RESULT_CANCELED) {
            if (requestCode == 10) {
                App.start_province_id = data.getStringExtra("province_id");
                App.start_city_id = data.getStringExtra("city_id");
                App.start_area_id = data.getStringExtra("area_id");
                ji_lat = data.getStringExtra("lat");
                ji_lng = data.getStringExtra("lng");
                user_F.tv_ji_address.setText(data.getStringExtra("address"));
            } else if (requestCode == 11) {
                App.end_province_id = data.getStringExtra("province_id");
                App.end_city_id = data.getStringExtra("city_id");
                App.end_area_id = data.getStringExtra("area_id");
                shou_lat = data.getStringExtra("lat");
                shou_lng = data.getStringExtra("lng");
                user_F.tv_shou_address.setText(data.getStringExtra("address"));
            }
            if (requestCode == 10 || requestCode == 11) {
                user_F.weightAndLatLng();
            }
        }
    }

    /**
     * Shows the courier name and phone in a dialog that neither back nor an outside touch can
     * close. Only the "know" button closes it and resets isShow. The call button opens the dialer
     * with "tel:" plus the phone and leaves the dialog open.
     */
    public void showCaurierMessage(String cName, final String cPhone)
    {
        if(!isShow)
        {
            final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
            View courierLayout=LayoutInflater.from(this).inflate(R.layout.courier_message_layout,null);
            TextView c_NameTextView=(TextView)courierLayout.findViewById(R.id.courier_name);
            c_NameTextView.setText("派送员姓名："+cName);
            TextView c_PhoneTextView=(TextView)courierLayout.findViewById(R.id.courier_phone);
            c_PhoneTextView.setText("派送员电话："+ cPhone);
            View c_Know=courierLayout.findViewById(R.id.courier_know);
            c_Know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    isShow=false;
                }
            });
            View c_Call=courierLayout.findViewById(R.id.courier_call);
            c_Call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:"+cPhone);
                    intent.setData(data);
                    startActivity(intent);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(courierLayout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            isShow=true;
            // The width is set after show(), using the same 63.334% of screen width as onCreate.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.63334);
            dialog.getWindow().setAttributes(params);
        }
    }

    //付款成功响铃
    public void zhifuOk(){
        // Plays sound ID 1 from spFaDanOk at full volume on both channels, with no loop and normal
        // rate. It then opens a new dialog that only its button can close. There is no isShow
        // guard here, so each call adds another dialog.
        spFaDanOk.play(1,1, 1, 0, 0, 1);
        final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
        View courierLayout=LayoutInflater.from(this).inflate(R.layout.order_ok_tishi_item,null);
        View c_Know=courierLayout.findViewById(R.id.courier_know);
        c_Know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(courierLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back=false;
        // Back is always consumed, returning true after the HUD is dismissed and exit runs. Every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSVProgressHUD.dismiss();
            exit();
            back=true;
        }else{
            back=super.onKeyDown(keyCode, event);
        }
        return back;
    }
    /**
     * A press that is the first one, or comes more than 2000 ms after the last, only shows the
     * hint and records the time. A press within 2000 ms closes every activity through AppManager
     * and then this one. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500
     * ms only re-arm the hint.
     */
    private void exit(){
        if (System.currentTimeMillis() - clickTime > 2000) {
            toast("再次点击退出");
            clickTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().finishAllActivity();
            finish();
        }
    }
}
