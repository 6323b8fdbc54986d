/*
 * Shows the about page. It has a version label, entries for help, product notes and two agreement
 * pages (all shown in WebActivity), a complaint screen, and a contact phone number. initView
 * registers this activity as the click listener for all of those views. It also posts the user's
 * area id to the server to fetch the contact number, and writes that number into the phone view on
 * success. onClick dispatches on the tapped view's id. The phone entry asks for confirmation and
 * then opens the dialer with the number currently shown.
 */
package com.example.sjkd.ui.leftview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.main.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
    private TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setBack();
        setTopTitle("关于我们");
        // The version label set just after this is a fixed prefix plus getVersionName(), which is
        // empty if the package lookup fails.
        initView();
        ((TextView) getView(R.id.tv_version)).setText("小鸟闪送V" + getVersionName());
    }

    private void initView()
    {
        getView(R.id.tv_help).setOnClickListener(this);
        getView(R.id.tv_shouming).setOnClickListener(this);
        getView(R.id.xieyi_1).setOnClickListener(this);
        getView(R.id.xieyi_2).setOnClickListener(this);
        getView(R.id.tv_tousu).setOnClickListener(this);
        phone = (TextView) getView(R.id.tv_dianhua);
        phone.setOnClickListener(this);
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/user/getMobile");
        // The number is requested per area id taken from App, so users in different areas can be
        // shown different numbers.
        params.putValue("area_id", App.getArea_id());
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                try
                {
                    // If the reply lacks mobile, the stack trace is printed and the view keeps the
                    // text its layout gave it.
                    phone.setText(result.getString("mobile"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, which leaves the phone view unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Each WebActivity case passes a page title and address as the title and url extras. Only
        // the help and product-notes pages differ by their type parameter.
        switch (v.getId())
        {
            case R.id.tv_help:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "使用帮助");
                intent.putExtra("url", "http://203.0.113.1:8080/Api/index/getPageInfo?type=2");
                startActivity(intent);
                break;
            case R.id.tv_shouming:
                Intent intent_1 = new Intent(this, WebActivity.class);
                intent_1.putExtra("title", "产品说明");
                intent_1.putExtra("url", "http://203.0.113.1:8080/Api/index/getPageInfo?type=3");
                startActivity(intent_1);
                break;
            case R.id.tv_dianhua:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                // The number is read from the view at tap time. If the request has not succeeded
                // yet, the dialog and the dialer get the layout's original text.
                builder.setMessage("确定拨打" + phone.getText().toString() + "?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        // The dial action only opens the dialer with the number filled in. The
                        // user still has to place the call, so no call permission is involved.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + phone.getText().toString()));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.show();
                break;
            case R.id.tv_tousu:
                // Uses the BaseActivity overload of startActivity that takes a class.
                startActivity(TousuActivity.class);
                break;
            case R.id.xieyi_1:
                Intent intent_2 = new Intent(this, WebActivity.class);
                intent_2.putExtra("title", "平台信息使用承诺书");
                intent_2.putExtra("url", "http://203.0.113.1:8080/Api/index/peisong");
                startActivity(intent_2);
                break;
            case R.id.xieyi_2:
                Intent intent_3 = new Intent(this, WebActivity.class);
                intent_3.putExtra("title", "用户注册协议");
                intent_3.putExtra("url", "http://203.0.113.1:8080/Api/index/zhuce");
                startActivity(intent_3);
                break;
        }
    }

    //apk对应的版本名
    public String getVersionName()
    {
        // Looks up this app's own package with no extra flags. On NameNotFoundException the empty
        // string is returned.
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
}
