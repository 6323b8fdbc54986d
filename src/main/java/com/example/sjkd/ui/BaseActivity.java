/*
 * Base class for the app's screens. On create it registers with AppManager, builds the progress
 * HUD and records the screen width and last city. Its setContentView builds the top bar that the
 * back, title and button helpers rely on. Region, vehicle-type and time pickers are built lazily
 * and report through empty hooks (areaChooseOver, carTypeChooseOver, timeChooseOver) that
 * subclasses override. Image selection uses the camera or gallery, puts the picture in an app
 * file, shows a downscaled bitmap in the chosen ImageView and passes the file path to
 * callBack.success.
 */
package com.example.sjkd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.example.sjkd.App;
import com.example.sjkd.tools.TopMenue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 所有界面的基类：顶部栏、提示框、地区/车型/时间选择、选图
 */
public class BaseActivity extends Activity {
    /**
     * Request codes for the two image sources; onActivityResult ignores any other code.
     */
    private static final int REQ_CAMERA = 7101, REQ_ALBUM = 7102;
    /**
     * Parsed area.json, shared by all instances once the first read succeeds.
     */
    private static JSONArray areaData;
    /**
     * Suffix counter, so two files created in the same millisecond still get different names.
     */
    private static int imgCount;

    public SVProgressHUD mSVProgressHUD;
    public TopMenue topMenue;
    public int scWidth;
    /**
     * Set by a subclass before it picks an image; when it is null the path is not reported.
     */
    public Callback callBack;
    public String path;// 最近选择的城市（输入提示用）

    private OptionsPickerView cityPicker, carPicker;
    private JSONArray carData;
    private TimePickerView timePicker;
    private TimePickerView.Type timeType;
    /**
     * ImageView from the most recent comfireImgSelection call; results arriving with no target are
     * ignored.
     */
    private ImageView imgTarget;
    /**
     * File the camera writes to, or the gallery picture is copied into; read back in
     * onActivityResult.
     */
    private File imgFile;

    /** 选图结果回调；继承 xUtils 的 Callback，子类里的 Callback.CommonCallback 仍然指向 xUtils */
    public interface Callback extends org.xutils.common.Callback {
        void success(String path);

        void address(String one, String two, String three);

        void id(String one, String two, String three);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils is initialised on each screen creation, so x.http() is ready in every subclass.
        x.Ext.init(getApplication());
        AppManager.getAppManager().addActivity(this);
        mSVProgressHUD = new SVProgressHUD(this);
        scWidth = getResources().getDisplayMetrics().widthPixels;
        // Seeds path with App's stored location city, so address hints work before the user picks
        // a region.
        path = App.getLocationC();
    }

