// Stand-in for the AMap 2D map's marker image factory: draws a view into a bitmap.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		view.measure(spec(lp == null ? 0 : lp.width), spec(lp == null ? 0 : lp.height));
		int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	private static int spec(int size) {
		return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
}
