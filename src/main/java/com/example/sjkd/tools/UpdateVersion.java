/*
 * Checks a server for a newer app version and offers it. getVersionData posts to the given URL.
 * When data.version_code is greater than the installed versionCode, showDialog builds a dialog in
 * code whose update button opens data.url with ACTION_VIEW. Network errors, cancellations and JSON
 * or package-lookup failures all end without a dialog.
 */
package com.example.sjkd.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sjkd.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 检查新版本：服务器版本号大于本机versionCode时提示下载
 */
public class UpdateVersion {
	private Context context;
	/**
	 * Width in pixels, applied to the dialog window after it is shown.
	 */
	private int dialogWidth;

	public UpdateVersion(Context context, int dialogWidth) {
		this.context = context;
		this.dialogWidth = dialogWidth;
	}

	public void getVersionData(String url) {
		x.http().post(new MapToRequestParams(url).getRequestParams(), new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject data = result.getJSONObject("data");
					// Example: server 12 against installed 11 shows the dialog; equal codes show
					// nothing.
					int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (data.getInt("version_code") > code)
						showDialog(data.getString("version_name"), data.getString("content"), data.getString("url"));
				} catch (JSONException | PackageManager.NameNotFoundException e) {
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
			}
		});
	}

	private void showDialog(String name, String content, final String url) {
		final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		// 16 dp converted to pixels; at density 2.0 this gives 32 px of padding, and the notes get
		// half of it (16 px) above them.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setText("发现新版本 V" + name);
		title.setTextSize(18);
		TextView notes = new TextView(context);
		notes.setText(content);
		notes.setPadding(0, pad / 2, 0, pad);
		Button update = new Button(context);
		update.setText("立即更新");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes first, then the URL is handed to whatever app handles
				// ACTION_VIEW for it.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		Button later = new Button(context);
		later.setText("以后再说");
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(title);
		layout.addView(notes);
		layout.addView(update);
		layout.addView(later);
		dialog.setContentView(layout);
		dialog.show();
		// Only the width is overridden; the other window attributes stay as they were after show.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dialogWidth;
		dialog.getWindow().setAttributes(params);
	}
}
