/*
 * Renders each grabbable order, held as a JSONObject in datas, into a list row. From a row the
 * driver can grab the order or open its detail screen. onBindViewHolder copies the order's fields
 * into the holder's views and stores the bound object and position on the holder. The click
 * listeners are attached once in the holder's constructor and read those two fields at click time.
 * Grabbing goes through QiangOrderClass, and when its over callback fires the row is removed and a
 * dialog offers NavigationActivity. Tapping the row starts QiangOrderDetailActivity with the
 * order's id and JSON text, which that activity parses back.
 */
package com.example.sjkd.ui.driver.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.driver.QiangOrderClass;
import com.example.sjkd.ui.driver.QiangOrderDetailActivity;
import com.example.sjkd.ui.listview.MDBaseRecyclerAdapter;
import com.example.sjkd.ui.publicui.NavigationActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QiangOrderListAdapter extends MDBaseRecyclerAdapter
{
    /**
     * Formats as month-day hour:minute in the device's default time zone; the year is not shown.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    public QiangOrderListAdapter(BaseActivity context, ArrayList<Object> datas)
    {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.qiang_order_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads)
    {
        JSONObject object = (JSONObject) datas.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Stored on the holder because its listeners are attached once per holder and must act on
        // whichever order is bound to it now.
        myHolder.position = position;
        myHolder.object = object;
        try
        {
            // create_time is in seconds and Date takes milliseconds, so a value of 1500000000
            // becomes 1500000000000 ms before formatting.
            myHolder.time.setText(sdf.format(new Date((object.getLong("create_time") * 1000))));
            // A missing key throws and skips the setters after it, so those views keep whatever
            // text a recycled row showed before.
            myHolder.good_name.setText(object.getString("goods_name"));
            myHolder.weight.setText(object.getString("goods_kg") + "kg");
            myHolder.meter.setText(object.getString("meter"));
            myHolder.amount.setText(object.getString("goods_amount") + "元");
            myHolder.ji_address.setText(object.getString("start_address_name"));
            myHolder.shou_address.setText(object.getString("end_address_name"));
            // The badge shows only when that_time is present, not null and equal to 1. INVISIBLE
            // keeps the badge's space, so the row layout does not shift between rows.
            if (!object.isNull("that_time"))
            {
                if (object.getInt("that_time") == 1)
                {
                    myHolder.tag_dang.setVisibility(View.VISIBLE);
                } else
                {
                    myHolder.tag_dang.setVisibility(View.INVISIBLE);
                }
            } else
            {
                myHolder.tag_dang.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One holder is created per recycled row view. Its object and position fields are overwritten
     * on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private JSONObject object;

        private int position;
        private TextView time;
        private TextView good_name;
        private TextView weight;
        private TextView meter;
        private TextView amount;
        private TextView ji_address;
        private TextView shou_address;
        private ImageView tag_dang;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            good_name = (TextView) itemView.findViewById(R.id.name);
            weight = (TextView) itemView.findViewById(R.id.weight);
            meter = (TextView) itemView.findViewById(R.id.meter);
            amount = (TextView) itemView.findViewById(R.id.amount);
            ji_address = (TextView) itemView.findViewById(R.id.fa_address);
            shou_address = (TextView) itemView.findViewById(R.id.shou_address);
            tag_dang = (ImageView) itemView.findViewById(R.id.tag_dang_ico_id);
            // Grab button: the order id and the whole row object are handed to QiangOrderClass
            // together with the listener.
            itemView.findViewById(R.id.weizhi).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        new QiangOrderClass((BaseActivity) context, object.getString("id"), new QiangOrderClass.QiangOrderOverListener()
                        {
                            @Override
                            public void over(Object back)
                            {
                                // The navigation coordinates are taken from the object passed back
                                // to the callback, not from the row's own object.
                                final JSONObject grabbed = (JSONObject) back;
                                // Removal uses the object and position saved at bind time, so it
                                // acts on the row that was tapped even after scrolling. refresh()
                                // runs after notifyItemRemoved.
                                datas.remove(MyViewHolder.this.object);
                                notifyItemRemoved(position);
                                refresh();
                                new AlertDialog.Builder(context).setMessage("抢单成功，是否进入导航页面").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intent = new Intent(context, NavigationActivity.class);
                                        try
                                        {
                                            intent.putExtra("id", grabbed.getString("id"));
                                            intent.putExtra("lat_s", grabbed.getDouble("start_address_lat"));
                                            intent.putExtra("lng_s", grabbed.getDouble("start_address_lng"));
                                            intent.putExtra("lat_e", grabbed.getDouble("end_address_lat"));
                                            intent.putExtra("lng_e", grabbed.getDouble("end_address_lng"));
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        // Unlike the detail screen, the list stays open after
                                        // navigation starts.
                                        context.startActivity(intent);

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                                {
                                    // Cancel only closes the dialog; the row has already been
                                    // removed from the list either way.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).show();
                            }
                        }, object);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The order travels as its JSON string, so the detail screen can build its map
                    // and navigation extras from the same fields.
                    Intent intent = new Intent(context, QiangOrderDetailActivity.class);
                    try
                    {
                        intent.putExtra("id", object.getString("id"));
                        intent.putExtra("data", object.toString());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
