/*
 * Shows the user's profile and lets them change the avatar, open the nickname editor or log out.
 * Each onResume first fills the views from the cached App.User_data, then posts the user id and
 * ticket to fetch fresh profile data. A successful fetch replaces the cache, sets App.dataChange
 * and redraws the avatar and nickname. Tapping the avatar installs a callback before image
 * selection starts, and the chosen path is uploaded by initPic.
 */
package com.example.sjkd.ui.leftview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.tools.SPUtil;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.login_register.LoginActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv;
    private TextView nickname;
    private TextView renzheng;
    private TextView dengji;
    private TextView xinyudian;
    private RelativeLayout rl_outlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        setBack();
        setTopTitle("个人中心");

        initView();
    }

    private void initView() {
        iv = getView(R.id.iv);
        iv.setOnClickListener(this);
        nickname=getView(R.id.nickname);
        renzheng=getView(R.id.renzheng);
        dengji=getView(R.id.dengji);
        xinyudian=getView(R.id.xinyudian);
        getView(R.id.personal_info_nickname_layout).setOnClickListener(this);

        getView(R.id.tuichu_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A JSONException from a missing or mistyped key stops initData partway and leaves the
        // later fields unfilled, but the server fetch below still runs.
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init();
    }

    private void initData() throws JSONException {
        // When nothing is cached, the views keep their current content and only the reply in init
        // fills the avatar and nickname.
        if (App.User_data != null) {

            // The stored headimg is appended to the server address. An empty value skips loading
            // and keeps the current image.
            if (!TextUtils.isEmpty(App.User_data.getString("headimg"))) {
                x.image().bind(iv, "http://203.0.113.1:8080" + App.User_data.getString("headimg"));
            }

            nickname.setText(App.User_data.getString("nickname"));

            // Only the four listed identity_status values set a label. Any other value leaves the
            // previous text in place.
            switch (App.User_data.getInt("identity_status")) {
                case -1:
                    renzheng.setText("未认证");
                    break;
                case 1:
                    renzheng.setText("认证中");
                    break;
                case 2:
                    renzheng.setText("认证通过");
                    break;
                case 3:
                    renzheng.setText("认证失败");
                    break;
            }
            xinyudian.setText(App.User_data.getString("honor_point"));
            dengji.setText(App.User_data.getString("grade"));
        }
    }

    private void init() {
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/api/user/getUserinfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        x.http().post(params.getRequestParams(), new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A nonzero code, like a network error, leaves the screen and the cache
                    // untouched, with no message to the user.
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        // Only the avatar and nickname are redrawn here. The status, grade and
                        // honor points from the new data appear on the next onResume, when
                        // initData reads the updated cache.
                        x.image().bind(iv, "http://203.0.113.1:8080" + data.getString("headimg"));
                        nickname.setText(data.getString("nickname"));
                        App.User_data=data;
                        App.dataChange=true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                // callBack is set before comfireImgSelection is called. Its success method passes
                // the received path to initPic, while address and id do nothing on this screen.
                callBack = new BaseActivity.Callback() {
                    @Override
                    public void success(String path) {
                        initPic(path);
                    }

                    @Override
                    public void address(String Lng, String Lat, String address) {

                    }

                    @Override
                    public void id(String one, String two, String three) {

                    }
                };
                comfireImgSelection(this, iv);
                break;

            case R.id.personal_info_nickname_layout:
                startActivity(ChangeInfoActivity.class);
                break;

            case R.id.tuichu_btn:
                // Logging out turns off automatic login and blanks the stored password. finish
                // then removes this screen, so Back from the login screen does not return here.
                App.Auto_login=false;
                startActivity(LoginActivity.class);
                SPUtil.put(this,"password","");
                finish();
                break;
        }
    }

    private void initPic(String path) {
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/api/user/editUserHeadImgInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        // The image goes as a file part named headimg[0], alongside the same user id and ticket
        // used by the other requests.
        params.putFile("headimg[0]", new File(path));

        x.http().post(params.getRequestParams(), new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On a nonzero code the server's message is read from data.message and shown.
                    // On success the local file is displayed at once instead of being reloaded
                    // from the server, and App.User_data is not changed here.
                    if(result.getInt("code") != 0) {
                        toast(result.getJSONObject("data").getString("message"));
                    } else{
                        iv.setImageURI(Uri.parse(path));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this upload reports network failures to the user. The profile fetch in init
                // stays silent.
                toast("网络异常，请稍后再试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