    @Override
    protected void onDestroy() {
        mSVProgressHUD.dismiss();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Built only after the layout exists. The top-bar helpers below use topMenue, so they need
        // this overload to have run; otherwise topMenue is null.
        topMenue = new TopMenue(this);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void setBack() {
        topMenue.backBtn.setVisibility(View.VISIBLE);
        topMenue.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTopTitle(String title) {
        topMenue.topTitle.setText(title);
    }

    public void setLeftBtn(String text) {
        topMenue.leftBtn.setVisibility(View.VISIBLE);
        topMenue.leftBtn.setText(text);
        topMenue.leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftBtnAction();
            }
        });
    }

    public void setRightBtn(String text) {
        topMenue.rightBtn.setVisibility(View.VISIBLE);
        topMenue.rightBtn.setText(text);
        topMenue.rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnAction();
            }
        });
    }

    /** 软键盘是否打开 */
    public boolean getInputStatus() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive();
    }

    /**
     * Click hook for the left top-bar button wired by setLeftBtn; empty unless overridden.
     */
    public void leftBtnAction() {
    }

    /**
     * Click hook for the right top-bar button wired by setRightBtn; empty unless overridden.
     */
    public void rightBtnAction() {
    }

    /** 地区数据 assets/area.json：[{id,name,city:[{id,name,area:[{id,name}]}]}] */
    private static JSONArray areaData(Context context) throws JSONException {
        // Read once. An IOException is rethrown as JSONException so callers handle one exception
        // type, and the cache stays null so the next call tries again.
        if (areaData == null) {
            try (InputStream in = context.getAssets().open("area.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                areaData = new JSONArray(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new JSONException(e.toString());
            }
        }
        return areaData;
    }

    /** 省、市或区的 id，没有时为 "" */
    public static String getAreaId(Context context, String name) {
        try {
            JSONArray ps = areaData(context);
            // Searches in file order: each province, then its cities, then each city's areas. The
            // first exact name match wins, so a name that occurs twice returns the earlier entry.
            // A JSON error is logged and "" is returned.
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                if (p.optString("name").equals(name)) return p.optString("id");
                JSONArray cs = p.optJSONArray("city");
                for (int j = 0; cs != null && j < cs.length(); j++) {
                    JSONObject c = cs.getJSONObject(j);
                    if (c.optString("name").equals(name)) return c.optString("id");
                    JSONArray as = c.optJSONArray("area");
                    for (int k = 0; as != null && k < as.length(); k++) {
                        if (as.getJSONObject(k).optString("name").equals(name)) return as.getJSONObject(k).optString("id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Collects one string field from each object. A null array gives an empty list, and an absent
     * key gives "".
     */
    private static List<String> names(JSONArray array, String key) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i).optString(key));
        return list;
    }

    public void showChooseCity() throws JSONException {
        // The picker is built once per activity and reused on later calls, so it keeps its last
        // selection.
        final JSONArray ps = areaData(this);
        if (cityPicker == null) {
            List<List<String>> cities = new ArrayList<>();
            List<List<List<String>>> areas = new ArrayList<>();
            // Builds the parallel lists the picker needs: cities[i] holds province i's city names,
            // and areas[i][j] holds the area names of city j in province i.
            for (int i = 0; i < ps.length(); i++) {
                JSONArray cs = ps.getJSONObject(i).optJSONArray("city");
                cities.add(names(cs, "name"));
                List<List<String>> as = new ArrayList<>();
                for (int j = 0; cs != null && j < cs.length(); j++) as.add(names(cs.getJSONObject(j).optJSONArray("area"), "name"));
                areas.add(as);
            }
            cityPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int o1, int o2, int o3, View v) {
                    // The indices map back into the same JSON arrays the lists were built from;
                    // o1=2, o2=0 selects the first city of the third province.
                    JSONObject p = ps.optJSONObject(o1);
                    JSONObject c = p.optJSONArray("city").optJSONObject(o2);
                    JSONArray as = c.optJSONArray("area");
                    JSONObject a = as == null ? null : as.optJSONObject(o3);
                    // Remembers the chosen city for address hints.
                    path = c.optString("name");
                    areaChooseOver(p.optString("name"), path, a == null ? null : a.optString("name"),
                            (a == null ? c : a).optString("id"));
                }
            }).setTitleText("选择地区").build();
            cityPicker.setPicker(names(ps, "name"), cities, areas);
        }
        cityPicker.show();
    }

    /** 地区选择完成；城市没有区县时 area 为 null，areaId 为城市的 id */
    public void areaChooseOver(String province, String city, String area, String areaId) {
    }

    public void showChooseCarType(JSONArray array) {
        if (array == null) return;
        // Arrays are compared by reference, not content. A different array instance rebuilds the
        // picker and returns without showing it; only a repeat call with the same instance shows
        // it.
        if (carPicker == null || carData != array) {
            carData = array;
            carPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int o1, int o2, int o3, View v) {
                    // Only the first index is used because the list has a single level.
                    carTypeChooseOver(o1);
                }
            }).setTitleText("选择车型").build();
            carPicker.setPicker(names(array, "vehicle_name"));
            return;// 新到的车型列表只建好选择器，点车型时再弹出
        }
        carPicker.show();
    }

    public void carTypeChooseOver(int index) {
    }

    public void showChooseTime(TimePickerView.Type type) {
        // Rebuilt when the requested type changes, so switching the picker type takes effect.
        // Otherwise the existing picker, with its last selection, is shown.
        if (timePicker == null || timeType != type) {
            timeType = type;
            timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timeChooseOver(calendar);
                }
            }).setType(type).setTitleText("选择时间").build();
        }
        timePicker.show();
    }

    public void timeChooseOver(Calendar calendar) {
    }

    /** 秒级时间戳 → yyyy-MM-dd */
    public String timedate(String unixSeconds) {
        // Seconds are multiplied by 1000 to get Date's milliseconds and are formatted in the
        // device's default time zone. trim allows surrounding spaces, but non-numeric input throws
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(unixSeconds.trim()) * 1000));
    }

    public void comfireImgSelection(Activity activity, ImageView imageView) {
        // Layout id 0 means the dialog gets no extra view.
        comfireImgSelection(activity, imageView, 0);
    }

    /** 拍照或相册选图，结果显示在 imageView 并回调 callBack.success(文件路径) */
    public void comfireImgSelection(final Activity activity, ImageView imageView, int layoutId) {
        // Remembered for onActivityResult; a later call replaces it.
        imgTarget = imageView;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("选择图片")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imgFile = newImageFile();
                        // This replaces the whole process VM policy with an empty one, which turns
                        // off the file-URI exposure check along with every other VM check.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());// 允许 file:// 输出地址
                        // Results go to the given activity, so they reach this class's
                        // onActivityResult only when that activity is a BaseActivity.
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile)), REQ_CAMERA);
                    }
                })
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_ALBUM);
                    }
                });
        if (layoutId != 0) builder.setView(LayoutInflater.from(activity).inflate(layoutId, null));
        builder.show();
    }

    private File newImageFile() {
        // Prefers app-specific external pictures storage and falls back to internal files when
        // that returns null, for example when external storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = getFilesDir();
        dir.mkdirs();
        // Example: the third file created in the process is named img_<millis>_3.jpg.
        return new File(dir, "img_" + System.currentTimeMillis() + "_" + (++imgCount) + ".jpg");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until the end of the stream; neither stream is closed here.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled, carry another request code or have no target ImageView are
        // ignored.
        if (resultCode != RESULT_OK || imgTarget == null || (requestCode != REQ_CAMERA && requestCode != REQ_ALBUM)) return;
        if (requestCode == REQ_ALBUM) {
            if (data == null || data.getData() == null) return;
            // The gallery item is copied into the app's own file, so callBack gets a real file
            // path instead of a content URI.
            imgFile = newImageFile();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(imgFile)) {
                copy(in, out);
            } catch (IOException | NullPointerException e) {
                toast("读取图片失败");
                return;
            }
        }
        // For the camera, an absent or empty file means no picture was saved.
        if (imgFile == null || imgFile.length() == 0) return;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions, and the second decodes with a sample size
        // based on width. Example: 4032 px gives 3, which the decoder rounds down to 2, producing
        // a 2016 px bitmap. Anything under 2048 px wide decodes at full size.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = Math.max(1, o.outWidth / 1024);
        imgTarget.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath(), o));
        // Reports the path of the full-size file, not of the downscaled bitmap.
        if (callBack != null) callBack.success(imgFile.getAbsolutePath());
    }
}
