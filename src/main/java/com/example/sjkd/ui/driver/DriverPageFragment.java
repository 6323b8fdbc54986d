/*
 * Builds the driver home screen. onCreateView inflates the layout, calls initView to bind the
 * views and the order list, starts the list refresh, and then getToday fills the date header.
 * getToday also restores the order switch and posts the user id to load the order count and money.
 * The switch writes its state to the preferences file "msg" under "isOpen", and getToday reads
 * that same key. getOrderList fetches one page of orders at a time. The shared page field is reset
 * by refresh, advanced only after a full batch of 15, and decides whether the adapter is cleared
 * first.
 */
package com.example.sjkd.ui.driver;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.driver.adapter.QiangOrderListAdapter;
import com.example.sjkd.ui.listview.MDListLayout;
import com.example.sjkd.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Suppresses the lint check on the constructor that takes the activity. The framework recreates
 * fragments through the no-argument constructor, and onCreateView sets activity from getActivity()
 * in both cases.
 */
@SuppressLint("ValidFragment")
public class DriverPageFragment extends Fragment {
	private View mFragment;
	private MainActivity activity;

	public DriverPageFragment() {

	}

	public DriverPageFragment(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned here so that activity is set even when the no-argument constructor was used.
		activity = (MainActivity) getActivity();
		mFragment = inflater.inflate(R.layout.driver_layout, null);
		initView();
		// Must come after initView, because mdListLayout only exists once initView has built it.
		mdListLayout.startRefresh();
		getToday();
		return mFragment;
	}

	public TextView time_date, order_num, order_money;
	public Switch aSwitch;
	public QiangOrderListAdapter adapter;
	public MDListLayout mdListLayout;

	public void initView() {
		time_date = (TextView) mFragment.findViewById(R.id.time_date);
		order_num = (TextView) mFragment.findViewById(R.id.order_num);
		order_money = (TextView) mFragment.findViewById(R.id.order_money);
		aSwitch = (Switch) mFragment.findViewById(R.id.switch_select);
		aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// getToday reads the same file and key to restore the switch. commit writes
				// synchronously before returning.
				SharedPreferences msg =  activity.getSharedPreferences("msg",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = msg.edit();
				edit.putBoolean("isOpen", isChecked);
				edit.commit();
			}
		});
		mdListLayout = new MDListLayout(activity,
				mFragment.findViewById(R.id.md_list_view));
		mdListLayout.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new QiangOrderListAdapter(activity, new ArrayList<Object>());
		mdListLayout.setAdapter(adapter);
		mdListLayout.setOnLoadMoreListener(new MDListLayout.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				getOrderList();
			}
		});
		mdListLayout.setOnRefreshListener(new MDListLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts paging at 1, and page 1 also tells onSuccess to clear the
				// adapter before adding rows.
				page = 1;
				getOrderList();
			}
		});
	}

	/**
	 * The next page to request. Refresh sets it to 1, and onSuccess advances it only when a full
	 * batch arrives.
	 */
	private int page = 1;
	public void getOrderList() {
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/index/getOrderListInfos");
		params.putValue("lat", App.getLat());
		params.putValue("lng", App.getLng());
		params.putValue("page", page + "");
		params.putValue("userto_id", App.getUser_Id());
		params.putValue("area_id", App.getArea_id());
		x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {Log.v("TAG", "getOrderListInfo:" + result.toString());
				// The list is cleared before the code check, so a failed first page leaves an
				// empty list instead of stale rows.
				if (page == 1) {
					adapter.clearDatas();
				}
				try {
					if (result.getInt("code") == 0) {
						ArrayList<Object> array = new ArrayList<Object>();
						JSONArray jsonArray = result.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							array.add(jsonArray.getJSONObject(i));
						}
						if (mdListLayout.shouNoData(array.size())) {
							adapter.addItems(array);
						}
						// Fewer than 15 rows ends paging. For example, page 1 returning 15 rows
						// enables load-more and sets page to 2. Page 2 then returning 7 rows
						// disables load-more, and page stays at 2.
						if (array.size() < 15) {
							mdListLayout.setCanLoadMore(false);
						} else {
							mdListLayout.setCanLoadMore(true);
							page++;
						}
					} else {
						mdListLayout.shouNoData(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.toast("网络异常请稍后再试！");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				activity.toast("网络异常请稍后再试！");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after both success and error, so the list leaves its loading state either
				// way.
				mdListLayout.stopNet();
			}
		});
	}

	private void getToday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH starts at 0, so March gives 2 + 1 = 3. With date 5 and DAY_OF_WEEK 3, the
		// header reads "3月5日 星期二".
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		time_date.setText(month + "月" + date + "日 星期"+getWeekDay(week));
		SharedPreferences msg = activity.getSharedPreferences("msg",
				Context.MODE_PRIVATE);
		// A missing key counts as on. initView has already attached the listener, so a change made
		// here is written straight back to the same key.
		aSwitch.setChecked(msg.getBoolean("isOpen", true));
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/user/order");
		params.putValue("user_id", App.getUser_Id());
		x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("code") == 0) {
						JSONObject dataObject=result.getJSONObject("data");
						order_num.setText(dataObject.getString("order_num"));
						order_money.setText(dataObject.getString("kdy_money"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) through 7 (Saturday) to a Chinese weekday
	 * character. Any other value yields an empty string.
	 */
	private String getWeekDay(int weekday) {
		String wek = "";
		switch (weekday) {
		case 1:
			wek = "日";
			break;
		case 2:
			wek = "一";
			break;
		case 3:
			wek = "二";
			break;
		case 4:
			wek = "三";
			break;
		case 5:
			wek = "四";
			break;
		case 6:
			wek = "五";
			break;
		case 7:
			wek = "六";
			break;

		}
		return wek;
	}

}
