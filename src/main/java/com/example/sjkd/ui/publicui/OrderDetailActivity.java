/*
 * Shows one order's details and offers a single action button whose label and behaviour come from
 * the order's status and the caller-supplied type. onCreate reads the order JSON and id from the
 * Intent, builds the detail view, then labels the button; click repeats the same status switch to
 * choose an action. Actions either open another screen or post the order id with the user id and
 * ticket to a server path, and close this page when the reply's code is 0. The map button toggles
 * between the detail layout and a lazily created map view. Cancel and evaluation each open a
 * bottom popup held in the shared pop field.
 */
package com.example.sjkd.ui.publicui;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * 订单详情页面：根据订单状态和type显示不同的操作按钮，
 * 并可在订单详情和地图两个视图之间切换。
 */
public class OrderDetailActivity extends BaseActivity {
	private FragmentTransaction fTransaction;
	/*
	 * 该变量是显示地图的fragment
	 */
	private OrderMapFragment orderMapFragment;
	
	/**
	 * Order JSON parsed from the "data" extra; initBtn and click both read "status" from it, so
	 * the label and the action always follow the same value.
	 */
	private JSONObject object;
	/**
	 * type：区分订单视角，决定按钮的显示与操作
	 */
	private int type;
	/**
	 * One button serves every action; initBtn sets its text or hides it, and click decides what it
	 * does.
	 */
	private Button ortherBtn;
	/**
	 * Shared by the cancel and evaluation popups and replaced on each open, so submit handlers
	 * dismiss whichever popup was opened last.
	 */
	public PopupWindow pop;
	private String order_id;
	private EditText desc;
	private EditText pingjia;
	private Button mapBtn;
	/**
	 * True while the detail layout is the visible one; changeFragment flips it on every call after
	 * the first.
	 */
	private boolean detailShow = true;
	/*
	 * 显示订单详细信息的fragment
	 */
	private OrderDetailFragment detailView;
	/**
	 * Kept so the map fragment, which is only built on the first switch to the map, still receives
	 * the bundle passed to onCreate.
	 */
	private Bundle savedInstanceState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState=savedInstanceState;
		setContentView(R.layout.activity_order_detail);
		setTopTitle("订单详情");
		setBack();
		// Order matters: initView fills mapBtn and order_id, which changeFragment needs, and
		// changeFragment's first call creates detailView, which initBtn uses for statuses 3 and 4.
		initView();
		changeFragment();
		// If "status" is missing the exception is only printed and the button keeps its layout
		// label.
		try {
			initBtn();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map fragment exists only if the user switched to the map at least once.
		if (orderMapFragment != null) {
			//退出时调用地图的onDestroy
			orderMapFragment.onDestroy();
		}
	}

	/**
	 * 初始化相应的view标签，读取Intent传入的type、订单id和订单数据
	 */
	private void initView() {
		// Defaults to 0 when absent; every check below compares with 1 or 2, so 0 follows the same
		// branches as any type other than 1, except status 9, which hides the button only for type
		// 2.
		type = getIntent().getIntExtra("type", 0);
		order_id = getIntent().getStringExtra("id");
		try {
			object = new JSONObject(getIntent().getStringExtra("data"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ortherBtn = (Button) getView(R.id.jiedan_ben);
		ortherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					click(v);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mapBtn=(Button) getView(R.id.map_ben);
		mapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first changeFragment call happens in onCreate, so each tap here toggles
				// between map and details.
				changeFragment();
			}
		});
	}

