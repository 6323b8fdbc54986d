/*
 * Runs MainActivity against the test backend, which is also seeded from seed-tacc.json. It checks
 * price, distance and weight, the district price table, the update offer, the courier's position
 * upload, the exit on back presses and the locator's late start. home() plants a last known GPS
 * fix and builds the activity from the login's intent. settle() idles so that late answers land,
 * and chosen() hands the activity an address pick.
 */
package com.example.sjkd;

import static com.example.sjkd.LoginRegisterTest.dialogWith;
import static com.example.sjkd.LoginRegisterTest.find;
import static com.example.sjkd.OrderFormTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.publicui.JiageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SenderHomeTest extends AppTest {
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-tacc.json";
  }

  /** Logs in with the device at lat/lng and opens the home screen. */
  static MainActivity home(AppTest t, String mobile, double lat, double lng) throws InterruptedException {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lng);
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    return Robolectric.buildActivity(MainActivity.class, t.login(mobile, "123456")).setup().get();
  }

  /** Lets answers still under way land. */
  static void settle() throws InterruptedException {
    // The condition never holds, so Idle.until always runs the full 300 ms; its false result is
    // ignored.
    Idle.until(() -> false, 300);
  }

  /**
   * Gives the activity an address picker's answer with result code 1. Province and city stay
   * 140000 and 140300, and only the area id varies. Request 11 sets the receiving address, as the
   * tv_shou check after it shows.
   */
  private static void chosen(MainActivity m, int request, String address, String lat, String lng, String area) {
    Intent data = new Intent().putExtra("address", address).putExtra("lat", lat).putExtra("lng", lng)
        .putExtra("province_id", "140000").putExtra("city_id", "140300").putExtra("area_id", area);
    m.onActivityResult(request, 1, data);
  }

  @Test
  public void senderHomeShowsAreaBannerLastOrderWeightAndPrice() throws Exception {
    MainActivity m = home(this, "13800000001", 37.857, 113.602);
    TextView price = view(m, R.id.price), meter = view(m, R.id.meter), num = view(m, R.id.num);
    assertTrue(Idle.until(() -> "10".equals(text(price)) && "2.8".equals(text(meter)), 5000));
    settle();
    assertEquals("城区", text(view(m, R.id.top_menu_right)));
    assertEquals("阳泉市人民政府", text(view(m, R.id.tv_ji)));
    assertEquals("阳泉站", text(view(m, R.id.tv_shou)));
    // The text is parsed as a number so that either 5 or 5.0 passes; after the plus button the
    // field reads 6.0.
    assertEquals(5, Double.parseDouble(text(num)), 0);
    assertNotNull(find(view(m, R.id.banner), "同城急送，一小时送达"));
    // With the version left as seeded, no update dialog appears.
    assertNull(dialogWith("立即更新"));

    view(m, R.id.iv_jia).performClick();
    assertEquals("6.0", text(num));
    assertTrue(Idle.until(() -> "11".equals(text(price)), 5000));
    settle();
    // Moving the sending address to 平定县 makes the distance 11. Setting the receiving address to 盂县
    // then makes it 38.5 and the price 98.75.
    chosen(m, 10, "平定县人民政府", "37.7862", "113.6315", "140321");
    assertTrue(Idle.until(() -> "11".equals(text(meter)), 5000));
    settle();
    chosen(m, 11, "盂县人民政府", "38.0865", "113.4135", "140322");
    assertTrue(Idle.until(() -> "38.5".equals(text(meter)), 5000));
    assertEquals("98.75", text(price));
    assertEquals("盂县人民政府", text(view(m, R.id.tv_shou)));
  }

  @Test
  public void cityChoiceSetsTheDistrictOfThePriceTable() throws Exception {
    MainActivity m = home(this, "13800000001", 37.857, 113.602);
    TextView right = view(m, R.id.top_menu_right);
    assertTrue(Idle.until(() -> "城区".equals(text(right)), 5000));
    right.performClick();
    // Indexes 0, 0, 4 pick 盂县, whose code 140322 becomes the app's area id and so selects the
    // table that JiageActivity shows.
    pick(0, 0, 4);
    assertEquals("盂县", text(right));
    assertEquals("140322", App.getArea_id());
    view(m, R.id.jiage_shuoming).performClick();
    JiageActivity j = Robolectric.buildActivity(JiageActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    assertTrue(Idle.until(() -> "5km".equals(text(view(j, R.id.tv1))), 5000));
    String[] want = {"10kg", "12元", "3元/km", "1.5元/kg", "15元", "2.5元/km"};
    int[] ids = {R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7};
    for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(view(j, ids[i])));
  }

  @Test
  public void weightStaysAtLeastTheDistrictMinimum() throws Exception {
    // User 31 stands at the coordinates the first test uses for 平定县人民政府. There the weight starts
    // at the district minimum of 10, the minus button keeps it at 10, and next reports the area as
    // not open.
    MainActivity m = home(this, "13800000031", 37.7862, 113.6315);
    TextView num = view(m, R.id.num);
    assertTrue(Idle.until(() -> "10".equals(text(num)), 5000));
    view(m, R.id.iv_jian).performClick();
    assertEquals("10", text(num));
    view(m, R.id.iv_jia).performClick();
    assertEquals("11.0", text(num));
    view(m, R.id.btn_next).performClick();
    assertNotNull(dialogWith("当前地区未开通\n或价格计算失败\n请稍后再试"));
  }

  @Test
  public void newerVersionOffersItsDownload() throws Exception {
    // Raising the seed's version_code to 2 makes the home screen offer version 1.1.
    server.seed.getJSONObject("version").put("version_code", 2).put("version_name", "1.1");
    MainActivity m = home(this, "13800000001", 37.857, 113.602);
    assertTrue(Idle.until(() -> dialogWith("发现新版本 V1.1") != null, 5000));
    find(dialogWith("发现新版本 V1.1").getWindow().getDecorView(), "立即更新").performClick();
    Intent open = shadowOf(m).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("http://203.0.113.1:8080/Public/app/sjkd.apk", open.getDataString());
  }

  @Test
  public void courierUploadsPositionAndBackTwiceExits() throws Exception {
    MainActivity m = home(this, "13800000002", 37.857, 113.602);
    JSONObject courier = server.users.get("2");
    assertTrue(Idle.until(() -> "37.857".equals(courier.optString("lat")) && "113.602".equals(courier.optString("lng")), 5000));
    settle();
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    int toasts = ShadowToast.shownToastCount();
    m.dispatchKeyEvent(back);
    assertTrue(toasted("再次点击退出"));
    Thread.sleep(2100); // the app times the two presses by the wall clock
    // Pressed 2.1 s after the first, the second press counts as a first press again and toasts
    // once more; the third, right after it, finishes the activity.
    m.dispatchKeyEvent(back);
    assertFalse(m.isFinishing());
    assertEquals(toasts + 2, ShadowToast.shownToastCount());
    m.dispatchKeyEvent(back);
    assertTrue(m.isFinishing());
  }

  @Test
  public void locationNotStartedAtFirstStartsLater() throws Exception {
    CourierBaseTest.at(37.857, 113.602);
    // The locator is built with false and started by hand afterwards; the fix planted by at() must
    // still reach the listener within 3 s.
    com.example.sjkd.ui.main.MainMapLocation l = new com.example.sjkd.ui.main.MainMapLocation(app(), false);
    boolean[] fixed = {false};
    l.setMainLocationListener(a -> fixed[0] = true);
    l.startLocation();
    assertTrue(Idle.until(() -> fixed[0], 3000));
    l.onDestroy();
  }

  @Test
  public void failedPriceRequestLeavesNoOldPriceToGoOnWith() throws Exception {
    MainActivity m = home(this, "13800000001", 37.857, 113.602);
    TextView price = view(m, R.id.price);
    assertTrue(Idle.until(() -> "10".equals(text(price)), 5000));
    settle();
    // With the server stopped, the price request fails and the price shows 0. Next then refuses
    // with the not-open dialog rather than going on with the old 10.
    server.stop();
    view(m, R.id.iv_jia).performClick();
    assertTrue(Idle.until(() -> "0".equals(text(price)), 5000));
    view(m, R.id.btn_next).performClick();
    assertNotNull(dialogWith("当前地区未开通\n或价格计算失败\n请稍后再试"));
  }
}
