/*
 * Covers the courier's home screen: today's count, income and date, the grab hall, grabbing from a
 * row and from the detail screen, paging, refresh, and rebuilding after recreation. Most tests
 * enter through CourierBaseTest.home, which logs in the courier and waits for a location fix; the
 * last builds the home itself so it can recreate it. Rows are found by goods name with row, and
 * follow-up screens with started and open. The effects of a grab are checked on server.orders, in
 * the hall's adapter, and in the follow-up dialog and navigation intent.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.sjkd.ui.driver.QiangOrderDetailActivity;
import com.example.sjkd.ui.leftview.MyQiangOrderActivity;
import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.publicui.NavigationActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CourierHomeTest extends CourierBaseTest {
  @Test
  public void courierSeesTodayAndGrabsAnOrderFromTheHall() throws Exception {
    MainActivity main = home("13800000002");
    // Polls up to 3 s for today's order count, then reads the income shown with it.
    assertTrue(Idle.until(() -> "1".equals(text(view(main, R.id.order_num))), 3000));
    assertEquals("9.6", text(view(main, R.id.order_money)));
    Calendar c = Calendar.getInstance();
    // The date label starts with the month (Calendar months start at 0, hence +1), the day and 星期,
    // e.g. 3月7日 星期 on 7 March.
    assertTrue(text(view(main, R.id.time_date)).startsWith((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日 星期"));
    RecyclerView hall = view(main, R.id.recycler_view);
    // The first page of the hall holds 15 orders.
    assertTrue(Idle.until(() -> hall.getAdapter().getItemCount() == 15, 3000));
    // Clicking weizhi inside the 文件 row grabs that order straight from the hall.
    row(hall, "文件").findViewById(R.id.weizhi).performClick();
    assertTrue(Idle.until(() -> toasted("抢单成功"), 3000));
    // On the server the order gets status 3 and courier_id 2, the account that is logged in.
    assertEquals(3, server.orders.get("101").optInt("status"));
    assertEquals("2", server.orders.get("101").optString("courier_id"));
    // The grabbed row leaves the hall at once, so 14 remain and no row shows 文件.
    assertEquals(14, hall.getAdapter().getItemCount());
    assertNull(row(hall, "文件"));
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("抢单成功，是否进入导航页面", shadowOf(d).getMessage().toString());
    clickDialog(d, AlertDialog.BUTTON_POSITIVE);
    // started skips the permission requests, so the first screen it returns must be navigation,
    // carrying the order id 101 and a lat_s of 37.857.
    Intent navi = started(main);
    assertEquals(NavigationActivity.class.getName(), navi.getComponent().getClassName());
    assertEquals("101", navi.getStringExtra("id"));
    assertEquals(37.857, navi.getDoubleExtra("lat_s", 0), 1e-9);

    // The grabbed order now shows among the courier's grabbed orders, five in all.
    MyQiangOrderActivity mine = Robolectric.buildActivity(MyQiangOrderActivity.class).setup().get();
    RecyclerView rv = view(mine, R.id.recycler_view);
    assertTrue(Idle.until(() -> rv.getAdapter().getItemCount() == 5, 3000));
    assertNotNull(row(rv, "文件"));
  }

  @Test
  public void hallPagesRefreshesAndGrabDetailGrabsOnlyAWaitingOrder() throws Exception {
    MainActivity main = home("13800000002");
    RecyclerView hall = view(main, R.id.recycler_view);
    assertTrue(Idle.until(() -> hall.getAdapter().getItemCount() == 15, 3000));
    // Dragging to the end loads the next page, which adds one order for 16.
    dragToEnd(hall);
    assertTrue(Idle.until(() -> hall.getAdapter().getItemCount() == 16, 3000));

    row(hall, "文件").performClick();
    Intent detail = started(main);
    QiangOrderDetailActivity d = open(QiangOrderDetailActivity.class, detail);
    assertTrue(Idle.until(() -> "阳泉市人民政府".equals(text(view(d, R.id.start_address))), 3000));
    assertEquals("阳泉站", text(view(d, R.id.end_address)));
    assertEquals("总价:12.0元", text(view(d, R.id.price)));
    // Tapping map_ben shows the map layout and relabels the button 查看详情.
    view(d, R.id.map_ben).performClick();
    assertEquals("查看详情", text(view(d, R.id.map_ben)));
    assertEquals(View.VISIBLE, view(d, R.id.map_layout_1).getVisibility());
    // Grabbing from the detail screen assigns the order; the negative button of the follow-up
    // dialog then closes the detail screen.
    view(d, R.id.jiedan_ben).performClick();
    assertTrue(Idle.until(() -> toasted("抢单成功"), 3000));
    assertEquals("2", server.orders.get("101").optString("courier_id"));
    clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(d.isFinishing());

    // the same order again from the stale hall row: the server refuses, the screen stays
    QiangOrderDetailActivity again = Robolectric.buildActivity(QiangOrderDetailActivity.class, detail).setup().get();
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    view(again, R.id.jiedan_ben).performClick();
    assertTrue(Idle.until(() -> toasted("订单已被抢或已取消"), 3000));
    // No new dialog appeared: the latest dialog is still the one from before the refused grab.
    assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(again.isFinishing());

    SwipeRefreshLayout swipe = view(main, R.id.id_swipe_ly);
    // The refresh listener is called directly, as a swipe would; the reloaded hall has 15 orders
    // again and 文件 is gone.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    assertTrue(Idle.until(() -> hall.getAdapter().getItemCount() == 15, 3000));
    assertNull(row(hall, "文件"));
  }

  @Test
  public void courierHomeIsRebuiltAfterRecreation() throws Exception {
    at(37.857, 113.602);
    // recreate() destroys the activity and rebuilds it with the same intent; the rebuilt screen
    // must load today's count and the hall again.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000002", "123456")).setup().recreate().get();
    assertTrue(Idle.until(() -> "1".equals(text(view(main, R.id.order_num))), 3000));
    RecyclerView hall = view(main, R.id.recycler_view);
    assertTrue(Idle.until(() -> hall.getAdapter().getItemCount() == 15, 3000));
  }
}
