/*
 * Covers the member's sent-order list (list type 1): tabs, the pay, call, cancel, confirm and
 * evaluate actions, the status-to-button rules including the 5-minute cancel wait, and paging.
 * open logs in and waits for the first load. tab switches tabs and waits for the reload. item
 * scrolls a row into layout before returning it. OrderDetailTest reuses the static helpers.
 */
package com.example.sjkd;

import static com.example.sjkd.OrderFormTest.pop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.sjkd.ui.leftview.MyOrderActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** My sent orders and the rules of list type 1: status → button, the 5-minute cancel rule, paging. */
public class MyOrdersTest extends AppTest {
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-torder.json";
  }

  @Test
  public void sentOrdersTabsPayCancelConfirmEvaluateAndCall() throws Exception {
    // The first page holds 15 orders. The unpaid tab then holds 1.
    MyOrderActivity a = open(this, "13800000001");
    assertEquals(15, count(a));
    tab(a, R.id.btn_2);
    assertEquals(1, count(a));
    View unpaid = item(a, 0);
    assertEquals("鲜花", text(unpaid.findViewById(R.id.name)));
    // The call icon asks for confirmation first. Only the positive button starts a dial intent
    // with a tel: URI.
    unpaid.findViewById(R.id.iv2).performClick();
    AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("确定拨打13900000003?", shadowOf(call).getMessage().toString());
    call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent dial = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:13900000003", dial.getDataString());
    unpaid.findViewById(R.id.bottom_right_btn).performClick();
    Intent pay = shadowOf(a).getNextStartedActivity();
    assertEquals(TiJiaoOrderActivity.class.getName(), pay.getComponent().getClassName());
    TiJiaoOrderActivity t = Robolectric.buildActivity(TiJiaoOrderActivity.class, pay).setup().get();
    int orders = server.orders.size();
    // Paying again must reuse the existing unpaid order. The payment ends with the not-completed
    // toast, and the server's order count is unchanged.
    view(t, R.id.tj_pay).performClick();
    assertTrue(Idle.until(() -> toasted("支付未完成"), 5000));
    assertEquals("the unpaid order is paid again, not copied", orders, server.orders.size());
    tab(a, R.id.btn_3);
    assertEquals(3, count(a));
    // Row 1 of this tab is order 202, old enough to cancel. Its reason popup sends cancel_desc and
    // moves the order to 7, and the tab then reloads with one row fewer.
    item(a, 1).findViewById(R.id.quxiao).performClick();
    PopupWindow reason = pop();
    ((EditText) reason.getContentView().findViewById(R.id.desc)).setText("不需要了");
    reason.getContentView().findViewById(R.id.btn_tijiao).performClick();
    assertTrue(Idle.until(() -> server.orders.get("202").optInt("status") == 7, 5000));
    assertEquals("不需要了", server.orders.get("202").getString("cancel_desc"));
    assertTrue(Idle.until(() -> count(a) == 2, 2000));
    tab(a, R.id.btn_4);
    assertEquals("确认收货", text(item(a, 0).findViewById(R.id.bottom_right_btn)));
    // Confirming receipt moves order 205 to 6 and removes it from this tab.
    item(a, 0).findViewById(R.id.bottom_right_btn).performClick();
    assertTrue(Idle.until(() -> toasted("确认收货成功"), 5000));
    assertEquals(6, server.orders.get("205").getInt("status"));
    assertEquals(2, count(a));
    tab(a, R.id.btn_5);
    View done = item(a, 3);
    assertEquals("茶", text(done.findViewById(R.id.name)));
    // Evaluating order 206 moves it to 9 with the typed comment.
    done.findViewById(R.id.bottom_right_btn).performClick();
    PopupWindow comment = pop();
    ((EditText) comment.getContentView().findViewById(R.id.pingjia)).setText("很快，很好");
    comment.getContentView().findViewById(R.id.btn_tijiao).performClick();
    assertTrue(Idle.until(() -> server.orders.get("206").optInt("status") == 9, 5000));
    assertEquals("很快，很好", server.orders.get("206").getString("comment"));
  }

  @Test
  public void statusButtonsAndFiveMinuteCancelRule() throws Exception {
    MyOrderActivity a = open(this, "13800000001");
    // Rows run newest first, from order 210 at row 0 to order 201 at row 9, so row i is order
    // 2(10-i). The expected text joins whatever of the three views is visible. For example, row 1
    // (order 209) shows nothing, and row 9 (order 201) shows the pay button. Only row 7 (order
    // 203) shows the tag icon.
    String[] shown = {"取消订单", "", "退款成功", "正在退款中。。。", "评价", "确认收货", "配送员火速配送中", "等待配送员取件", "取消订单", "去付款"};
    for (int i = 0; i < shown.length; i++) {
      View item = item(a, i);
      String s = "";
      for (int id : new int[] {R.id.bottom_right_btn, R.id.quxiao, R.id.show_message}) {
        if (item.findViewById(id).getVisibility() == View.VISIBLE) s += text(item.findViewById(id));
      }
      assertEquals("order 2" + (10 - i), shown[i], s);
      assertEquals(i == 7 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.tag_dang_ico_id).getVisibility());
    }
    // Order 210 is too recent. An alert gives the remaining minutes and no popup opens. The regex
    // accepts 4 or 5 to allow for time passing since seeding.
    item(a, 0).findViewById(R.id.quxiao).performClick();
    String wait = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    assertTrue(wait, wait.matches("[45]分钟后可取消"));
    assertTrue(pop() == null);
    // Order 202 at row 8 is old enough, so the reason popup opens. Its status stays 2 until the
    // popup is submitted.
    item(a, 8).findViewById(R.id.quxiao).performClick();
    assertTrue(pop().isShowing());
    assertEquals(2, server.orders.get("210").getInt("status"));
  }

  @Test
  public void pagingFifteenAPageAndNoDataView() throws Exception {
    MyOrderActivity a = open(this, "13800000001");
    RecyclerView list = view(a, R.id.recycler_view);
    assertEquals(15, count(a));
    // Scrolling to the last row asks for the next page. Three seconds of fake time let the smooth
    // scroll finish, and the second page adds 2 rows (15 + 2 = 17) ending with "f1".
    list.smoothScrollToPosition(14);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(Idle.until(() -> count(a) == 17, 5000));
    assertEquals("f1", text(item(a, 16).findViewById(R.id.name)));
    // A second scroll to the end must load nothing more. The fixed 300 ms wait gives any extra
    // request time to land before the count is checked.
    list.smoothScrollToPosition(16);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Idle.until(() -> false, 300);
    assertEquals(17, count(a));
    assertEquals(View.GONE, view(a, R.id.click_refresh).getVisibility());
    // Auto-login is turned off before switching accounts, as elsewhere. The courier has no sent
    // orders, so the tap-to-refresh view appears.
    App.Auto_login = false;
    MyOrderActivity courier = open(this, "13800000002");
    assertEquals(0, count(courier));
    assertEquals(View.VISIBLE, view(courier, R.id.click_refresh).getVisibility());
    assertEquals("暂无订单，点击刷新", text(view(courier, R.id.click_refresh)));
  }

  static MyOrderActivity open(AppTest test, String mobile) throws Exception {
    test.login(mobile, "123456");
    MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
    // The swipe spinner stopping marks the end of the first load.
    assertTrue(Idle.until(() -> !((SwipeRefreshLayout) a.findViewById(R.id.id_swipe_ly)).isRefreshing(), 5000));
    return a;
  }

  static void tab(MyOrderActivity a, int id) throws Exception {
    a.findViewById(id).performClick();
    assertTrue(Idle.until(() -> !((SwipeRefreshLayout) a.findViewById(R.id.id_swipe_ly)).isRefreshing(), 5000));
  }

  private int count(MyOrderActivity a) {
    return this.<RecyclerView>view(a, R.id.recycler_view).getAdapter().getItemCount();
  }

  /** Scrolls the list to that position and returns its row. */
  static View item(android.app.Activity a, int position) {
    RecyclerView list = a.findViewById(R.id.recycler_view);
    // A RecyclerView only lays out nearby rows. Scrolling and idling first makes
    // findViewByPosition return a view rather than null.
    list.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    return list.getLayoutManager().findViewByPosition(position);
  }
}
