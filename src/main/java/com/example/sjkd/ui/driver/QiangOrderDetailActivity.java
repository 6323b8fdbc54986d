/*
 * Shows one grabbable order on a screen that switches between a details panel and a map panel, and
 * lets the driver grab the order. onCreate calls initView, which reads the order id and the
 * order's JSON from the launching Intent. It then calls changeFragment once to build the details
 * view, and each later tap on the map button calls changeFragment again to switch panels. The grab
 * button passes the id to QiangOrderClass. When its over callback fires, a dialog offers to open
 * NavigationActivity with the order's start and end coordinates, and either answer closes this
 * screen.
 */
package com.example.sjkd.ui.driver;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.publicui.NavigationActivity;
import com.example.sjkd.ui.publicui.OrderDetailFragment;
import com.example.sjkd.ui.publicui.OrderMapFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QiangOrderDetailActivity extends BaseActivity
{

    /**
     * True while the details panel is the visible one. changeFragment flips it and picks the map
     * button's label from it.
     */
    private boolean detailShow;
    private OrderDetailFragment detailView;
    /**
     * Kept so that the map fragment, which is built only on the first switch to the map, still
     * receives the state bundle passed to onCreate.
     */
    private Bundle savedInstanceState;
    private OrderMapFragment orderMapFragment;
    private String order_id;
    private FragmentTransaction fTransaction;
    private JSONObject data;
    private Button mapBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        detailShow = true;
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_qiang_order_detail);
        setTopTitle("抢单");
        setBack();
        // initView must run before changeFragment, because changeFragment sets the text of mapBtn
        // and initView is what assigns mapBtn.
        initView();
        changeFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The map fragment exists only if the map was shown at least once, so its onDestroy is
        // forwarded only in that case.
        if (orderMapFragment != null)
        {
            orderMapFragment.onDestroy();
        }
    }

    private void initView()
    {
        order_id = getIntent().getStringExtra("id");
        try
        {
            // The whole order arrives as a JSON string from the list row. If it fails to parse,
            // the stack trace is printed and data stays unset.
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        getView(R.id.jiedan_ben).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new QiangOrderClass(QiangOrderDetailActivity.this, order_id, new QiangOrderClass.QiangOrderOverListener()
                {
                    @Override
                    public void over(Object object)
                    {
                        new AlertDialog.Builder(QiangOrderDetailActivity.this).setMessage("抢单成功，是否进入导航页面").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent(QiangOrderDetailActivity.this, NavigationActivity.class);
                                try
                                {
                                    // A JSONException on any key skips the remaining extras, but
                                    // NavigationActivity is still started with whatever extras
                                    // were already added.
                                    intent.putExtra("id", data.getString("id"));
                                    intent.putExtra("lat_s", data.getDouble("start_address_lat"));
                                    intent.putExtra("lng_s", data.getDouble("start_address_lng"));
                                    intent.putExtra("lat_e", data.getDouble("end_address_lat"));
                                    intent.putExtra("lng_e", data.getDouble("end_address_lng"));
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Declining navigation also closes this screen, the same as
                                // accepting.
                                finish();
                            }
                        }).show();
                    }
                });
            }
        });
        mapBtn = (Button) getView(R.id.map_ben);
        mapBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment();
            }
        });
    }

    private void changeFragment()
    {
        fTransaction = getFragmentManager().beginTransaction();
        // There are three cases. The first call, from onCreate, only builds the details view and
        // keeps detailShow true. Later calls alternate between the panels. Trace: onCreate shows
        // the details with the view-map label; the first tap shows the map and creates the map
        // fragment; the second tap shows the details again; the third tap reuses the existing map
        // fragment.
        if (detailView == null)
        {
            detailShow = true;
            detailView = new OrderDetailFragment(this, getView(R.id.order_layout_1), order_id);
        } else if (detailShow)
        {
            detailShow = false;
            if (orderMapFragment == null)
            {
                // The map fragment is given the parsed order JSON, so the map panel draws from the
                // same data the navigation extras come from.
                orderMapFragment = new OrderMapFragment(this, savedInstanceState, getView(R.id.map_layout_1), data);
            }
            getView(R.id.map_layout_1).setVisibility(View.VISIBLE);
            getView(R.id.order_layout_1).setVisibility(View.GONE);
        } else
        {
            detailShow = true;
            getView(R.id.map_layout_1).setVisibility(View.GONE);
            getView(R.id.order_layout_1).setVisibility(View.VISIBLE);
        }
        // The label names the panel the next tap will switch to, not the one on screen now.
        if (detailShow)
        {
            mapBtn.setText("查看地图");
        } else
        {
            mapBtn.setText("查看详情");
        }

    }
}
