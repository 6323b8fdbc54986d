// Stand-in for SVProgressHUD: a small dialog with a spinner and a status text; info/error/success
// show only their text and close by themselves after about a second.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    private final Context context;
    private final Dialog dialog;
    private final ProgressBar spinner;
    private final TextView status;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        status = new TextView(context);
        box.addView(spinner);
        box.addView(status);
        dialog.setContentView(box);
    }

    public void show() {
        open(null, true);
    }

    public void showWithStatus(String text) {
        open(text, true);
    }

    public void showInfoWithStatus(String text) {
        open(text, false);
    }

    public void showErrorWithStatus(String text) {
        open(text, false);
    }

    public void showSuccessWithStatus(String text) {
        open(text, false);
    }

    public void dismiss() {
        handler.removeCallbacks(close);
        if (dialog.isShowing()) dialog.dismiss();
    }

    private void open(String text, boolean busy) {
        handler.removeCallbacks(close);
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        spinner.setVisibility(busy ? View.VISIBLE : View.GONE);
        status.setText(text);
        status.setVisibility(text == null ? View.GONE : View.VISIBLE);
        dialog.setCancelable(!busy);
        dialog.show();
        if (!busy) handler.postDelayed(close, 1000);
    }
}
