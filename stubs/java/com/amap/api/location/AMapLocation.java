// Stand-in for the AMap location SDK's result: a device fix with the address of the nearest place of the places file.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
	int errorCode;
	String errorInfo = "success", province = "", city = "", district = "", road = "", address = "";

	public AMapLocation(Location fix) {
		super(fix);
	}

	public AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() { return errorCode; }

	public String getErrorInfo() { return errorInfo; }

	// 1 GPS, 5 network (as the SDK numbers them)
	public int getLocationType() { return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5; }

	public String getProvince() { return province; }

	public String getCity() { return city; }

	public String getDistrict() { return district; }

	public String getRoad() { return road; }

	public String getAddress() { return address; }
}
