/*
 * Lets the user edit their nickname. The field is prefilled from App.User_data. The right button
 * sends the new value, along with the user id and ticket, to the server. The screen closes only
 * when the reply's code is 0; every other outcome shows a failure toast and leaves the screen
 * open.
 */
package com.example.sjkd.ui.leftview;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ChangeInfoActivity extends BaseActivity
{
    public EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        setBack();
        setTopTitle("修改昵称");
        setRightBtn("完成");
        text = (EditText) getView(R.id.change_personal_info_text);
        try
        {
            // If User_data has no nickname, the stack trace is printed and the field keeps its
            // layout text.
            text.setText(App.User_data.getString("nickname"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void rightBtnAction()
    {
        // TextUtils.isEmpty rejects only null or zero-length text, so a nickname made of spaces is
        // still sent.
        if (TextUtils.isEmpty(text.getText()))
        {
            mSVProgressHUD.showErrorWithStatus("昵称不能为空");
        } else
        {
            // The HUD shown here is dismissed in onFinished, not in the individual outcome
            // callbacks.
            mSVProgressHUD.showWithStatus("加载中...");
            MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/user/updateUserInfo");
            params.putValue("nickname", text.getText().toString());
            params.putValue("user_id", App.getUser_Id());
            params.putValue("ticket", App.getTicket());
            x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>()
            {
                @Override
                public void onSuccess(JSONObject result)
                {
                    try
                    {
                        // Only code 0 counts as success. Any other code, or a reply without a
                        // code, shows the failure toast.
                        if (result.getInt("code") == 0)
                        {
                            toast("修改成功");
                            finish();
                        } else
                        {
                            toast("修改失败");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        toast("修改失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    toast("修改失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex)
                {
                    toast("修改失败");
                }

                @Override
                public void onFinished()
                {
                    // xUtils calls onFinished after success, error or cancellation, so the
                    // progress HUD is dismissed on every path.
                    mSVProgressHUD.dismiss();
                }
            });
        }
    }
}
