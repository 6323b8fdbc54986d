/*
 * Looks up the shared top bar's left button, back button, right button and title, either inside a
 * given view or in an activity's content view. The results are kept in public fields for callers
 * to configure.
 */
package com.example.sjkd.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.R;

/**
 * 操作bar
 *
 */
public class TopMenue {
	public TextView leftBtn;//左按钮
	public ImageView backBtn;//返回按钮
	public TextView rightBtn;//右按钮
	public TextView topTitle;//标题
	public TopMenue(View v){
		// findViewById returns null for an id absent from the searched hierarchy, so a field stays
		// null when that element is missing, and a view of another type fails the cast.
		leftBtn=(TextView) v.findViewById(R.id.top_menu_left);
		backBtn=(ImageView) v.findViewById(R.id.top_back_btn);
		rightBtn=(TextView) v.findViewById(R.id.top_menu_right);
		topTitle=(TextView) v.findViewById(R.id.top_menu_title);
	}
	public TopMenue(Activity activity){
		leftBtn=(TextView) activity.findViewById(R.id.top_menu_left);
		backBtn=(ImageView) activity.findViewById(R.id.top_back_btn);
		rightBtn=(TextView) activity.findViewById(R.id.top_menu_right);
		topTitle=(TextView) activity.findViewById(R.id.top_menu_title);
	}
}
