/*
 * Shows a list of orders, each held as a JSONObject, and lets the user act on each order from its
 * row. onBindViewHolder copies an order's fields into the row and reads its integer "status",
 * together with the adapter's type (1 or 2), to choose which of three controls appears: a
 * bottom-right button, a center cancel button, or a text hint. MyViewHolder creates its click
 * listeners once and reads the holder's current object and position when clicked. Actions post the
 * order id with App.getUser_Id() and App.getTicket() through xUtils' x.http(). When the server
 * answers with code 0, the order is removed from datas and the row is notified as removed. Rows
 * also open a detail screen, a payment screen or the phone dialer.
 */
package com.example.sjkd.ui.leftview.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.listview.MDBaseRecyclerAdapter;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;
import com.example.sjkd.ui.publicui.OrderDetailActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ShowOrderListAdapter extends MDBaseRecyclerAdapter {
    /**
     * Set once in the constructor. Values 1 and 2 choose different status labels in
     * onBindViewHolder and different actions in the click handlers; any other value gets only the
     * type-independent cases, status 1 and status 2.
     */
    private int type;
    /**
     * Formats create_time as month-day and hour:minute, without the year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    public ShowOrderListAdapter(Context context, ArrayList<Object> datas, int type) {
        super(context, datas);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params come from the
        // RecyclerView, while the RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.show_order_ietm, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Overrides the payloads variant but ignores payloads, so every bind rebuilds the whole row
     * from datas.get(position), which must be a JSONObject or the cast throws.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        JSONObject object = (JSONObject) datas.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // The listeners in MyViewHolder are built once per holder, so they act on whatever order
        // was bound last; these two fields are how a recycled holder learns its new row.
        myHolder.position = position;
        myHolder.object = object;
        try {
            // create_time is in seconds and Date expects milliseconds, hence the factor of 1000.
            myHolder.time.setText(sdf.format(new Date(object.getLong("create_time") * 1000)));
            myHolder.good_name.setText(object.getString("goods_name"));
            myHolder.weight.setText(object.getString("goods_kg") + "kg");
            myHolder.meter.setText(object.getString("meter"));
            myHolder.amount.setText(object.getString("goods_amount") + "元");
            myHolder.ji_address.setText(object.getString("start_address_name"));
            myHolder.shou_address.setText(object.getString("end_address_name"));
            myHolder.ji_Name.setText(object.getString("start_username"));
            myHolder.ji_Phone.setText(object.getString("start_username_tel"));
            myHolder.shou_Name.setText(object.getString("end_username"));
            myHolder.shou_Phone.setText(object.getString("end_username_tel"));
            // All three optional controls are hidden before the switch because holders are
            // recycled; without this a row would keep a button or hint from the order it showed
            // before.
            myHolder.quxiao.setVisibility(View.GONE);
            myHolder.bottom_right_btn.setVisibility(View.GONE);
            myHolder.tishi.setVisibility(View.GONE);

            // At most one control is made visible per status. A status outside 1 to 9, or a case
            // whose type check fails, leaves all three hidden.
            switch (object.getInt("status")) {
                case 1:
                    myHolder.setBottomRight("去付款");
                    break;
                case 2:
                    myHolder.setBottomCenter("取消订单");
                    break;
                case 3:
                    if (type == 1) {
                        myHolder.setTishi("等待配送员取件");
                    } else {
                        myHolder.setBottomRight("确认取件");
                    }
                    break;
                case 4:
                    if (type == 1) {
                        myHolder.setTishi("配送员火速配送中");
                    } else {
                        myHolder.setBottomRight("货到提醒");
                    }
                    break;
                case 5:
                    if (type == 1) {
                        myHolder.setBottomRight("确认收货");
                    } else {
                        myHolder.setTishi("等待用户确认");
                    }
                    break;
                case 6:
                    if (type == 1) {
                        myHolder.setBottomRight("评价");
                    }
                    break;
                case 7:
                    if (type == 1) {
                        myHolder.setTishi("正在退款中。。。");
                    }
                    break;
                case 8:
                    if (type == 1) {
                        myHolder.setTishi("退款成功");
                    }
                    break;
                case 9:
                    if (type == 2) {
                        myHolder.setTishi("已评价");
                    }
                    break;
            }
            // isNull is true both for a missing key and for JSON null, so either case hides the
            // tag. INVISIBLE keeps the icon's space in the layout, unlike GONE.
            if (!object.isNull("that_time")) {
                if (object.getInt("that_time") == 1) {
                    myHolder.tag_dang.setVisibility(View.VISIBLE);
                } else {
                    myHolder.tag_dang.setVisibility(View.INVISIBLE);
                }
            } else {
                myHolder.tag_dang.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            // Any missing key or wrong value type stops the binding at that point. The remaining
            // fields keep what the recycled view showed before, and the exception is only printed.
            e.printStackTrace();
        }

    }

    /**
     * Inner (non-static) class, so its listeners can use the adapter's context, datas, type,
     * notifyItemRemoved and refresh.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView good_name;
        private TextView weight;
        private TextView meter;
        private TextView amount;
        private TextView ji_address;
        private TextView shou_address;
        private TextView ji_Name;
        private TextView ji_Phone;
        private TextView shou_Name;
        private TextView shou_Phone;
        private Button bottom_right_btn;
        private ImageView tag_dang;
        private Button quxiao;
        /**
         * The order last bound to this holder; every listener reads its fields at click time.
         */
        private JSONObject object;
        /**
         * Replaced by a new PopupWindow each time the cancel or comment popup opens, so it always
         * refers to the most recently opened one.
         */
        public PopupWindow pop;
        private EditText desc;
        private EditText pingjia;
        /**
         * Adapter position captured at bind time and passed to notifyItemRemoved after a
         * successful action.
         */
        private int position;
        private ImageView iv1;
        private ImageView iv2;
        private TextView tishi;

        /**
         * Looks up every row view once and installs all listeners. They need no rebinding later
         * because they read object and position when they fire.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            good_name = (TextView) itemView.findViewById(R.id.name);
            weight = (TextView) itemView.findViewById(R.id.weight);
            meter = (TextView) itemView.findViewById(R.id.meter);
            amount = (TextView) itemView.findViewById(R.id.amount);
            ji_address = (TextView) itemView.findViewById(R.id.fa_address);
            shou_address = (TextView) itemView.findViewById(R.id.shou_address);
            ji_Name = (TextView) itemView.findViewById(R.id.fa_name);
            ji_Phone = (TextView) itemView.findViewById(R.id.fa_phone);
            shou_Name = (TextView) itemView.findViewById(R.id.shou_name);
            shou_Phone = (TextView) itemView.findViewById(R.id.shou_phone);
            tishi = (TextView) itemView.findViewById(R.id.show_message);

            tag_dang = (ImageView) itemView.findViewById(R.id.tag_dang_ico_id);
            bottom_right_btn = (Button) itemView.findViewById(R.id.bottom_right_btn);
            bottom_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Status is read again at click time, and the same status and type pairs
                        // used in onBindViewHolder decide the action, so the button's label and
                        // its effect stay consistent.
                        switch (object.getInt("status")) {
                            case 1:
                                // Status 1 opens the payment screen for either type.
                                pay();
                                break;
                            case 2:
                                if (type == 2) {
                                }
                                break;
                            case 3:
                                if (type == 2) {
                                    // Each action is a POST to a different endpoint with the same
                                    // parameters; initOrder handles the response and removes the
                                    // row on success.
                                    initOrder("/Api/user/confirmUserOrderOneInfo");
                                }
                                break;
                            case 4:
                                if (type == 2) {
                                    initOrder("/Api/user/remindUserOrderOneInfo_new");
                                }
                                break;
                            case 5:
                                if (type == 1) {
                                    initOrder("/Api/user/confirmGoodsReceiptUserOrderOneInfo");
                                }
                                break;
                            case 6:
                                if (type == 1) {
                                    // Passes the clicked button so the comment popup can be
                                    // anchored to its window.
                                    pingjia(v);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            quxiao = (Button) itemView.findViewById(R.id.quxiao);
            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Seconds since the order's update_time, measured in epoch seconds like
                        // the server value.
                        Long time = System.currentTimeMillis() / 1000 - object.getLong("update_time");
                        // Cancelling is refused for 300 seconds. With 100 seconds elapsed,
                        // (300-100)/60 = 3 by integer division, so the message gives 3 minutes.
                        // With 250 elapsed, 50/60 = 0, so the fixed 1-minute message is shown
                        // instead.
                        if (time < 300) {
                            new AlertDialog.Builder(context).setTitle("提示")
                                    .setMessage((300 - time) / 60 > 0 ? (300 - time) / 60 + "分钟后可取消" : "1分钟后可取消")
                                    .setPositiveButton("确定", null).show();
                        } else {
                            // A new popup with a text field for the cancel reason, shown at the
                            // bottom of the screen.
                            pop = new PopupWindow();
                            View view = LayoutInflater.from(context).inflate(R.layout.pop_cancel, null);
                            desc = (EditText) view.findViewById(R.id.desc);
                            view.findViewById(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup closes before the request is sent, so a failure is
                                    // reported only by a toast and the typed reason is not kept.
                                    pop.dismiss();
                                    MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/refund");
                                    params.putValue("user_id", App.getUser_Id());
                                    params.putValue("ticket", App.getTicket());
                                    try {
                                        // If "id" is missing the exception is printed and the
                                        // request still goes out without an id.
                                        params.putValue("id", object.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The reason is sent as typed, with no emptiness check, unlike
                                    // the comment popup.
                                    params.putValue("cancel_desc", desc.getText().toString());
                                    x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            try {
                                                // Code 0 removes this order's row; any other code
                                                // shows the server's "message" text.
                                                if (result.getInt("code") == 0) {
                                                    datas.remove(object);
                                                    notifyItemRemoved(position);
                                                    refresh();
                                                } else {
                                                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Reached when the response lacks "code" or
                                                // "message"; a fixed failure toast is shown.
                                                Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onFinished() {
                                        }
                                    });
                                }
                            });
                            pop.setContentView(view);
                            pop.setOutsideTouchable(true);
                            // A background drawable is set so that outside touches and the back
                            // key can dismiss the popup.
                            pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            pop.setTouchable(true);
                            pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Focusable together with INPUT_METHOD_NEEDED lets the EditText take
                            // input and raise the soft keyboard; ADJUST_RESIZE moves the content
                            // above the keyboard.
                            pop.setFocusable(true);
                            pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Anchored to the clicked view only to get its window; the popup sits
                            // at the bottom with no offset.
                            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            iv1 = (ImageView) itemView.findViewById(R.id.iv1);
            iv2 = (ImageView) itemView.findViewById(R.id.iv2);
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials whatever number the row currently displays, so it follows the last
                    // bind without reading the JSON again.
                    initDialog(ji_Phone.getText().toString());
                }
            });
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDialog(shou_Phone.getText().toString());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends type, id and the whole order serialized as a string. If "id" is
                    // missing, the detail screen still starts, with type and the data extra only.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    try {
                        intent.putExtra("type", type);
                        intent.putExtra("id", object.getString("id"));
                        intent.putExtra("data", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Asks for confirmation before dialing phone.
         */
        private void initDialog(final String phone) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("确定拨打" + phone + "?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            });
            // The empty listener still closes the dialog, since AlertDialog buttons dismiss it by
            // default.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        /**
         * Makes the bottom-right button visible with the given label. Its click action is decided
         * separately, from status, in the constructor's listener.
         */
        private void setBottomRight(String text) {
            bottom_right_btn.setVisibility(View.VISIBLE);
            bottom_right_btn.setText(text);
        }

        /**
         * Used only for status 2; the button's listener starts the timed cancel flow.
         */
        private void setBottomCenter(String text) {
            quxiao.setVisibility(View.VISIBLE);
            quxiao.setText(text);
        }

        /**
         * Shows a text hint in the row instead of a button.
         */
        private void setTishi(String text) {
            tishi.setVisibility(View.VISIBLE);
            tishi.setText(text);
        }

        /**
         * Copies the order into string extras for TiJiaoOrderActivity. getString returns numeric
         * values as their text, so every extra is a String.
         */
        private void pay() {
            Intent intent = new Intent(context, TiJiaoOrderActivity.class);
            try {
                intent.putExtra("ji_lat", object.getString("start_address_lat"));
                intent.putExtra("ji_lng", object.getString("start_address_lng"));
                intent.putExtra("shou_lat", object.getString("end_address_lat"));
                intent.putExtra("shou_lng", object.getString("end_address_lng"));
                intent.putExtra("ji_address", object.getString("start_address_name"));
                intent.putExtra("name", object.getString("start_username"));
                intent.putExtra("phone", object.getString("start_username_tel"));
                intent.putExtra("shou_address", object.getString("end_address_name"));
                intent.putExtra("name1", object.getString("end_username"));
                intent.putExtra("phone1", object.getString("end_username_tel"));
                // Extra names do not match the JSON keys one to one: "type" carries goods_name,
                // "num" goods_kg, "meter" goods_kilometers, "price" goods_amount and "total"
                // payment_amount.
                intent.putExtra("type", object.getString("goods_name"));
                intent.putExtra("beizhu", object.getString("goods_note"));
                intent.putExtra("vehicleid", object.getString("vehicleid"));
                intent.putExtra("fp_name", object.getString("company_name"));
                intent.putExtra("fp_address", object.getString("company_address"));
                intent.putExtra("plus_amount", object.getString("plus_amount"));
                intent.putExtra("num", object.getString("goods_kg"));
                intent.putExtra("meter", object.getString("goods_kilometers"));
                intent.putExtra("that_time", object.getString("that_time"));
                intent.putExtra("insured", object.getString("insured"));
                intent.putExtra("coupon", object.getString("coupon"));
                intent.putExtra("price", object.getString("goods_amount"));
                intent.putExtra("time", object.getString("fetch_time"));
                intent.putExtra("total", object.getString("payment_amount"));
                // Runs only if all the keys above exist; one missing key skips startActivity, and
                // nothing is shown to the user.
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts user_id, ticket and the order id to the endpoint path url. On code 0 it removes
         * the order from datas, notifies the removal at position and calls the base adapter's
         * refresh().
         */
        private void initOrder(String url) {
            try {
                // url must begin with a slash, because it is appended straight after the port.
                MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080" + url);
                params.putValue("user_id", App.getUser_Id());
                params.putValue("ticket", App.getTicket());
                params.putValue("id", object.getString("id"));
                x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // The server's message is shown whatever the code. If "message" is
                            // missing, the exception skips the code check, so the row stays.
                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                            if (result.getInt("code") == 0) {
                                // Removes the bound object itself from datas; the row's index is
                                // given separately through position.
                                datas.remove(object);
                                notifyItemRemoved(position);
                                refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens a bottom popup where the user types a comment, then posts it with the order id.
         */
        private void pingjia(View v) {
            pop = new PopupWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.pop_pingjia, null);
            pingjia = (EditText) view.findViewById(R.id.pingjia);
            Button btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
            btn_tijiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed empty input shows a prompt through mSVProgressHUD, so this path
                    // needs the adapter's context to be a BaseActivity, or the cast throws.
                    if (TextUtils.isEmpty(pingjia.getText().toString().trim())) {
                        ((BaseActivity) context).mSVProgressHUD.showInfoWithStatus("请评价");
                    } else {
                        MapToRequestParams params = new MapToRequestParams("http://203.0.113.10:8080/Api/user/addUserOrderOneCommentInfo");
                        params.putValue("user_id", App.getUser_Id());
                        params.putValue("ticket", App.getTicket());
                        try {
                            params.putValue("id", object.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sends the trimmed text, the same value that passed the emptiness check.
                        params.putValue("content", pingjia.getText().toString().trim());
                        x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    // The popup closes only on code 0; on other codes it stays
                                    // open with the text, and no message is shown.
                                    if (result.getInt("code") == 0) {
                                        pop.dismiss();
                                        datas.remove(object);
                                        notifyItemRemoved(position);
                                        refresh();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Network failure leaves the popup open, so the user can press
                                // submit again.
                                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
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
            });
            pop.setContentView(view);
            // Same window settings as the cancel popup: dismissable from outside, focusable for
            // the keyboard, full width and wrapping its height.
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new ColorDrawable(Color
                    .TRANSPARENT));
            pop.setTouchable(true);
            pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);
            pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // v is the bottom-right button from the row, used only to supply the window token.
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }
}
