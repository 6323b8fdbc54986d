/*
 * Shows the signed-in user's orders from the server, filtered by one of five tab buttons and
 * loaded page by page. A tab click goes through changeView, which stores the tab's orderType and
 * asks the list layout to refresh. The refresh listener resets page to 1 and calls getData, and
 * the load-more listener calls getData with the current page. getData clears the adapter for page
 * 1, appends the returned JSON objects and moves page forward only after a full batch of 15.
 */
package com.example.sjkd.ui.leftview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.leftview.adapter.ShowOrderListAdapter;
import com.example.sjkd.ui.listview.MDListLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{

    private MDListLayout mdListLayout;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    /**
     * Next page to request. It starts at 0, is set to 1 only by the refresh listener, and is
     * raised by getData after each full batch.
     */
    private int page = 0;
    /**
     * The orderType sent to the server. It starts at 0, which no tab maps to, so the first tab
     * click always differs from it and triggers a refresh.
     */
    private int orderType = 0;
    private ShowOrderListAdapter adapter;
    /**
     * Lets onResume skip its refresh the first time, because onCreate has already loaded data
     * through the first tab click.
     */
    private boolean isFirstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setBack();
        setTopTitle("我发的订单");

        initView();
        // Selects the first tab as if the user had tapped it, which sets orderType to 6 and starts
        // the first load. initView must run before this so the listeners and the list layout
        // exist.
        btn1.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirstStart) {
            mdListLayout.startRefresh();
        }
        isFirstStart = false;
    }

    private void initView() {
        btn1 = getView(R.id.btn_1);
        btn2 = getView(R.id.btn_2);
        btn3 = getView(R.id.btn_3);
        btn4 = getView(R.id.btn_4);
        btn5 = getView(R.id.btn_5);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);

        mdListLayout = new MDListLayout(this,getView(R.id.list_view));
        mdListLayout.setLayoutManager(new LinearLayoutManager(this));

        // The trailing 1 given to the adapter is the same value this screen sends as "to" in
        // getData.
        adapter = new ShowOrderListAdapter(this,new ArrayList<Object>(),1);
        mdListLayout.setAdapter(adapter);
        mdListLayout.setOnLoadMoreListener(new MDListLayout.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getData();
            }
        });

        mdListLayout.setOnRefreshListener(new MDListLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
    }

    private void changeView(int id) {
        btn1.setTextColor(Color.BLACK);
        btn2.setTextColor(Color.BLACK);
        btn3.setTextColor(Color.BLACK);
        btn4.setTextColor(Color.BLACK);
        btn5.setTextColor(Color.BLACK);

        // Maps each tab to the orderType it requests: btn_1 to 6, btn_2 to 1, btn_3 to 2, btn_4 to
        // 3 and btn_5 to 4. onClick is registered only on these five buttons.
        int type = 0;
        switch (id) {
            case R.id.btn_1:
                type = 6;
                break;
            case R.id.btn_2:
                type = 1;
                break;
            case R.id.btn_3:
                type = 2;
                break;
            case R.id.btn_4:
                type = 3;
                break;
            case R.id.btn_5:
                type = 4;
                break;
        }

        // Tapping the tab that is already active only recolors it and does not reload the list.
        if(type != this.orderType){
            this.orderType = type;
            mdListLayout.startRefresh();
        }
        ((Button) getView(id)).setTextColor(Color.parseColor("#00BDFF"));
    }

    @Override
    public void onClick(View v) {
        changeView(v.getId());
    }



    private void getData() {
        MapToRequestParams params = new MapToRequestParams("http://203.0.113.1:8080/Api/user/getUserOrderListInfos");
        params.putValue("user_id", App.getUser_Id());
        params.putValue("ticket", App.getTicket());
        params.putValue("to", "1");
        params.putValue("orderType", ""+orderType);
        params.putValue("page", ""+page);
        x.http().post(params.getRequestParams(), new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The list is cleared before the response code is checked, so a refresh that
                // returns a nonzero code still leaves the list empty.
                if (page == 1) {
                    adapter.clearDatas();
                }

                try {
                    if (result.getInt("code") == 0) {
                        ArrayList<Object> array = new ArrayList<>();
                        JSONArray jsonArray = result.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            array.add(jsonArray.getJSONObject(i));
                        }

                        //如果满足不显示无数据条件
                        if (mdListLayout.shouNoData(array.size())) {
                            adapter.addItems(array);
                        }

                        //判断是否可以加载更多
                        if (array.size() < 15) {
                            mdListLayout.setCanLoadMore(false);
                        } else {
                            mdListLayout.setCanLoadMore(true);
                            page++;
                        }
                    } else {
                        //接口调用异常 显示无数据
                        mdListLayout.shouNoData(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("网络异常请稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed refresh empties the list. A failed load-more keeps the rows
                // already shown and leaves page unchanged, so the same page is requested again.
                if (page == 1) {
                    adapter.clearDatas();
                }
                toast("网络异常请稍后再试！");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the layout's loading state
                // ends on every outcome.
                mdListLayout.stopNet();
            }
        });
    }
}
