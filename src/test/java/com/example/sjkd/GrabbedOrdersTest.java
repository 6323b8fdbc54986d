/*
 * Exercises the courier's grabbed-orders list: the action each order status shows, actions that
 * change the server's order status and drop the row, and a second, stale screen whose action the
 * server refuses. Rows are located by goods name through the base class's row helper.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.sjkd.ui.leftview.MyQiangOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GrabbedOrdersTest extends CourierBaseTest {
  /**
   * Each call builds a separate activity that loads its own snapshot, waiting up to 3 s for the
   * four grabbed orders. Two calls give two screens that do not see each other's changes.
   */
  private RecyclerView mine() throws Exception {
    RecyclerView rv = view(Robolectric.buildActivity(MyQiangOrderActivity.class).setup().get(), R.id.recycler_view);
    assertTrue(Idle.until(() -> rv.getAdapter().getItemCount() == 4, 3000));
    return rv;
  }

  /**
   * Hidden views map to null, so a status without a button or message compares equal to null.
   */
  private static String shown(View row, int id) {
    View v = row.findViewById(id);
    return v.getVisibility() == View.VISIBLE ? text(v) : null;
  }

  @Test
  public void courierConfirmsPickupAndRemindsOfArrival() throws Exception {
    login("13800000002", "123456");
    RecyclerView rv = mine();
    // Confirming pickup moves order 201 to status 4 and removes it (4 rows to 3). The reminder
    // then moves order 202 to 5 (3 to 2).
    row(rv, "鲜花").findViewById(R.id.bottom_right_btn).performClick();
    assertTrue(Idle.until(() -> toasted("确认取件成功"), 3000));
    assertEquals(4, server.orders.get("201").optInt("status"));
    assertEquals(3, rv.getAdapter().getItemCount());
    row(rv, "蛋糕").findViewById(R.id.bottom_right_btn).performClick();
    assertTrue(Idle.until(() -> toasted("已提醒用户确认收货"), 3000));
    assertEquals(5, server.orders.get("202").optInt("status"));
    assertEquals(2, rv.getAdapter().getItemCount());
  }

  @Test
  public void grabbedListShowsTheActionOfEachStatusAndAStaleActionIsRefused() throws Exception {
    login("13800000002", "123456");
    RecyclerView rv = mine(), stale = mine();
    // Each entry holds goods name, expected button text and expected message text, with null
    // meaning hidden.
    String[][] expected = {{"鲜花", "确认取件", null}, {"蛋糕", "货到提醒", null}, {"药品", null, "等待用户确认"}, {"衣服", null, "已评价"}};
    for (String[] e : expected) {
      View row = row(rv, e[0]);
      assertEquals(e[0], e[1], shown(row, R.id.bottom_right_btn));
      assertEquals(e[0], e[2], shown(row, R.id.show_message));
      assertEquals(null, shown(row, R.id.quxiao));
    }
    // The hidden button of the 药品 row is clicked too. Order 203 is still expected at status 5
    // afterwards.
    row(rv, "药品").findViewById(R.id.bottom_right_btn).performClick();
    row(rv, "鲜花").findViewById(R.id.bottom_right_btn).performClick();
    assertTrue(Idle.until(() -> toasted("确认取件成功"), 3000));
    // The stale screen still offers pickup for order 201, which is already at 4. The server
    // refuses, the status stays 4, and the stale list keeps all 4 rows.
    row(stale, "鲜花").findViewById(R.id.bottom_right_btn).performClick();
    assertTrue(Idle.until(() -> toasted("订单状态已改变，请刷新后重试"), 3000));
    assertEquals(4, server.orders.get("201").optInt("status"));
    assertEquals(5, server.orders.get("203").optInt("status"));
    assertEquals(4, stale.getAdapter().getItemCount());
    assertNotNull(row(stale, "鲜花"));
  }
}
