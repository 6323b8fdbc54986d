/*
 * Fills an order-detail layout owned by an activity with data fetched by order id. The constructor
 * looks up the views, hides the layout, and starts the request; a reply with code 0 makes the
 * layout visible, fills the text fields and stores the pickup and delivery coordinates. The
 * activity can then call startTopNavi or startBottomNavi to make the address rows open a
 * navigation screen using those stored coordinates. The two phone icons open a confirmation dialog
 * before handing the number to the dialer.
 */
package com.example.sjkd.ui.publicui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 显示地图外的详情。
 *
 */
@SuppressLint("ValidFragment")
public class OrderDetailFragment implements android.view.View.OnClickListener {

	/**
	 * Root view supplied by the activity; every view lookup and visibility change goes through it.
	 */
	private View mFragment;// 详情布局
	private TextView start_address;// 发货地址
	private TextView end_address;// 收货地址
	private TextView name;// 发货人
	private TextView name1;// 收货人
	private TextView start_phone;// 发货人手机；
	private TextView end_phone;// 收货人手机；
	private TextView type;// 商品类型
	private TextView price;// 总价
	private TextView meter;// 距离
	private TextView weiget;// 重量
	private TextView beizhu;// 备注
	private TextView qujiantime;// 取件时间
	private TextView fanshi;// 车型
	private ImageView iv1, iv2;

	private BaseActivity baseActivity;
	private String orderId;
	private String shouAddressName,faAddressName;
	/**
	 * Coordinate strings saved by initData's success handler and parsed to double only when a
	 * navigation row is tapped.
	 */
	private String shouLat,shouLon,faLat,faLon;
	
	/**
	 * The request starts during construction, so the layout stays hidden until the server replies.
	 */
	public OrderDetailFragment(BaseActivity baseActivity,View view,String orderId){
		this.baseActivity=baseActivity;
		this.orderId=orderId;
		mFragment=view;
		initView();
		initData();
	}

	/**
	 * 配送员上门取件，此方法由外部调用，开始顶部导航
	 */
	public void startTopNavi(){
		// Tapping the top row starts navigation with both pickup and delivery coordinates.
		mFragment.findViewById(R.id.top_navi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(baseActivity, NavigationActivity.class);
				intent.putExtra("id", orderId);
				intent.putExtra("lat_s", Double.parseDouble(faLat));
				intent.putExtra("lng_s", Double.parseDouble(faLon));
				intent.putExtra("lat_e", Double.parseDouble(shouLat));
				intent.putExtra("lng_e", Double.parseDouble(shouLon));
				baseActivity.startActivity(intent);
			}
		});
		// Pickup mode also enables the bottom row and its arrows, so both rows become tappable.
		startBottomNavi();
	}
	/**
	 * 配送员送货，此方法由外部调用，开始底部导航
	 * 显示两个箭头，点击底部进行到收货地址的导航
	 */
	public void startBottomNavi(){
		mFragment.findViewById(R.id.right_arrow_top).setVisibility(View.VISIBLE);
		mFragment.findViewById(R.id.right_arrow_bottom).setVisibility(View.VISIBLE);
		// The bottom row passes only the delivery coordinates, with no start point.
		mFragment.findViewById(R.id.bottom_navi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(baseActivity, NavigationActivity.class);
				intent.putExtra("id", orderId);
				intent.putExtra("lat_e", Double.parseDouble(shouLat));
				intent.putExtra("lng_e", Double.parseDouble(shouLon));
				baseActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 表现层的控件显示初始化
	 */
	private void initView() {
		start_address = (TextView) mFragment.findViewById(R.id.start_address);
		end_address = (TextView) mFragment.findViewById(R.id.end_address);
		name = (TextView) mFragment.findViewById(R.id.name);
		name1 = (TextView) mFragment.findViewById(R.id.name1);
		start_phone = (TextView) mFragment.findViewById(R.id.start_phone);
		end_phone = (TextView) mFragment.findViewById(R.id.end_phone);
		type = (TextView) mFragment.findViewById(R.id.type);
		price = (TextView) mFragment.findViewById(R.id.price);
		meter = (TextView) mFragment.findViewById(R.id.meter);
		weiget = (TextView) mFragment.findViewById(R.id.weiget);
		beizhu = (TextView) mFragment.findViewById(R.id.beizhu);
		qujiantime = (TextView) mFragment.findViewById(R.id.qujiantime);
		fanshi = (TextView) mFragment.findViewById(R.id.fanshi);
		// 点击打电话
		mFragment.findViewById(R.id.iv1).setOnClickListener(this);
		mFragment.findViewById(R.id.iv2).setOnClickListener(this);
		// Hidden until a reply with code 0 arrives; on a network error or a non-zero code it stays
		// hidden.
		mFragment.setVisibility(View.INVISIBLE);
	}

	/**
	 * 网络链接，获取json，来解析
	 */
	public void initData() {
		// The progress indicator is dismissed in onFinished, which runs after both success and
		// error.
		baseActivity.mSVProgressHUD.show();
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.10:8080" + "/Api/index/getOrderOneInfo");
		params.putValue("id", orderId);
		x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							// A non-zero code leaves the layout hidden and shows no message.
							if (result.getInt("code") == 0) {
								mFragment.setVisibility(View.VISIBLE);
								JSONObject jsonObject = result.getJSONObject("data");
								
								faAddressName=jsonObject.getString("start_address_name");
								faLat=jsonObject.getString("start_address_lat");
								faLon=jsonObject.getString("start_address_lng");
								shouAddressName=jsonObject.getString("end_address_name");
								shouLat=jsonObject.getString("end_address_lat");
								shouLon=jsonObject.getString("end_address_lng");
								start_address.setText(jsonObject.getString("start_address_name"));
								end_address.setText(jsonObject.getString("end_address_name"));
								name.setText(jsonObject.getString("start_username"));
								name1.setText(jsonObject.getString("end_username"));
								start_phone.setText(jsonObject.getString("start_username_tel"));
								end_phone.setText(jsonObject.getString("end_username_tel"));
								type.setText(jsonObject.getString("goods_name"));
								price.setText("总价:"
										+ jsonObject.getString("payment_amount")
										+ "元");
								meter.setText("距离:" + jsonObject.getString("meter"));
								beizhu.setText(jsonObject.getString("goods_note"));
								// 车型数据
								fanshi.setText(jsonObject.getString("vehicle_name"));
								weiget.setText("重量:"
										+ jsonObject.getString("goods_kg") + "kg");
								// An empty fetch_time means immediate pickup, shown as "立即取件"
								// instead of a time.
								if ("".equals(jsonObject.getString("fetch_time"))) {
									qujiantime.setText("立即取件");
								} else {
									qujiantime.setText(jsonObject.getString("fetch_time"));
								}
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

	@Override
	public void onClick(View v) {
		// Both phone icons share this listener; the number comes from the matching text view as
		// the server filled it.
		switch (v.getId()) {
		case R.id.iv1:
			initDialog(start_phone.getText().toString());
			break;
		case R.id.iv2:
			initDialog(end_phone.getText().toString());
			break;
		}
	}
	/**
	 * 拨打电话确认框
	 * @param phone 电话号码
	 */
	private void initDialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		builder.setTitle("提示");
		builder.setMessage("确定拨打" + phone + "?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to press call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				baseActivity.startActivity(intent);
			}
		});
		// The cancel listener does nothing; the dialog closes on its own when a button is pressed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
