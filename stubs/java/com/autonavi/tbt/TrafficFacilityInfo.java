// Stand-in for the AMap navigation engine's TrafficFacilityInfo (the stand-in engine never reports one).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
