/*
 * Follows a courier from the grabbed-orders list through an order's detail into
 * NavigationActivity. It checks the start and end coordinates passed in the intent, the remaining
 * distance shown and spoken, and the pickup and drop-off actions that change the server's order
 * status. Both navigation singletons are cleared before each test so no guidance state carries
 * over.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.amap.api.navi.AMapNavi;
import com.example.sjkd.navi.TTSController;
import com.example.sjkd.ui.leftview.MyQiangOrderActivity;
import com.example.sjkd.ui.publicui.NavigationActivity;
import com.example.sjkd.ui.publicui.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class NavigationTest extends CourierBaseTest {
  @Before
  public void freshNavigation() {
    // Both singletons keep state across activities; without clearing them a test would reuse the
    // previous test's engine.
    ReflectionHelpers.setStaticField(TTSController.class, "instance", null);
    ReflectionHelpers.setStaticField(AMapNavi.class, "instance", null);
  }

  /** From 我接的订单 to the order's detail, then its navigation entry. */
  private Intent naviFromDetail(String goods, int entry) throws Exception {
    // Places the courier at a fixed point before login. The detail waits for its end address, a
    // sign the order has loaded, before the navigation entry is clicked.
    at(37.857, 113.602);
    login("13800000002", "123456");
    MyQiangOrderActivity list = Robolectric.buildActivity(MyQiangOrderActivity.class).setup().get();
    RecyclerView rv = view(list, R.id.recycler_view);
    assertTrue(Idle.until(() -> rv.getAdapter().getItemCount() == 4, 3000));
    row(rv, goods).performClick();
    OrderDetailActivity d = open(OrderDetailActivity.class, started(list));
    assertTrue(Idle.until(() -> "阳泉站".equals(text(view(d, R.id.end_address))), 3000));
    view(d, entry).performClick();
    return started(d);
  }

  /** Waits for the on-screen "前方N米" beyond the given metres; checks the spoken line says the same. */
  private int ahead(NavigationActivity n, int above) throws Exception {
    // Needs both the "前方N米" pattern and N above the bound. Stripping non-digits turns "前方420米"
    // into 420, and the spoken line must carry that same number.
    assertTrue(Idle.until(() -> text(view(n, R.id.distance)).matches("前方\\d+米")
        && Integer.parseInt(text(view(n, R.id.distance)).replaceAll("\\D", "")) > above, 3000));
    String m = text(view(n, R.id.distance)).replaceAll("\\D", "");
    assertEquals("前方" + m + "米到达目的地", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    return Integer.parseInt(m);
  }

  @Test
  public void courierIsGuidedToPickupThenDropOffAndReportsBoth() throws Exception {
    // Started from the top entry for an order awaiting pickup, the intent holds the pickup point
    // as start and the drop-off point as end.
    Intent i = naviFromDetail("鲜花", R.id.top_navi);
    assertEquals(37.860, i.getDoubleExtra("lat_s", 0), 1e-9);
    assertEquals(113.600, i.getDoubleExtra("lng_s", 0), 1e-9);
    assertEquals(37.880, i.getDoubleExtra("lat_e", 0), 1e-9);
    assertEquals(113.590, i.getDoubleExtra("lng_e", 0), 1e-9);
    NavigationActivity n = open(NavigationActivity.class, i);
    // The first leg, to pickup, is under 500 m. After pickup (status 4) the label becomes 送达 and
    // the second leg reads between 2000 and 3500 m.
    assertTrue(ahead(n, 0) < 500);
    assertEquals("确认取件", text(view(n, R.id.next_navi)));
    view(n, R.id.next_navi).performClick();
    assertTrue(Idle.until(() -> toasted("操作完成"), 3000));
    assertEquals(4, server.orders.get("201").optInt("status"));
    assertEquals("送达", text(view(n, R.id.next_navi)));
    assertTrue(ahead(n, 2000) < 3500);
    view(n, R.id.next_navi).performClick();
    assertTrue(Idle.until(() -> server.orders.get("201").optInt("status") == 5, 3000));
    AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("导航结束，是否退出", shadowOf(end).getMessage().toString());
    clickDialog(end, AlertDialog.BUTTON_POSITIVE);
    assertTrue(n.isFinishing());
  }

  @Test
  public void orderOnTheWayIsGuidedToDropOffOnlyAndArrivalIsReportedOnce() throws Exception {
    // The bottom entry for an order already picked up gives only the end point, so guidance starts
    // at the drop-off leg.
    Intent i = naviFromDetail("蛋糕", R.id.bottom_navi);
    assertFalse(i.hasExtra("lat_s"));
    assertEquals(37.880, i.getDoubleExtra("lat_e", 0), 1e-9);
    NavigationActivity n = open(NavigationActivity.class, i);
    assertEquals("送达", text(view(n, R.id.next_navi)));
    ahead(n, 2000);
    view(n, R.id.next_navi).performClick();
    assertTrue(Idle.until(() -> toasted("操作完成"), 3000));
    assertEquals(5, server.orders.get("202").optInt("status"));
    // A second arrival report is refused because the order is already at 5.
    view(n, R.id.next_navi).performClick();
    assertTrue(Idle.until(() -> toasted("订单状态已改变，请刷新后重试"), 3000));
  }

  @Test
  public void pickupTappedBeforeNavigationIsReadyThatFailsCanBeTappedAgain() throws Exception {
    Intent i = naviFromDetail("鲜花", R.id.top_navi);
    // The server is stopped and the activity is only created, not started, so navigation is not
    // ready. The failed pickup must leave the button on its pickup label for a retry.
    server.stop();
    NavigationActivity n = Robolectric.buildActivity(NavigationActivity.class, i).create().get();
    view(n, R.id.next_navi).performClick();
    assertTrue(Idle.until(() -> toasted("网络异常，请稍后再试"), 5000));
    assertEquals("确认取件", text(view(n, R.id.next_navi)));
  }
}
