/*
 * Runs the identity-verification screen, starting with a profile fetch whose callback posts the
 * stored status to handler, which binds the views. A status of 2 fills every field from the
 * profile and locks most of them, and a status of 1 covers the form with an overlay. The
 * vehicle-type list is fetched at the same time and feeds the car-type picker. Area and car-type
 * choices arrive through areaChooseOver and carTypeChooseOver and are kept in the area-id fields
 * and chexingNum. Submitting sends either the full verification request or, once approved, an
 * update carrying the car type and the third photo.
 */
package com.example.sjkd.ui.leftview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * 身份认证
 */
public class RenZhengActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * 姓名
	 */
	private EditText name;
	/**
	 * 手机号码
	 */
	private EditText phone;
	/**
	 * 身份证
	 */
	private TextView shenfenzheng;
	/**
	 * 身份证号码
	 */
	private EditText shenfenzhengnum;
	/**
	 * 座位所在地区
	 */
	private TextView addressView;
	/**
	 * 提交
	 */
	private Button btn_tijiao;
	/**
	 * 车型
	 */
	private TextView chexing;
	/**
	 * 上传图片
	 */
	private ImageView iv1, iv2, iv3;
	/**
	 * 车型
	 */
	private JSONArray peisong_s;

	/**
	 * Local file paths that the image picker returns for iv1, iv2 and iv3; initTijiao needs all
	 * three to be non-empty, while changeMessage reads only picUrl3.
	 */
	private String picUrl1, picUrl2, picUrl3;

	/**
	 * Sent as cityid, countryid and circleid: the first two are looked up by name through
	 * getAreaId, and the third is the a_id handed to areaChooseOver.
	 */
	private String areaId1, areaId2, areaId3;
	/**
	 * 车型
	 */
	private String chexingNum;

	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_zheng);
		setBack();
		setTopTitle("身份认证");
		
		// Mode 0 profile fetch; its callback hands identity_status to handler, and no view field
		// is assigned until that response arrives.
		getUserData(0);
		// Runs concurrently with the profile fetch, so its callback reads the car-type view
		// through getView rather than the chexing field, which may still be unbound; if
		// identity_status is already 2, the default type is skipped.
		initPeisongPop();
	}

	private PopupWindow pop;
	// 状态 0.尚未认证1.等待认证2.审核通过3失败
	private int identity_status;

	/**
	 * Binds the form views and their listeners; it reads the mobile number from App.User_data, so
	 * a missing key throws before the remaining views are bound, and handler only logs that
	 * exception.
	 */
	private void initView() throws JSONException {
		iv1 = (ImageView) getView(R.id.iv1);
		name = (EditText) getView(R.id.name);
		phone = (EditText) getView(R.id.phone);
		phone.setText(App.User_data.getString("mobile"));
		shenfenzheng = (TextView) getView(R.id.shenfenzheng);
		shenfenzhengnum = (EditText) getView(R.id.shenfenzhengnum);
		addressView = (TextView) getView(R.id.shenfen_address);
		addressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(shenfenzheng.getWindowToken(), 0);

				try {
					showChooseCity();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		iv1.setOnClickListener(this);
		iv2 = (ImageView) getView(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) getView(R.id.iv3);
		iv3.setOnClickListener(this);
		btn_tijiao = (Button) getView(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(this);
		chexing = (TextView) getView(R.id.chexing);
		chexing.setOnClickListener(this);
		
		ll = (LinearLayout) getView(R.id.ll);
	}

	/**
	 * Acts only when identity_status is 2: it locks the name, phone, ID number, the first two
	 * image views and the area view, then fills every field and all three images from the stored
	 * profile; for any other status the form is left as it is.
	 */
	private void initData() throws JSONException {
		if (identity_status==2) {
			name.setFocusable(false);
			phone.setFocusable(false);
			shenfenzhengnum.setFocusable(false);
			
			iv1.setFocusable(false);
			iv1.setClickable(false);
			iv2.setClickable(false);
			iv2.setFocusable(false);
			
			addressView.setClickable(false);
			
			addressView.setText(App.User_data.getString("province_name") + " "
					+ App.User_data.getString("city_name") + " "
					+ App.User_data.getString("area_name"));
			
			
			name.setText(App.User_data.getString("identity_username"));
			phone.setText(App.User_data.getString("identity_mobile"));
			shenfenzhengnum.setText(App.User_data.getString("identity_certificates_card"));
			chexing.setText(App.User_data.getString("identity_vehicle_name"));
			chexingNum = null;// 未选车型时不改车型
			
			// The profile holds image paths without a host, so the server prefix is prepended
			// before xUtils loads each picture.
			x.image().bind(
					iv1,
					"http://203.0.113.1:8080"
							+ App.User_data
							.getString("identity_certificates_picone"));
			
			x.image().bind(
					iv2,
					"http://203.0.113.1:8080"
							+ App.User_data
							.getString("identity_certificates_pictwo"));
			
			x.image().bind(
					iv3,
					"http://203.0.113.1:8080"
							+ App.User_data
							.getString("identity_certificates_picthree"));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:// 上传照片
			// callBack is one shared field, so the image view tapped last decides which picUrl
			// field receives the picker's success path.
			callBack = new Callback() {
				@Override
				public void success(String path) {
					picUrl1 = path;
				}

				@Override
				public void address(String path1, String path2, String path3) {

				}

				@Override
				public void id(String id1, String id2, String id3) {

				}
			};
			comfireImgSelection(RenZhengActivity.this, iv1,
					R.layout.camera_type_one);
			break;
		case R.id.iv2:// 上传照片
			callBack = new Callback() {
				@Override
				public void success(String path) {
					picUrl2 = path;
				}

				@Override
				public void address(String path1, String path2, String path3) {

				}

				@Override
				public void id(String id1, String id2, String id3) {

				}
			};
			comfireImgSelection(RenZhengActivity.this, iv2,
					R.layout.camera_type_two);
			break;
		case R.id.iv3:// 上传照片
			callBack = new Callback() {
				@Override
				public void success(String path) {
					picUrl3 = path;
				}

				@Override
				public void address(String path1, String path2, String path3) {

				}

				@Override
				public void id(String id1, String id2, String id3) {
				}
			};
			comfireImgSelection(RenZhengActivity.this, iv3,
					R.layout.camera_type_three);
			break;
		case R.id.chexing:// 车型
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
			showChooseCarType(peisong_s);
			break;
		case R.id.btn_tijiao:
			// 状态 0.尚未认证1.等待认证2.审核通过3失败
			if (identity_status==2) {
				changeMessage();
			}else{
				initTijiao();
			}
			break;
		default:
			break;
		}
	}

	private void initTijiao() {

		 // Fields are checked in the order shown and only the first empty one is reported; the
		 // multipart request is posted only when all text fields and all three photo paths are
		 // set.
		 if (TextUtils.isEmpty(name.getText().toString())) {
		 mSVProgressHUD.showInfoWithStatus("请输入真实姓名");
		 } else if (TextUtils.isEmpty(shenfenzhengnum.getText().toString())) {
		 mSVProgressHUD.showInfoWithStatus("请输入证件号码");
		 } else if (TextUtils.isEmpty(addressView.getText().toString())) {
		 mSVProgressHUD.showInfoWithStatus("请选择地区");
		 } else if (TextUtils.isEmpty(phone.getText().toString())) {
		 mSVProgressHUD.showInfoWithStatus("请输入手机号码");
		 } else if (TextUtils.isEmpty(chexing.getText().toString())) {
		 mSVProgressHUD.showInfoWithStatus("请输入车型");
		 } else if (TextUtils.isEmpty(picUrl1) || TextUtils.isEmpty(picUrl2)
		 || TextUtils.isEmpty(picUrl3)) {
		 mSVProgressHUD.showInfoWithStatus("请选择照片");
		 } else {
		mSVProgressHUD.showWithStatus("加载中...");
		//添加用户身份的信息
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/user/addUserLdentityInfo");
		params.putValue("user_id", App.getUser_Id());
		params.putValue("ticket", App.getTicket());
		params.putValue("identity_username", name.getText().toString());//真实姓名
		params.putValue("identity_certificates_name", shenfenzheng.getText().toString());//证件类型
		params.putValue("identity_certificates_card", shenfenzhengnum.getText().toString());//证件号码
		params.putValue("identity_mobile",phone.getText().toString());//手机号
		// These hold the ids from the most recent area choice, since only areaChooseOver assigns
		// them.
		params.putValue("cityid", areaId1);//市id
		params.putValue("countryid", areaId2);//县id
		params.putValue("circleid", areaId3);//镇id
		// Holds the first list entry's id from initPeisongPop unless the user picked another type.
		params.putValue("identity_vehicle_id", chexingNum);//车型
		params.putFile("ldentity[0]", new File(picUrl1));//上传照片
		params.putFile("ldentity[1]", new File(picUrl2));//上传照片
		params.putFile("ldentity[2]", new File(picUrl3));//上传照片
		x.http().post(params.getRequestParams(),
				new CommonCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							// Code 0 means accepted; any other code shows the server's message,
							// and a response lacking code or message ends in the catch with a
							// network-error toast.
							if (result.getInt("code") == 0) {
								toast("提交成功");
								// Mode 1 refreshes App.User_data and then closes the screen after
								// a delay.
								getUserData(1);
							}
							 else {
									toast(result.getString("message"));
								}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("网络异常请稍后再试");
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						toast("网络异常请稍后再试");
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// onFinished runs after success, error or cancellation, so the progress
						// HUD is dismissed in every case.
						mSVProgressHUD.dismiss();
					}
				});
		 }
	}
	
	/**
	 * 修改认证信息（车型、人车合影）
	 */
	private void changeMessage() {
		// A new third photo is needed in every branch: a changed car type without one is refused,
		// and with neither changed there is nothing to send.
		if (!TextUtils.isEmpty(chexingNum)&&picUrl3==null) {
			mSVProgressHUD.showErrorWithStatus("如果更改车型，请修改人车合影");
		}else if(picUrl3==null){
			mSVProgressHUD.showErrorWithStatus("没有可更改的数据");
		}else{
			mSVProgressHUD.showWithStatus("加载中...");
			// 修改提交身份认证
			 MapToRequestParams params = new MapToRequestParams(
			 "http://203.0.113.1:8080/Api/user/updete_attestation");
			 params.putValue("user_id", App.getUser_Id());
			 params.putValue("ticket", App.getTicket());
			// chexingNum is cleared by initData for approved users, so the vehicle id is included
			// only when a type was picked afterwards.
			if (!TextUtils.isEmpty(chexingNum)) {
				params.putValue("identity_vehicle_id", chexingNum);
			}
			// The one new photo is attached under all three ldentity keys.
			params.putFile("ldentity[0]", new File(picUrl3));
			params.putFile("ldentity[1]", new File(picUrl3));
			params.putFile("ldentity[2]", new File(picUrl3));
			x.http().post(params.getRequestParams(),
					new CommonCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result) {
							Log.v("TAG", "updete_attestation:" + result.toString());
							try {
								if (result.getInt("code") == 0) {
									toast("提交成功");
									getUserData(1);
								} else {
									toast("网络异常请稍后再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast("网络异常请稍后再试");
							}
						}
		
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							toast("网络异常请稍后再试");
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

	}

	@Override
	public void areaChooseOver(String province, String city, String area,
			String a_id) {
		// With no district the city name fills the third slot, so province P, city C and area null
		// display as "P C C".
		String s = area == null ? city : area;
		addressView.setText(province + " " + city + " " + s);
		// Province and city ids are resolved from their names, while the innermost id comes
		// straight from the picker.
		areaId1 = getAreaId(this, province);
		areaId2 = getAreaId(this, city);
		areaId3 = a_id;
	}

	@Override
	public void carTypeChooseOver(int options) {
		try {
			// options indexes peisong_s; an index outside the array raises JSONException, which is
			// only logged and leaves the previous selection in place.
			JSONObject jsonObject = peisong_s.getJSONObject(options);
			chexing.setText(jsonObject.getString("vehicle_name"));
			chexingNum = jsonObject.getString("vehicleid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserData(final int i) {
		// Mode i picks the follow-up: 0 gives the identity status to handler to build the screen,
		// 1 closes the activity three seconds after the refresh, and any other value only stores
		// the profile.
		mSVProgressHUD.showWithStatus("加载中...");
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/api/user/getUserinfo");
		params.putValue("user_id", App.getUser_Id());
		params.putValue("ticket", App.getTicket());
		x.http().post(params.getRequestParams(),
				new CommonCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						mSVProgressHUD.dismiss();
						try {
							if (result.getInt("code") == 0) {
								JSONObject data = result.getJSONObject("data");
								// Stored globally first because initView and initData read
								// App.User_data, not this response.
								App.User_data = data;
								
								if (i==0) {
									// The status travels in arg1 so that identity_status and the
									// views are updated on the thread that owns handler.
									Message msg = Message.obtain();
									msg.arg1 = data.getInt("identity_status");
									handler.sendMessage(msg);
									return;
								}else if (i==1) {
									// A background thread waits 3000 ms before calling finish,
									// which leaves the success toast on screen in the meantime.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												Thread.sleep(3000);
												finish();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
									return;
								}
								
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onCancelled(CancelledException cex) {
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Receives the status from the mode 0 fetch; initView runs first because initData and the
	 * overlay steps need bound views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			identity_status = msg.arg1;
			try {
				initView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// layer_layout starts hidden; setting an empty click listener makes it clickable, so
			// when shown it takes the taps instead of the form beneath.
			getView(R.id.layer_layout).setVisibility(View.GONE);
			getView(R.id.layer_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			// 状态 0.尚未认证1.等待认证2.审核通过3失败
			if (msg.arg1 == 1) {
				mSVProgressHUD.showSuccessWithStatus("您提交的身份信息正在认证");
				try {
					// For status 1 this changes nothing, because initData acts only when
					// identity_status is 2; the visible overlay is what stops editing.
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				getView(R.id.layer_layout).setVisibility(View.VISIBLE);
			} else if (msg.arg1 == 2) {
				mSVProgressHUD.showSuccessWithStatus("您已通过了认证");
				try {
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == 3) {
				// Statuses 3 and 0 leave the form editable, with only the phone number prefilled.
				mSVProgressHUD.showErrorWithStatus("认证失败");
			}

		};
	};
	private String url = "";

	/**
	 * 初始化配送车型的弹窗window
	 */
	private void initPeisongPop() {
		// The vehicle list is requested only while peisong_s is still null.
		if (peisong_s == null) {
			mSVProgressHUD.showWithStatus("加载中...");
			// 请求车型列表
			MapToRequestParams params = new MapToRequestParams(
					"http://203.0.113.1:8080/Api/index/getVehicleListInfo");
			x.http().post(params.getRequestParams(),
					new CommonCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result) {
							try {
								if (result.getInt("code") == 0) {
									peisong_s = result.getJSONArray("data");
									// The picker is shown as soon as the list arrives, as well as
									// later from the chexing tap.
									showChooseCarType(peisong_s);
									if (identity_status == 2) return;// 已认证的保留自己的车型
									((TextView) getView(R.id.chexing)).setText(peisong_s.getJSONObject(0)
											.getString("vehicle_name"));
									// Users who are not approved get the first entry as the
									// default type, so chexingNum is set even if they never open
									// the picker.
									chexingNum = peisong_s.getJSONObject(0)
											.getString("vehicleid");
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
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

	}

}