	/**
	 * 根据订单状态status显示接受还是付款等功能。
	 */
	private void initBtn() throws JSONException {
		// Statuses outside 1 to 9, and branches whose type test fails, leave the layout's default
		// label. For example, status 4 with type 1 shows "查看配送员", while status 4 with type 2 shows
		// "货到提醒" and enables navigation to the delivery address.
		switch (object.getInt("status")) {
		case 1:
			ortherBtn.setText("付 款");
			break;
		case 2:
			ortherBtn.setText("取消订单");
			break;
		case 3:
			if (type == 1) {
				ortherBtn.setText("查看配送员");
			} else {
				ortherBtn.setText("确认取件");
				detailView.startTopNavi();
			}
			break;
		case 4:
			if (type == 1) {
				ortherBtn.setText("查看配送员");
			} else {
				ortherBtn.setText("货到提醒");
				detailView.startBottomNavi();
			}
			break;
		case 5:
			if (type == 1) {
				ortherBtn.setText("确认收货");
			} else {
				ortherBtn.setVisibility(View.GONE);
			}
			break;
		case 6:
			if (type == 1) {
				ortherBtn.setText("评 价");
			}
			break;
		case 7:
			if (type == 1) {
				ortherBtn.setText("正在退款中");
			}
			break;
		case 8:
			if (type == 1) {
				ortherBtn.setVisibility(View.GONE);
			}
			break;
		case 9:
			if (type == 2) {
				ortherBtn.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 
	 * @param v
	 * @throws JSONException
	 * 操作按钮的点击，根据订单状态执行对应操作。
	 */
	private void click(View v) throws JSONException {
		// Mirrors initBtn's switch, but statuses 7, 8 and 9 have no action, so a tap on a visible
		// button there does nothing.
		switch (object.getInt("status")) {
		//1.  订单状态，点击进行付款，到支付界面，
		case 1:
			pay();
			break;
		//2.点击进行取消订单，显示相应的功能
		case 2:
			cancle(v);
			break;
		case 3:
			if (type == 1) {
				Intent intent = new Intent(this, CourierActivity.class);
				intent.putExtra("id", order_id);
				startActivity(intent);
			} else {
				initOrder("/Api/user/confirmUserOrderOneInfo");
			}
			break;
		case 4:
			if (type == 1) {
				Intent intent = new Intent(this, CourierActivity.class);
				intent.putExtra("id", order_id);
				startActivity(intent);
			} else {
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
				pingjia(v);
			}
			break;
		}
	}
	/**
	 * 
	 * @param v
	 * 取消订单：距上次更新不足5分钟时只提示剩余时间，否则弹出填写取消原因的框
	 */
	@SuppressWarnings("deprecation")
	private void cancle(View v) {
		try {
			// Seconds since the order's last update, with update_time treated as Unix seconds to
			// match currentTimeMillis()/1000.
			Long time = System.currentTimeMillis() / 1000 - object.getLong("update_time");
			// Cancelling is allowed only 300 seconds after the last update. Remaining whole
			// minutes use integer division: 100 s elapsed leaves 200 s, 200/60 = 3, shown as
			// "3分钟后可取消"; 250 s elapsed leaves 50 s, 50/60 = 0, so the message says 1 minute
			// instead.
			if (time < 5 * 60) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								(5 * 60 - time) / 60 > 0 ? (5 * 60 - time) / 60 + "分钟后可取消" : 1 + "分钟后可取消")
						.setPositiveButton("确定", null).show();
			} else {
				// A new popup and layout are inflated on each tap, so the reason field always
				// starts empty.
				pop = new PopupWindow();
				View view = LayoutInflater.from(this).inflate(
						R.layout.pop_cancel, null);
				desc = (EditText) view.findViewById(R.id.desc);
				view.findViewById(R.id.btn_tijiao).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The popup closes before the request; the typed reason is still
								// read from desc below.
								pop.dismiss();
								MapToRequestParams params = new MapToRequestParams(
										"http://203.0.113.10:8080"
												+ "/Api/user/refund");
								params.putValue("user_id", App.getUser_Id());
								params.putValue("ticket", App.getTicket());
								// A missing "id" is only printed, and the request is still sent
								// without it.
								try {
									params.putValue("id",
											object.getString("id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								params.putValue("cancel_desc", desc.getText()
										.toString());
								x.http().post(params.getRequestParams(),
										new CommonCallback<JSONObject>() {
											@Override
											public void onSuccess(
													JSONObject result) {
												try {
													// Code 0 means the server accepted the refund;
													// finishing returns to the previous screen,
													// otherwise the server's message is shown.
													if (result.getInt("code") == 0) {
														finish();
													} else {
														toast(result
																.getString("message"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
													toast("取消订单失败");
												}
											}

											@Override
											public void onError(Throwable ex,
													boolean isOnCallback) {
												toast("网络异常");
											}

											@Override
											public void onCancelled(
													CancelledException cex) {
											}

											@Override
											public void onFinished() {
											}
										});
							}
						});
				pop.setContentView(view);
				pop.setOutsideTouchable(true);
				// A background drawable lets the outside-touch setting dismiss the popup when the
				// user taps outside it.
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setTouchable(true);
				pop.setWidth(LayoutParams.MATCH_PARENT);
				pop.setHeight(LayoutParams.WRAP_CONTENT);
				pop.setFocusable(true);
				// The input method flags let the keyboard open for the EditText and resize the
				// window so the popup stays above it.
				pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 将订单信息带入提交订单界面，然后再进行提交
	 */
	private void pay() {
		// 跳转给支付界面
		Intent intent = new Intent(this, TiJiaoOrderActivity.class);
		// Every field is read before startActivity, so one missing key aborts the whole jump and
		// the payment screen never opens.
		try {
			intent.putExtra("ji_lat", object.getString("start_address_lat"));
			intent.putExtra("ji_lng", object.getString("start_address_lng"));
			intent.putExtra("shou_lat", object.getString("end_address_lat"));
			intent.putExtra("shou_lng", object.getString("end_address_lng"));
			intent.putExtra("ji_address",
					object.getString("start_address_name"));//发货详细地址
			intent.putExtra("name", object.getString("start_username"));
			intent.putExtra("phone", object.getString("start_username_tel"));
			intent.putExtra("shou_address", object.getString("end_address_name"));
			intent.putExtra("name1", object.getString("end_username"));
			intent.putExtra("phone1", object.getString("end_username_tel"));

			// Extra names differ from JSON keys: "type" here carries goods_name, not this
			// activity's type field.
			intent.putExtra("type", object.getString("goods_name"));
			intent.putExtra("beizhu", object.getString("goods_note"));
			intent.putExtra("vehicleid", object.getString("vehicleid"));
			intent.putExtra("fp_name", object.getString("company_name"));
			intent.putExtra("fp_address", object.getString("company_address"));
			intent.putExtra("plus_amount", object.getString("plus_amount"));

			intent.putExtra("num", object.getString("goods_kg"));//重量
			intent.putExtra("meter", object.getString("goods_kilometers"));//距离
			intent.putExtra("that_time", object.getString("that_time"));
			intent.putExtra("insured", object.getString("insured"));
			intent.putExtra("coupon", object.getString("coupon"));
			
			intent.putExtra("price", object.getString("goods_amount"));
			intent.putExtra("time", object.getString("fetch_time"));
			intent.putExtra("total", object.getString("payment_amount"));

			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订单状态，点击的提交按钮，每个订单状态相同，所以这里封装起来
	 * @param url 接口路径
	 */
	private void initOrder(String url) {
		try {
			// Shared by confirm pickup, arrival reminder and confirm receipt; each posts the same
			// user_id, ticket and id and differs only in path.
			MapToRequestParams params = new MapToRequestParams(
					"http://203.0.113.10:8080" + url);
			params.putValue("user_id", App.getUser_Id());
			params.putValue("ticket", App.getTicket());
			params.putValue("id", object.getString("id"));
			x.http().post(params.getRequestParams(),
					new CommonCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result) {
							try {
								//获取到的message为文字信息，Toast给用户提示
								Toast.makeText(OrderDetailActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
								if (result.getInt("code") == 0) {
									toast("操作完成");
									finish();
								} 
							} catch (JSONException e) {
								e.printStackTrace();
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
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对快递的评价，弹出pop自定义框。
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void pingjia(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_pingjia,
				null);
		pingjia = (EditText) view.findViewById(R.id.pingjia);
		Button btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed-empty text only shows a prompt; no request is sent and the popup stays
				// open.
				if (TextUtils.isEmpty(pingjia.getText().toString().trim())) {
					mSVProgressHUD.showInfoWithStatus("请评价");
				} else {
					MapToRequestParams params = new MapToRequestParams(
							"http://203.0.113.10:8080"
									+ "/Api/user/addUserOrderOneCommentInfo");
					params.putValue("user_id", App.getUser_Id());
					params.putValue("ticket", App.getTicket());
					try {
						params.putValue("id", object.getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.putValue("content", pingjia.getText().toString()
							.trim());
					x.http().post(params.getRequestParams(),
							new CommonCallback<JSONObject>() {
								@Override
								public void onSuccess(JSONObject result) {
									try {
										if (result.getInt("code") == 0) {
											// The popup closes only on success, so after a server
											// error the user can edit the text and submit again.
											pop.dismiss();
											toast("评价完成");
											finish();
										} else {
											toast(result.getString("message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Throwable ex,boolean isOnCallback) {
									toast("网络异常");
								}

								@Override
								public void onCancelled(CancelledException cex) {
								}

								@Override
								public void onFinished() {
								}
							});
				}
			}
		});
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 在地图和订单详情两个视图之间切换。
	 * 第一次调用时创建并显示详情视图，之后每次调用取反；地图视图在首次切换时创建。
	 */
	private void changeFragment() {
		// A new transaction is begun on each call.
		fTransaction = getFragmentManager().beginTransaction();
		//第一次调用，创建显示详情的fragment
		if (detailView == null) {
			detailShow = true;
			detailView=new OrderDetailFragment(this, getView(R.id.order_layout),order_id);
		} else {
			if (detailShow) {
				detailShow = false;
				// The map view is built once, on the first switch to the map; for type 1 the extra
				// false argument is passed.
				if (orderMapFragment == null) {
					if (type == 1) {
						orderMapFragment = new OrderMapFragment(this,savedInstanceState, getView(R.id.map_layout),
								object,false);
					} else {
						orderMapFragment = new OrderMapFragment(this,savedInstanceState, getView(R.id.map_layout),
								object);
					}
				}
				getView(R.id.map_layout).setVisibility(View.VISIBLE);//显示地图，隐藏订单详情
				getView(R.id.order_layout).setVisibility(View.GONE);
			} else {
				detailShow = true;
				getView(R.id.order_layout).setVisibility(View.VISIBLE);
				getView(R.id.map_layout).setVisibility(View.GONE);
			}
		}
		// The label names the view the next tap will show: "查看地图" while details are visible,
		// "查看详情" while the map is visible.
		if (detailShow) {
			mapBtn.setText("查看地图");
		} else {
			mapBtn.setText("查看详情");
		}
	}
}
