// Stand-in for the AMap navigation SDK's AMapNaviLocation (the stand-in engine never reports one).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
