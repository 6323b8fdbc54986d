/*
 * Binds the side drawer panel passed in as conentView. It has a profile header filled from
 * App.User_data, a menu list whose rows open other activities, and a bottom share sheet. The
 * constructor finds the views first and only then fills the header, and setData can be called
 * again later to refresh it. Menu rows come from MySimpleAdapter; the item click listener maps
 * each row position back to the full seven-entry numbering before choosing an action. The share
 * sheet's three buttons go to this object's onClick, which builds share parameters and sends them
 * through ShareSDK.
 */
package com.example.sjkd.ui.leftview;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.xutils.x;

/**
 * Serves as the click listener for the share sheet's qq, qzoom and weixin buttons; the other
 * clicks are handled by anonymous listeners.
 */
public class LeftView implements View.OnClickListener {
    public TextView tv_dengji;
    public TextView xinyudian;
    private BaseActivity context;
    private View view;
    private ProgressBar bar;
    private ListView mListView;
    public TextView name;
    private ImageView  img;
    /**
     * Base of the page link shared to the qq and weixin targets; the qzoom target uses its own
     * fixed link instead.
     */
    private String  shareUrl ="https://delivery.example/";
    public LeftView(BaseActivity activity, View conentView) {
        this.context=activity;
        this.view=conentView;
        initView();
        // A JSONException from a missing User_data key is only printed, so header fields set
        // before the failing key keep their new values and the rest stay as inflated.
        try {
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        name = (TextView) view.findViewById(R.id.name);
        img = (ImageView) view.findViewById(R.id.img);
        bar= (ProgressBar) view.findViewById(R.id.bar);
        tv_dengji= (TextView) view.findViewById(R.id.tv_dengji);
        xinyudian= (TextView) view.findViewById(R.id.xinyudian);
        // The header's top_btn opens the personal info screen.
        view.findViewById(R.id.top_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(PersonalInfoActivity.class);
            }
        });

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(new MySimpleAdapter());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For plain users the adapter drops the fourth row (我接的订单), so every row after
                // index 2 sits one place earlier; adding one restores the original numbering.
                // Example: a user taps row 3, 系统消息, which becomes case 4 and opens
                // SystemMsgActivity.
                if (App.User_type == App.User_Type_User && position > 2) {
                    position = position + 1;
                }

