// Stand-in for the AMap reverse geocoding result (the app asks for none; never delivered).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
