/*
 * Draws a driving route on an AMap 2D map from the device's current position, through an order's
 * pickup point, to its delivery point. Each constructor binds the MapView inside the given view,
 * gets the map, creates a RouteSearch that reports back to this object, and then starts an
 * asynchronous drive-route query built from the order JSON. The result arrives later in
 * onDriveRouteSearched, which draws the first path with the pickup point as a waypoint. center_Lat
 * and center_Lng carry that waypoint from the query to the callback. The owner calls onDestroy
 * when the view goes away, and a result arriving after that is ignored.
 */
package com.example.sjkd.ui.publicui;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMapFragment implements RouteSearch.OnRouteSearchListener {
    /**
     * Pickup coordinates, set in initData and read again in onDriveRouteSearched so the drawn
     * waypoint matches the one that was queried.
     */
    private double center_Lat;
    private double center_Lng;
    private boolean showMe;

    private BaseActivity baseActivity;
    private View mFragment;
    private JSONObject data;

    private MapView mapView;
    private AMap aMap;
    private RouteSearch routeSearch;

    public OrderMapFragment() {
    }

    public OrderMapFragment(BaseActivity baseActivity, Bundle savedInstanceState, View mFragment,
                            JSONObject data, boolean showMe) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.mFragment = mFragment;
        this.showMe = false;
        mapView = (MapView) mFragment.findViewById(R.id.map_view);
        // The MapView lifecycle needs onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(baseActivity);
        // Route results are delivered asynchronously to the callbacks below, not returned from the
        // query call.
        routeSearch.setRouteSearchListener(OrderMapFragment.this);
        try {
            // The start point is the location held by App. If an order key is missing or not
            // numeric, a JSONException is thrown before any query is sent, so only the toast
            // appears and the map stays empty.
            initData(App.getDoubleLat(), App.getDoubleLng());
        } catch (JSONException e) {
            e.printStackTrace();
            baseActivity.toast("数据错误！");
        }
    }

    public OrderMapFragment(BaseActivity baseActivity, Bundle savedInstanceState, View mFragment,
                            JSONObject data) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.mFragment = mFragment;
        this.showMe = true;
        mapView = (MapView) mFragment.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(baseActivity);
        routeSearch.setRouteSearchListener(OrderMapFragment.this);
        try {
            initData(App.getDoubleLat(), App.getDoubleLng());
        } catch (JSONException e) {
            e.printStackTrace();
            baseActivity.toast("数据错误！");
        }
    }

    /**
     * Setting aMap to null is what makes onDriveRouteSearched return early for a search that
     * finishes after destruction.
     */
    public void onDestroy() {
        if (aMap != null) {
            aMap.removecache();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        aMap = null;
        mapView = null;
    }

    // 从当前位置经寄件地址到收件地址规划驾车路线
    private void initData(double start_Lat,double start_Lng) throws JSONException {
        // getDouble throws JSONException for a missing or non-numeric key, so all four values must
        // be present before the query is built.
        center_Lat = data.getDouble("start_address_lat");
        center_Lng = data.getDouble("start_address_lng");
        double end_Lat = data.getDouble("end_address_lat");
        double end_Lng = data.getDouble("end_address_lng");


        // The query runs from start to end with the pickup point as the only pass-through point
        // and uses the default driving strategy. The two nulls mean no avoid areas and no avoid
        // road.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
                new RouteSearch.FromAndTo(
                        new LatLonPoint(start_Lat, start_Lng),
                        new LatLonPoint(end_Lat, end_Lng)),
                RouteSearch.DrivingDefault, new ArrayList<LatLonPoint>() {
            {
                add(new LatLonPoint(center_Lat, center_Lng));
            }
        }, null, null));
    }

    @Override // 公交路径规划结果的回调方法。
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override // 驾车路径规划结果的回调方法。
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (aMap == null) {// 页面已销毁
            return;
        }
        // The map is cleared before the error code is checked, so a failed search leaves an empty
        // map rather than a stale route.
        aMap.clear();
        // 1000 is the AMap services success code. Any other code draws nothing.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Only the first returned path is drawn.
                DrivePath drivePath = result.getPaths().get(0);
                MDDrivingRouteOverlay drivingRouteOverlay = new MDDrivingRouteOverlay(
                        baseActivity,
                        aMap,
                        drivePath,
                        result.getStartPos(),
                        result.getTargetPos(),
                        new ArrayList<LatLonPoint>() {
                            {
                                add(new LatLonPoint(center_Lat, center_Lng));
                            }
                        });
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.addToMap();
                // Called after addToMap so the camera fits the route that has just been drawn.
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override // 步行路径规划结果的回调方法。
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override // 骑行路径规划结果的回调方法。
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