                switch (position) {
                    case 0:
                        context.startActivity(RenZhengActivity.class);
                        break;
                    case 1:
                        context.startActivity(MyAccountActivity.class);
                        break;
                    case 2:
                        context.startActivity(MyOrderActivity.class);
                        break;
                    case 3:
                        context.startActivity(MyQiangOrderActivity.class);
                        break;
                    case 4:
                        context.startActivity(SystemMsgActivity.class);
                        break;
                    case 5:
                        initShare();
                        break;
                    case 6:
                        context.startActivity(AboutActivity.class);
                        break;
                }
            }
        });
    }

    /**
     * Menu adapter built from parallel title and icon lists, where index i of each describes row
     * i, so both lists must always change together.
     */
    private class MySimpleAdapter extends BaseAdapter {

        private View tag;

        private List<String> title = new ArrayList<String>() {
            {
                add("申请配送员");
                add("个人账户");
                add("我发的订单");
                add("我接的订单");
                add("系统消息");
                add("分享");
                add("关于我们");
            }
        };

        private ArrayList<Integer> ico = new ArrayList<Integer>() {
            {
                add(R.drawable.shenfen);
                add(R.drawable.my_count);
                add(R.drawable.my_order);
                add(R.drawable.my_order);
                add(R.drawable.my_mess);
                add(R.drawable.my_fenxiang);
                add(R.drawable.my_about);
            }
        };

        @Override
        public int getCount() {
            // For plain users the first call removes the fourth entry from both lists. The size
            // check turns later calls into no-ops, so only one entry is ever removed. Once it is
            // gone, the click listener's offset is what reaches the right case.
            if (App.User_type == App.User_Type_User && title.size() == 7) {
                title.remove(3);
                ico.remove(3);
            }
            return title.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Inflates only when no recycled row is passed in; icon and title are set on every
            // call because a recycled row still shows its old content.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.list_item_type_one, null);
            }
            ((ImageView) contentView.findViewById(R.id.top_ico)).setImageResource(ico.get(position));
            ((TextView) contentView.findViewById(R.id.title_text)).setText(title.get(position));

            // The has_msg marker is hidden on every row.
            tag = contentView.findViewById(R.id.has_msg);
            tag.setVisibility(View.GONE);
            return contentView;
        }
    }

    public  void  setData() throws JSONException{
        // Skips all header updates when img is null, for example when the content view has no img
        // widget.
        if(img != null){
            App.dataChange = false;
            // The avatar loads only for a non-empty headimg, which is a path appended to the
            // server host.
            if(!TextUtils.isEmpty(App.User_data.getString("headimg"))){
                x.image().bind(img,"http://203.0.113.10:8080"+App.User_data.getString("headimg"));
            }
            // grade_num is parsed as an int to set the progress bar, and grade is shown with an LV
            // prefix, e.g. grade "3" displays LV3.
            bar.setProgress(Integer.valueOf(App.User_data.getString("grade_num")));
            tv_dengji.setText("LV"+App.User_data.getString("grade"));
            // identity_status "2" labels the name as courier (快递员); any other value appends
            // App.roleName in brackets, e.g. nickname(role).
            if("2".equals(App.User_data.getString("identity_status")))
                name.setText(App.User_data.getString("nickname")+"(快递员)");
            else
                name.setText(App.User_data.getString("nickname")+"("+App.roleName+")");
            xinyudian.setText("信誉点:"+App.User_data.getString("honor_point")+"点");
        }
    }

    private void initShare(){
        // Builds a bottom action sheet; each tap on the share row creates and shows a new dialog.
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.pop_share, null);

        // A minimum width far beyond any screen width makes the sheet stretch across the whole
        // dialog.
        layout.setMinimumWidth(10000);

        LinearLayout qq = (LinearLayout) layout.findViewById(R.id.qq);
        LinearLayout qzoom = (LinearLayout) layout.findViewById(R.id.qzoom);
        LinearLayout weixin = (LinearLayout) layout.findViewById(R.id.weixin);
        TextView cancel= (TextView) layout.findViewById(R.id.cancel);

        // The three platform buttons route to this class's onClick, which switches on their ids.
        qq.setOnClickListener(this);
        qzoom.setOnClickListener(this);
        weixin.setOnClickListener(this);

        // Cancel only dismisses; touching outside the sheet also cancels, as set below.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        //控制dialog位置
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // Window attributes are applied before the content is set and the dialog shown, so the
        // sheet opens anchored at the bottom edge.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();

    }

    @Override
    public void onClick(View v) {
        // One QQ.ShareParams object is used for every target, and the clicked id decides which
        // fields are set and which ShareSDK platform receives it. A click from any other id does
        // nothing.
        QQ.ShareParams shareParams =new QQ.ShareParams();
        switch (v.getId()){
            // The QQ share has a title linking to the share page under shareUrl, plus text and the
            // logo image.
            case R.id.qq:
                shareParams.setTitle("示例快运");
                shareParams.setTitleUrl(shareUrl+"/Api/index/share");
                shareParams.setText("示例快运，国内最快速的专人直送服务平台。用户可顺路赚钱......");
                shareParams.setImageUrl("http://203.0.113.10:8080/Public/Api/images/logo.png");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // All three callbacks are empty, so success, failure and cancel show nothing to
                // the user.
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                qq.share(shareParams);
                break;
            // The qzoom button sends a webpage share to WechatMoments, using its own fixed article
            // link rather than shareUrl.
            case R.id.qzoom:
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("示例快运");
                shareParams.setUrl("http://mp.weixin.qq.com/s?__biz=EXAMPLE&mid=1&idx=1&sn=example#rd");
                shareParams.setText("示例快运，国内最快速的专人直送服务平台。用户可顺路赚钱......");
                shareParams.setImageUrl("http://203.0.113.10:8080/Public/Api/images/logo.png");
                Platform qzoom = ShareSDK.getPlatform(WechatMoments.NAME);
                qzoom.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                qzoom.share(shareParams);
                break;
            // Sends a webpage share to Wechat friends, using the same share page as the QQ target.
            case R.id.weixin:
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("示例快运");
                shareParams.setUrl(shareUrl+"/Api/index/share");
                shareParams.setText("示例快运，国内最快速的专人直送服务平台。用户可顺路赚钱......");
                shareParams.setImageUrl("http://203.0.113.10:8080/Public/Api/images/logo.png");
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Only this target logs errors, written as the error code followed by the
                        // throwable's message.
                        Log.i("info",i+throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                weixin.share(shareParams);
                break;
        }

    }
}
