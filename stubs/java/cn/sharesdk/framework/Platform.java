// Stand-in for a ShareSDK platform: shares by an ACTION_SEND intent to the platform's app when it is installed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    static final int ACTION_SHARE = 9;

    public static class ShareParams {
        String title = "", text = "", url, titleUrl;

        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setUrl(String url) { this.url = url; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        // 文本分享不带图片，类型总是网页链接
        public void setImageUrl(String imageUrl) { }
        public void setShareType(int type) { }
    }

    private final String name, appPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String appPackage) {
        this.name = name;
        this.appPackage = appPackage;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void share(ShareParams p) {
        Context c = ShareSDK.context;
        Throwable error = null;
        try {
            c.getPackageManager().getPackageInfo(appPackage, 0);
            String link = p.url != null ? p.url : p.titleUrl;
            c.startActivity(new Intent(Intent.ACTION_SEND).setPackage(appPackage).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, p.title)
                    .putExtra(Intent.EXTRA_TEXT, link == null ? p.text : p.text + " " + link)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (PackageManager.NameNotFoundException e) {
            error = new IllegalStateException(name + " is not installed");
        }
        final Throwable err = error;
        // In this stub, success only means the app is installed and the send intent was started,
        // and onCancel is never called. The real ShareSDK reports completion or cancellation after
        // the platform answers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (err == null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                else listener.onError(Platform.this, ACTION_SHARE, err);
            }
        });
    }
}
