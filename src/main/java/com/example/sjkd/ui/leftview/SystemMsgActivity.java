/*
 * Shows the user's system messages: onCreate prepares the list and posts one request for page 1,
 * and the callback turns each message into a title/date/content map that a SimpleAdapter binds to
 * the rows.
 */
package com.example.sjkd.ui.leftview;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * 系统消息
 * 
 */
public class SystemMsgActivity extends BaseActivity implements
		OnItemClickListener {
	private ListView listView;
	/**
	 * create_time arrives in seconds and is multiplied by 1000 before building the Date, so 1
	 * becomes 1000 ms.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * Row maps appended by getData; it runs once per onCreate, so the list is never cleared before
	 * adding.
	 */
	private ArrayList<Map<String, String>> dataList;
	private JSONArray datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		setBack();
		setTopTitle("系统消息");

		initView();
		getData();
	}
	private void initView() {
		listView = (ListView) getView(R.id.list_view);
		listView.setOnItemClickListener(this);
		dataList = new ArrayList<>();
	}
	private void getData() {
		mSVProgressHUD.showWithStatus("加载中...");
		// 系统消息数据
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/user/getUserMessageListInfo");
		params.putValue("user_id", App.getUser_Id());
		params.putValue("ticket", App.getTicket());
		// Only page 1 is requested; no later page is fetched.
		params.putValue("page", "1");
		x.http().post(params.getRequestParams(),
				new CommonCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							// A non-zero code shows the server's message; a missing field in any
							// item stops the loop before the adapter is set and shows a
							// network-error toast.
							if (result.getInt("code") == 0) {
								datas = result.getJSONArray("data");
								for (int i = 0; i < datas.length(); i++) {
									JSONObject obj = datas.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("title", obj.getString("title"));
									map.put("content", obj.getString("content"));
									map.put(
											"date",
											sdf.format(new Date(obj
													.getLong("create_time") * 1000)));
									dataList.add(map);
								}
								listView.setAdapter(new SimpleAdapter(
										SystemMsgActivity.this, dataList,
										R.layout.list_item_type_three,
										new String[] { "title", "date",
												"content" }, new int[] {
												R.id.title, R.id.date,
												R.id.content }));
							} else {
								toast(result.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("网络异常");
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						toast("网络异常");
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
	/**
	 * Item taps are registered in initView but trigger no action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
