/*
 * Covers the order detail screen: its fields, the map view with the courier, pickup and drop-off
 * markers, the courier page, and which action button each status shows to a member (type 1) or a
 * courier (type 2) and what it does. detail builds the screen straight from a server order and
 * waits for it to show. button reads the action label, or null when hidden.
 */
package com.example.sjkd;

import static com.example.sjkd.OrderFormTest.inDialog;
import static com.example.sjkd.OrderFormTest.pop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.example.sjkd.ui.leftview.MyOrderActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;
import com.example.sjkd.ui.publicui.CourierActivity;
import com.example.sjkd.ui.publicui.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** Order detail, route map, status action, courier, and the detail screen's status → button and action rules. */
public class OrderDetailTest extends AppTest {
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-torder.json";
  }

  @Test
  public void detailShowsOrderRouteAndCourier() throws Exception {
    MyOrderActivity list = MyOrdersTest.open(this, "13800000001");
    // Set before the detail opens; the first map marker must sit at this location, followed by
    // pickup and drop-off.
    App.setLat("37.870");
    App.setLng("113.580");
    MyOrdersTest.tab(list, R.id.btn_4);
    MyOrdersTest.item(list, 2).performClick();
    OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    assertTrue(Idle.until(() -> view(d, R.id.order_layout).getVisibility() == View.VISIBLE, 5000));
    assertEquals("阳泉市人民政府", text(view(d, R.id.start_address)));
    assertEquals("王五", text(view(d, R.id.name1)));
    assertEquals("总价:10元", text(view(d, R.id.price)));
    assertEquals("距离:2.8km", text(view(d, R.id.meter)));
    assertEquals("电动车", text(view(d, R.id.fanshi)));
    assertEquals("立即取件", text(view(d, R.id.qujiantime)));
    // map_ben toggles between the order panel and the map, changing its own label each time.
    view(d, R.id.map_ben).performClick();
    assertEquals("查看详情", text(view(d, R.id.map_ben)));
    assertEquals(View.VISIBLE, view(d, R.id.map_layout).getVisibility());
    AMap map = this.<MapView>view(d, R.id.map_view).getMap();
    assertTrue(Idle.until(() -> map.getMapScreenMarkers().size() == 3, 5000));
    double[] route = {37.870, 113.580, 37.857, 113.602, 37.880, 113.590};
    for (int i = 0; i < 3; i++) {
      LatLng p = map.getMapScreenMarkers().get(i).getPosition();
      assertEquals(route[2 * i], p.latitude, 1e-9);
      assertEquals(route[2 * i + 1], p.longitude, 1e-9);
    }
    view(d, R.id.map_ben).performClick();
    assertEquals(View.VISIBLE, view(d, R.id.order_layout).getVisibility());
    assertEquals("查看配送员", text(view(d, R.id.jiedan_ben)));
    view(d, R.id.jiedan_ben).performClick();
    Intent courier = shadowOf(d).getNextStartedActivity();
    CourierActivity c = Robolectric.buildActivity(CourierActivity.class, courier).setup().get();
    assertTrue(Idle.until(() -> text(view(c, R.id.tv_name)).equals("李师傅"), 5000));
    assertEquals("13800000002", text(view(c, R.id.tv_phone)));
  }

  @Test
  public void statusButtonsAndActionsForSenderAndCourier() throws Exception {
    login("13800000001", "123456");
    String[] sender = {"付 款", "取消订单", "查看配送员", "查看配送员", "确认收货", "评 价", "正在退款中", null};
    // Order "20s" is taken to have status s, so for example s = 5 gives order "205" and expects
    // 确认收货. The courier sees actions only for 203 to 205; 209 has none.
    for (int s = 1; s <= 8; s++) assertEquals("status " + s, sender[s - 1], button(detail(1, "20" + s)));
    String[] courier = {"确认取件", "货到提醒", null};
    for (int s = 3; s <= 5; s++) assertEquals("status " + s, courier[s - 3], button(detail(2, "20" + s)));
    assertEquals(null, button(detail(2, "209")));
    OrderDetailActivity d = detail(1, "201");
    view(d, R.id.jiedan_ben).performClick();
    Intent pay = shadowOf(d).getNextStartedActivity();
    assertEquals(TiJiaoOrderActivity.class.getName(), pay.getComponent().getClassName());
    // The pay button passes the order total as the string "20.0".
    assertEquals("20.0", pay.getStringExtra("total"));
    OrderDetailActivity recent = detail(1, "210");
    // Order 210 is too recent to cancel, so a wait alert shows. Order 202 can be cancelled with an
    // empty reason, which moves it to 7 and closes the detail while 210 stays at 2.
    view(recent, R.id.jiedan_ben).performClick();
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().matches("[45]分钟后可取消"));
    OrderDetailActivity old = detail(1, "202");
    view(old, R.id.jiedan_ben).performClick();
    pop().getContentView().findViewById(R.id.btn_tijiao).performClick();
    assertTrue(Idle.until(old::isFinishing, 5000));
    assertEquals(7, server.orders.get("202").getInt("status"));
    assertEquals(2, server.orders.get("210").getInt("status"));
    OrderDetailActivity done = detail(1, "206");
    view(done, R.id.jiedan_ben).performClick();
    // Submitting an empty evaluation is stopped by a dialog, and order 206 stays at 6.
    pop().getContentView().findViewById(R.id.btn_tijiao).performClick();
    assertTrue(inDialog("请评价") != null);
    assertEquals(6, server.orders.get("206").getInt("status"));
    OrderDetailActivity arrived = detail(1, "205");
    view(arrived, R.id.jiedan_ben).performClick();
    assertTrue(Idle.until(arrived::isFinishing, 5000));
    assertEquals(6, server.orders.get("205").getInt("status"));

    App.Auto_login = false;
    login("13800000002", "123456");
    OrderDetailActivity pickup = detail(2, "203");
    // The courier's pickup detail shows the top arrow. Confirming pickup moves 203 to 4 and closes
    // the screen.
    assertEquals(View.VISIBLE, view(pickup, R.id.right_arrow_top).getVisibility());
    view(pickup, R.id.jiedan_ben).performClick();
    assertTrue(Idle.until(pickup::isFinishing, 5000));
    assertEquals(4, server.orders.get("203").getInt("status"));
  }

  private OrderDetailActivity detail(int type, String id) throws Exception {
    // The order's server JSON goes in as "data", so the screen starts from the same state the
    // server holds.
    Intent in = new Intent(app(), OrderDetailActivity.class).putExtra("type", type).putExtra("id", id)
        .putExtra("data", server.orders.get(id).toString());
    OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, in).setup().get();
    assertTrue(Idle.until(() -> view(d, R.id.order_layout).getVisibility() == View.VISIBLE, 5000));
    return d;
  }

  private String button(OrderDetailActivity d) {
    Button b = view(d, R.id.jiedan_ben);
    return b.getVisibility() == View.VISIBLE ? text(b) : null;
  }

  @Test
  public void leavingTheMapBeforeItsRouteArrivesIsSafe() throws Exception {
    login("13800000001", "123456");
    ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(app(),
        OrderDetailActivity.class).putExtra("type", 1).putExtra("id", "203").putExtra("data", server.orders.get("203").toString())).setup();
    // Opens the map and destroys the screen before the route answer can arrive. The final idle
    // runs any late callback, and the check passes only if nothing throws.
    view(c.get(), R.id.map_ben).performClick();
    c.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
