/*
 * Shows the account balance and the transaction list for one month. onCreate binds the views with
 * the current month selected and loads data. Picking another month in the year-month picker calls
 * timeChooseOver, which stores that month in mCalendar and reloads. getData turns mCalendar into
 * start and end times in Unix seconds through toDate and getEnd, then posts them with the user id
 * and ticket. On success it sets the balance, replaces the list adapter, and sends the row count
 * to the handler to toggle the empty notice.
 */
package com.example.sjkd.ui.leftview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 我的账户—余额
 */
public class MyCountActivity extends BaseActivity {

    /**
     * Selected month; only YEAR and MONTH are read. It is set in initView before getData and the
     * date helpers use it.
     */
    private Calendar mCalendar;
    private TextView my_money;
    private TextView calendar_TextView;
    private ListView listView;
    private TextView nodata;
    /**
     * Shows the no-data text when arg1 is 0 and hides it otherwise; arg1 carries the row count, or
     * 0 after a parse error.
     */
    private   Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1==0)nodata.setVisibility(View.VISIBLE);
            else nodata.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_count);
        setBack();
        setTopTitle("余额");

        initView();
        getData();
    }

    private void initView() {
        my_money = (TextView) getView(R.id.my_money);
        calendar_TextView = (TextView) getView(R.id.calendar_text);
        mCalendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added for display, e.g. MONTH 4 shows as 5月.
        int month=mCalendar.get(Calendar.MONTH)+1;
        calendar_TextView.setText(mCalendar.get(Calendar.YEAR)+"年"+month+"月");
        getView(R.id.choose_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseTime(TimePickerView.Type.YEAR_MONTH);
            }
        });

        nodata= (TextView) getView(R.id.show_nodata);
        listView= (ListView) getView(R.id.list_view);

        // Only couriers see caozuo_btn, which opens TixianActivity with the balance text exactly
        // as currently displayed.
        if (App.User_type==App.User_Type_Courier){
            getView(R.id.caozuo_btn).setVisibility(View.VISIBLE);
            getView(R.id.caozuo_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyCountActivity.this,TixianActivity.class);
                    intent.putExtra("money",my_money.getText().toString());
                    startActivity(intent);
                }
            });
        }

    }

    private void getData() {

        // The progress HUD is dismissed in onFinished, which runs after success, error or cancel
        // alike.
        mSVProgressHUD.showWithStatus("加载中。。。");

        MapToRequestParams   params=new MapToRequestParams("http://203.0.113.10:8080/Api/user/getUserAccountInfo");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        // Only page 1 is requested; no further pages are fetched.
        params.putValue("page", 1);
        // start is the first day of the selected month at 00:00, except in the current month,
        // where toDate moves the start year to 2014; end is the month's last day at 23:59:59.
        String startString = toDate("1");
        String endString = getEnd();
        params.putValue("start", startString);
        params.putValue("end", endString);
        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A non-zero code leaves the balance, the list and the empty notice unchanged.
                    if (result.getInt("code")==0){
                        JSONObject data =result.getJSONObject("data");
                        my_money.setText(data.getString("money"));

                        JSONArray notes =data.getJSONArray("accountList");
                        // The row count goes through the handler, and 0 rows shows the empty
                        // notice.
                        Message msg=Message.obtain();
                        msg.arg1=notes.length();
                        handler.sendMessage(msg);
                        listView.setAdapter(new MyAdapter(MyCountActivity.this,notes));
                    }
                } catch (JSONException e) {
                    // A missing key shows the empty notice but keeps the balance if it was already
                    // set before the failure.
                    e.printStackTrace();
                    Message msg=Message.obtain();
                    msg.arg1=0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast, and the previous list stays on screen.
                toast("网络异常，请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                mSVProgressHUD.dismiss();
            }
        });
    }

    @Override
    public void timeChooseOver(Calendar calendar) {
        // Stores the picked month and reloads; toDate and getEnd ignore the picker's day and time
        // fields.
        mCalendar=calendar;
        int month=mCalendar.get(Calendar.MONTH)+1;
        calendar_TextView.setText(mCalendar.get(Calendar.YEAR)+"年"+month+"月");
        getData();
    }

    private class MyAdapter extends BaseAdapter{
        private Context context;
        private   JSONArray datas;
        /**
         * Formats each row's create_time as month, day and hour:minute.
         */
        private   SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日 HH:mm");
        public MyAdapter(Context context, JSONArray datas) {
            this.context=context;
            this.datas=datas;
        }

        @Override
        public int getCount() {
            return datas.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           if (convertView==null){
               convertView=View.inflate(context, R.layout.list_item_type_four,null);
           }
            TextView title= (TextView) convertView.findViewById(R.id.title_text);
            TextView date= (TextView) convertView.findViewById(R.id.date_text);
            TextView money= (TextView) convertView.findViewById(R.id.money_text);
            try {
                JSONObject obj = datas.getJSONObject(position);
                title.setText(obj.getString("note"));

                // type 1 is spending, shown in black with a minus; any other type is income, shown
                // in #00BDFF with a plus.
                if (obj.getInt("type")==1){//支出
                    money.setText("-"+obj.getString("money")+"元");
                    money.setTextColor(Color.BLACK);
                }else{//收入
                    money.setText("+"+obj.getString("money")+"元");
                    money.setTextColor(Color.parseColor("#00BDFF"));
                }
                // create_time is in seconds, so it is multiplied by 1000 for Date.
                date.setText(sdf.format(new Date(obj.getLong("create_time")*1000)));
            } catch (JSONException e) {
                // On a bad row, any fields not yet set keep whatever text the recycled view
                // already had.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private String getEnd() {
        String end;
        int year=mCalendar.get(Calendar.YEAR);
        int month=mCalendar.get(Calendar.MONTH)+1;

        // Chooses the last day: 31 for long months, 30 for the rest, and for February 29 when the
        // year divides by 4, otherwise 28.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                end= toDate("31");
                break;
            case 2:
                if (year%4==0){
                    end= toDate("29");
                    if (year%100==0&&year%4!=0){
                        end= toDate("28");
                    }
                }else{
                    end= toDate("28");
                }
                break;
            default:
                end= toDate("30");
                break;
        }
        // 86399 is one day's seconds minus one, so adding it to that day's midnight timestamp
        // gives its last second.
        return String.valueOf(Long.parseLong(end) + 86399);//所选月份最后一天的23:59:59
    }
//获取所选月份中指定日期的时间戳（秒）
    private String toDate(String day) {
        // Parses in the device's default time zone, so the seconds returned depend on that zone;
        // the time part is always 00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            int y=mCalendar.get(Calendar.YEAR);
            int m=mCalendar.get(Calendar.MONTH)+1;
            // Only the start day "1" is adjusted: when the selected month is the current month,
            // the year becomes 2014, so the range begins in that month of 2014 while end stays in
            // the selected year.
            if (day.equals("1")){
                if (Calendar.getInstance().get(Calendar.MONTH)==mCalendar.get(Calendar.MONTH)&&Calendar.getInstance().get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR))
                    y=2014;
            }
            date = sdf.parse(y+"-"+m+"-"+day+" " + "00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(date.getTime() / 1000);
    }
}
