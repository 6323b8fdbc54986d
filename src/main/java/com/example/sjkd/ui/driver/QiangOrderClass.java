/*
 * Sends a grab request for one order as soon as an instance is built, with the user id, the ticket
 * and the order id from App. Each of the three constructors stores its arguments and then calls
 * toNet, so all the work happens at construction. A progress overlay covers the request. On code 0
 * it shows a toast and passes back to the listener. Otherwise it shows the server's message.
 */
package com.example.sjkd.ui.driver;

import com.example.sjkd.App;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class QiangOrderClass {
	private BaseActivity baseActivity;
	private String orderId;
	private QiangOrderOverListener listener;
	/**
	 * Passed unchanged to listener.over. It stays null with the first two constructors.
	 */
	private Object back;
	public QiangOrderClass(BaseActivity baseActivity, String orderId) {
		this.baseActivity = baseActivity;
		this.orderId = orderId;
		toNet();
	}
	public QiangOrderClass(BaseActivity baseActivity, String orderId, QiangOrderOverListener listener) {
		this.baseActivity = baseActivity;
		this.orderId = orderId;
		this.listener = listener;
		toNet();
	}
	public QiangOrderClass(BaseActivity baseActivity, String orderId, QiangOrderOverListener listener, Object back) {
		this.baseActivity = baseActivity;
		this.orderId = orderId;
		this.listener = listener;
		this.back = back;
		toNet();
	}

	private void toNet() {
		// The progress overlay is dismissed in onFinished, after success, error or cancellation.
		baseActivity.mSVProgressHUD.show();
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/order/addUserGrabOrderOneInfo");
		params.putValue("user_id", App.getUser_Id());
		params.putValue("ticket", App.getTicket());
		params.putValue("id", orderId);
		x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("code") == 0) {
						baseActivity.toast("抢单成功");
						if (listener != null) {
							listener.over(back);
						}
					} else {
						// On a non-zero code the listener is not called, so callers such as the
						// popup stay open.
						baseActivity.toast(result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				baseActivity.toast("网络异常，请稍后再试");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				baseActivity.mSVProgressHUD.dismiss();
			}
		});
	}

	public interface QiangOrderOverListener {
		void over(Object back);
	}
}
