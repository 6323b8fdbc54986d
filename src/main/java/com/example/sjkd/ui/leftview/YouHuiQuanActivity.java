/*
 * Loads the user's coupons from the first page of one server call and shows them in a list. When
 * started with a "resultCode" extra, the screen works as a picker: each row gets a checkbox, and
 * tapping a row toggles it. The tap adds or removes the coupon's id and its denomination in idList
 * and quanMoney. The "完成" button then returns the chosen ids and their total to the caller. idList
 * also marks the mode: the click listener, the adapter and rightBtnAction all treat null as
 * browse-only.
 */
package com.example.sjkd.ui.leftview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class YouHuiQuanActivity extends BaseActivity {
    private ListView listView;
    /**
     * Null in browse mode. In picker mode it holds the selected coupon ids in the order they were
     * tapped, and the adapter reads it to set each row's checkbox.
     */
    private ArrayList<String> idList = null;//id列表
    /**
     * Running total of the selected denominations, kept in step with idList by adding on select
     * and subtracting on deselect.
     */
    private float quanMoney = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_hui_quan);
        setBack();
        // Only whether the extra is present matters, not its value.
        if (getIntent().getStringExtra("resultCode") != null) {
            setRightBtn("完成");
            idList = new ArrayList<>();
        }
        setTopTitle("优惠券");

        listView = (ListView) getView(R.id.listView);

        initData();
    }

    @Override
    public void rightBtnAction() {
        // With nothing selected, the screen closes without calling setResult, so the caller gets
        // Android's default cancelled result.
        if (idList == null || idList.size() == 0)
            finish();
        else {
            // Joins the ids with commas and no trailing comma: ids "3", "7", "9" become "3,7,9",
            // because the counter skips the comma after the last one.
            String stringId = "";
            int i = 0;
            for (String id : idList) {
                stringId += id;
                if (i != idList.size() - 1)
                    stringId += ",";
                i++;
            }
            Intent intent = new Intent();
            // The total is sent as a float string: coupons of 5 and 10 give "15.0".
            intent.putExtra("money", String.valueOf(quanMoney));
            intent.putExtra("id", stringId);
            // Returns result code 1 with the id list and total as extras.
            setResult(1, intent);
            finish();
        }
    }

    private void initData() {
        mSVProgressHUD.showWithStatus("加载中...");
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/getUserCouponInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        // Only the first page is requested, so coupons on later pages never appear.
        params.putValue("page", "1");
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // The raw array is kept so the click listener can look up a row's id and
                    // denomination by position. This works because datas is built one entry per
                    // array element in the same order.
                    final JSONArray array = result.getJSONArray("data");
                    List<Map<String, String>> datas = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("title", "优惠券");
                        map.put("id", object.getString("id"));
                        // A denomination of "5" is shown as "5.00".
                        map.put("money", object.getString("denomination") + ".00");
                        map.put("number", "剩余" + object.getString("num") + "张");
                        map.put("date_end", timedate(object.getString("end_time")));
                        datas.add(map);
                    }
                    // An empty array shows the no-data view and still sets an empty adapter.
                    if (datas.size() == 0)
                        getView(R.id.nodata_show).setVisibility(View.VISIBLE);
                    else
                        getView(R.id.nodata_show).setVisibility(View.GONE);
                    listView.setAdapter(new MySimpleAdapter(datas, YouHuiQuanActivity.this));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // In browse mode taps do nothing.
                            if (idList != null) {
                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_btn);
                                // The tapped row's checkbox state decides whether the tap selects
                                // or deselects. The id is then removed by value, not by position.
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    try {
                                        idList.remove(array.getJSONObject(position).getString("id"));
                                        quanMoney -= Float.valueOf(array.getJSONObject(position).getString("denomination"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    checkBox.setChecked(true);
                                    try {
                                        idList.add(array.getJSONObject(position).getString("id"));
                                        quanMoney += Float.valueOf(array.getJSONObject(position).getString("denomination"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    toast("数据错误！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络异常，请稍后再试！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the loading indicator is always dismissed.
                mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * Renders the maps built in initData and reads the outer idList to decide whether rows show a
     * checkbox and whether it is checked.
     */
    class MySimpleAdapter extends BaseAdapter {
        private List<Map<String, String>> datas;
        private Context context;


        public MySimpleAdapter(List<Map<String, String>> datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, which is why every bind below resets all texts and the
            // checkbox from the data. Otherwise a reused row would keep the check state of an
            // earlier coupon.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.youhuiquan_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(datas.get(position).get("title"));
            TextView money = (TextView) convertView.findViewById(R.id.money);
            money.setText(datas.get(position).get("money"));
            TextView date_end = (TextView) convertView.findViewById(R.id.date);
            date_end.setText("有效期至" + datas.get(position).get("date_end"));
            CheckBox box = (CheckBox) convertView.findViewById(R.id.check_btn);
            // Browse mode hides the checkbox. In picker mode it is checked only if the row's id is
            // in idList.
            if (idList == null)
                box.setVisibility(View.GONE);
            else
                box.setChecked(idList.contains(datas.get(position).get("id")));
            return convertView;
        }

    }
}
