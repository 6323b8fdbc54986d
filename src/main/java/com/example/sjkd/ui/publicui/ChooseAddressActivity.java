/*
 * Lets the user pick a delivery address on an AMap map and returns latitude, longitude, address
 * text and area ids to the caller. Moving the map triggers a POI search around its centre, and the
 * results fill a list. Typing in the autocomplete field requests input tips, and picking a tip or
 * a POI moves the camera and records lat/lng. Two one-shot flags stop these programmatic text and
 * camera changes from firing another search. The confirm button checks the region, keyword and
 * lat/lng, then resolves area ids from the chosen POI or the first result, sets result code 1 and
 * finishes.
 */
package com.example.sjkd.ui.publicui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.AMapUtil;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.main.MainMapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ChooseAddressActivity extends BaseActivity implements MainMapLocation.MainLocationListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private MainMapLocation mainMapLocation;
    private TextView address;
    /**
     * Lat and lng are kept as strings; either one empty means no location was picked, and confirm
     * then refuses to return.
     */
    private String addressString = "";
    private String lat = "";
    private String lng = "";
    private AutoCompleteTextView autoTextView;
    private EditText road;
    /**
     * When false, the next afterTextChanged is ignored and the flag resets to true, so setting
     * text in code does not start a tip query.
     */
    private boolean canSerch = true;
    /**
     * When false, the next onCameraChangeFinish is skipped and the flag resets, so moving to a
     * picked POI does not replace the list it came from.
     */
    private boolean canSerchPoi = true;
    private ListView address_copy_list;
    /**
     * Latest POI results, index-aligned with the rows of address_copy_list, so a clicked row
     * position indexes straight into it.
     */
    private List<PoiItem> mPoiItem;
    /**
     * Built once on the first camera stop and reused; onPoiSearched only accepts results whose
     * query equals this instance.
     */
    private PoiSearch.Query query = null;
    private PoiSearch mPoiSrarch;
    private String choose_province_id;
    private String choose_city_id;
    private String choose_areaId;
    private GeocodeSearch geocoderSearch;
    /**
     * The POI picked from the list; it is cleared when a tip is picked, so confirm then falls back
     * to the first POI of the latest search.
     */
    private PoiItem myPoiItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        // initView and initAction only touch ordinary views; the map is looked up after them and
        // must get onCreate before getMap is used.
        initView();
        initAction();
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Called from onCreate on the UI thread, so Activity.runOnUiThread runs setUpMap at once
        // rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpMap();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // mainMapLocation is only created in setUpMap, so this depends on setUpMap having run
        // during onCreate.
        mainMapLocation.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initView() {
        setBack();
        setTopTitle(getIntent().getStringExtra("title"));
        setRightBtn("确定");
        address = (TextView) getView(R.id.address);
        // Pre-fills the region with the app's stored location text; confirm rejects an empty
        // region.
        address.setText(App.getLocationA());
        autoTextView = (AutoCompleteTextView) getView(R.id.add1);
        road = (EditText) getView(R.id.address1);
        address_copy_list = (ListView) getView(R.id.address_copy_list);
        address_copy_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        address_copy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps directly to mPoiItem because the adapter was built from that
                // same list in the same order.
                PoiItem poiItem = mPoiItem.get(position);
                lat = ("" + poiItem.getLatLonPoint().getLatitude());
                lng = ("" + poiItem.getLatLonPoint().getLongitude());
                addressString = poiItem.getSnippet();
                // Both flags drop so that the setText below and the camera move each skip exactly
                // one search.
                canSerchPoi = canSerch = false;
                autoTextView.setText(poiItem.getTitle());
                road.setText(addressString);
                myPoiItem = poiItem;
                // Centring on the POI leaves the list in place, because canSerchPoi was cleared
                // just above.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude())));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);// 强制隐藏键盘
                imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
            }
        });
    }

    private void initAction() {
        autoTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the suppression set by a list click and skips this single change.
                if (!canSerch) {
                    canSerch = true;
                    return;
                }
                // The inherited path value is prefixed to the trimmed text, and it is also passed
                // as the query's second argument.
                String newText = path + s.toString().trim();
                if (!AMapUtil.IsEmptyOrNullString(newText)) {
                    InputtipsQuery inputquery = new InputtipsQuery(newText, path);
                    Inputtips inputTips = new Inputtips(ChooseAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(final List<Tip> tipList, int rCode) {
                            // Any other code only shows an error; the adapter and lat/lng stay as
                            // they were.
                            if (rCode == 1000) {// 正确返回
                                List<String> listString = new ArrayList<String>();
                                final List<LatLonPoint> list_latlog = new ArrayList<LatLonPoint>();
                                final List<Tip> list_tip = new ArrayList<Tip>();
                                // Tips without a point are dropped; the name, point and tip lists
                                // are filled in step, so a dropdown position indexes all three.
                                for (int i = 0; i < tipList.size(); i++) {
                                    if (tipList.get(i).getPoint() != null) {
                                        listString.add(tipList.get(i).getName());
                                        list_latlog.add(tipList.get(i).getPoint());
                                        list_tip.add(tipList.get(i));
                                    }
                                }
                                ArrayAdapter<String> aAdapter = new ArrayAdapter<>(getApplicationContext(),
                                        R.layout.route_inputs, listString);
                                autoTextView.setAdapter(aAdapter);
                                aAdapter.notifyDataSetChanged();
                                // The click listener is replaced on every response, so it always
                                // reads the lists from the latest tip reply.
                                autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        Tip tip = list_tip.get(position);
                                        // Clearing the picked POI makes confirm derive area ids
                                        // from the first POI of the next nearby search.
                                        myPoiItem = null;
                                        addressString = tip.getAddress();
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);// 强制隐藏键盘
                                        imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
                                        // Two specific tip names get fixed coordinates instead of
                                        // the tip's own point; all other tips use the point from
                                        // list_latlog. Because canSerchPoi is still true here, the
                                        // camera move also starts a new POI search.
                                        if (list_tip.get(position).getName().equals("南娄镇")) {
                                            lat = String.valueOf(38.015999);
                                            lng = String.valueOf(113.222421);
                                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(38.015999, 113.222421)));
                                        } else if (list_tip.get(position).getName().equals("上社镇")) {
                                            lat = String.valueOf(38.172236);
                                            lng = String.valueOf(113.203043);
                                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(38.172237396240234, 113.20304107666016)));
                                        } else {
                                            lat = String.valueOf(list_latlog.get(position).getLatitude());
                                            lng = String.valueOf(list_latlog.get(position).getLongitude());
                                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(list_latlog.get(position).getLatitude(), list_latlog.get(position).getLongitude())));
                                        }
                                    }
                                });
                            } else {
                                mSVProgressHUD.showErrorWithStatus("错误");
                            }
                        }
                    });
                    inputTips.requestInputtipsAsyn();
                }
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showChooseCity();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void rightBtnAction() {
        // Hides the keyboard first so any later status message is not covered.
        if (getInputStatus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);// 强制隐藏键盘
            imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
        }
        // Checks run in order: region, then keyword, then a picked location; the first one that
        // fails shows its message and nothing is returned.
        if (TextUtils.isEmpty(address.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("请点击箭头选择地区");
        } else {
            if (autoTextView.getText().toString().length() == 0) {
                mSVProgressHUD.showInfoWithStatus("请输入地址");
                return;
            }
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                mSVProgressHUD.showInfoWithStatus("点击列表选择地址");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            // Keyword and road text are joined with no separator, so "Park" plus "No. 5" becomes
            // "ParkNo. 5".
            intent.putExtra("address", autoTextView.getText().toString() + road.getText().toString());
            // If the last POI search returned nothing, the area ids keep their previous values,
            // which are null until a search has filled them.
            if (mPoiItem != null && mPoiItem.size() > 0) {
                PoiItem poiItem = myPoiItem != null ? myPoiItem : mPoiItem.get(0);
                choose_province_id = getAreaId(this, poiItem.getProvinceName());
                choose_city_id = getAreaId(this, poiItem.getCityName());
                choose_areaId = getAreaId(this, poiItem.getAdName());
            }
            intent.putExtra("province_id", choose_province_id);
            intent.putExtra("city_id", choose_city_id);
            intent.putExtra("area_id", choose_areaId);
            // The caller receives result code 1 together with the lat, lng, address, province_id,
            // city_id and area_id extras.
            setResult(1, intent);
            finish();
        }
    }

    private void setUpMap() {
        // Zooms to four levels below the map's maximum; with a maximum of 19 that is level 15.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
        // Starts at the app's stored coordinates before any location fix arrives.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(App.getDoubleLat(), App.getDoubleLng())));
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        // Registering as the camera listener lets the first camera stop run the initial POI
        // search.
        aMap.setOnCameraChangeListener(this);
        // Location fixes reach onLocationChanged, which re-centres the map.
        mainMapLocation = new MainMapLocation(this);
        mainMapLocation.setMainLocationListener(this);
    }

    private void selectArea(String area, String city) {
        // The geocoder is created lazily and reused for later area choices.
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        // Looks up the area name within the city; onGeocodeSearched centres the map on the first
        // match.
        geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(area, city));
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 moves the camera; failed fixes are ignored silently.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();// 定位类型
                amapLocation.getLatitude();// 纬度
                amapLocation.getLongitude();// 经度
                amapLocation.getAccuracy();// 精度信息
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude())));
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!canSerchPoi) {
            canSerchPoi = true;
            return;
        }
        // Takes the geographic point under the view's centre pixel, which is the spot the user is
        // aiming at.
        LatLng latLng = aMap.getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
        if (query == null) {
            // An empty keyword with this category list searches by category only, inside the bound
            // set below.
            query = new PoiSearch.Query("", "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");// 第一个参数表示查询关键字，第二个参数表示POI搜索类型
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);// 设置查第一页
            mPoiSrarch = new PoiSearch(this, query);
            mPoiSrarch.setOnPoiSearchListener(this);
        }
        // Each search is re-bounded to a circle around the new centre, with a radius of 1000 in
        // the SDK's units, before running asynchronously.
        mPoiSrarch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 1000));
        mPoiSrarch.searchPOIAsyn();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        List<GeocodeAddress> addresses = new ArrayList<>();
        // A failed code, a null result or a null address list all end in the same error message.
        if (rCode != 1000 || geocodeResult == null || geocodeResult.getGeocodeAddressList() == null) {
            mSVProgressHUD.showErrorWithStatus("错误");
            return;
        }
        addresses = geocodeResult.getGeocodeAddressList();
        // An empty result list leaves the camera where it is.
        if (addresses.size() > 0) {
            GeocodeAddress gAddress = addresses.get(0);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(gAddress.getLatLonPoint().getLatitude(), gAddress.getLatLonPoint().getLongitude())));
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // The list is only refreshed from replies to the shared query; other replies are
                // dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();
                    address_copy_list.setAdapter(setAdapter(poiItems));
                    // The adapter and mPoiItem are set from the same list, which keeps row
                    // positions aligned with it.
                    mPoiItem = poiItems;
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void areaChooseOver(String province, String city, String area, String a_id) {
        // When no area is given, the city name stands in for it on screen and in the geocode
        // query.
        if (area == null) {
            area = city;
        }
        address.setText(area);
        selectArea(area, city);
    }

    /**
     * Turns each POI into a row with title and snippet, keeping the same order as the input list
     * so positions stay aligned.
     */
    public SimpleAdapter setAdapter(List<PoiItem> result) {
        List<HashMap<String, String>> data = new ArrayList<>();
        for (PoiItem poiItem : result) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("title", poiItem.getTitle());
            hashMap.put("snippet", poiItem.getSnippet());
            data.add(hashMap);
        }
        return new SimpleAdapter(ChooseAddressActivity.this, data, R.layout.address_poi_item, new String[]{"title", "snippet"}, new int[]{R.id.poi_item_title, R.id.poi_item_snippet});
    }
}
