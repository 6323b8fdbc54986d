// Stand-in for the AMap navigation SDK's AMapServiceAreaInfo (the stand-in engine never reports one).
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
