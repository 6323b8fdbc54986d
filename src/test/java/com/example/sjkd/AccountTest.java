/*
 * Exercises the courier's account screens (coupon list, monthly balance, withdrawal) and the
 * sender's coupon choice used by the order form, against a backend that also loads
 * seed-torder.json. Screens are chained by clicking a view and then calling open, which builds the
 * next activity from the intent that click queued. Server-side effects are checked on server.users
 * and server.withdrawals. UI rows are read as ListView children, which exist only after the
 * asynchronous load has filled the list, so every read is preceded by an Idle.until poll.
 */
package com.example.sjkd;

import static com.example.sjkd.OrderFormTest.inDialog;
import static com.example.sjkd.OrderFormTest.pick;
import static com.example.sjkd.OrderFormTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.sjkd.ui.leftview.MyAccountActivity;
import com.example.sjkd.ui.leftview.MyCountActivity;
import com.example.sjkd.ui.leftview.TixianActivity;
import com.example.sjkd.ui.leftview.YouHuiQuanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;

/** Coupons, balance by month, withdrawal and their rules: coupon choice, withdrawal checks, the month range. */
public class AccountTest extends AppTest {
  /**
   * Read by AppTest.startServer before the server starts, so this file's data joins the shared
   * seed files for every test in this class.
   */
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-torder.json";
  }

  @Test
  public void couponsBalanceAndWithdrawalFromTheAccount() throws Exception {
    login("13800000002", "123456");
    MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
    // Opened from the account, the coupon list is only for viewing: no resultCode extra is passed,
    // and the row's check button is asserted GONE.
    view(account, R.id.youhuiquan).performClick();
    YouHuiQuanActivity q = open(account, YouHuiQuanActivity.class);
    ListView coupons = view(q, R.id.listView);
    assertTrue(Idle.until(() -> coupons.getChildCount() == 1, 5000));
    assertEquals("4.00", text(coupons.getChildAt(0).findViewById(R.id.money)));
    assertEquals("有效期至2100-01-01", text(coupons.getChildAt(0).findViewById(R.id.date)));
    assertEquals(View.GONE, coupons.getChildAt(0).findViewById(R.id.check_btn).getVisibility());
    view(account, R.id.my_count).performClick();
    MyCountActivity count = open(account, MyCountActivity.class);
    assertTrue(Idle.until(() -> text(view(count, R.id.my_money)).equals("50"), 5000));
    view(count, R.id.caozuo_btn).performClick();
    TixianActivity t = open(count, TixianActivity.class);
    assertEquals("50", text(view(t, R.id.money)));
    type(t, R.id.et, "20");
    type(t, R.id.name, "李师傅");
    type(t, R.id.account, "6222000000000001");
    view(t, R.id.btn_tixian).performClick();
    view(t, R.id.btn_tixian).performClick(); // a quick second tap sends nothing more
    assertTrue(Idle.until(() -> toasted("操作成功，请耐心等待审核"), 5000));
    // The balance of 50 minus the 20 withdrawn leaves 30 on the server's user record, compared
    // within 0.001.
    assertEquals(30, server.users.get("2").getDouble("money"), 0.001);
    assertEquals("6222000000000001", server.withdrawals.get(0).getString("account_number"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(t.isFinishing());
    // A fresh screen is built instead of reusing count, so the balance and the records are loaded
    // again after the withdrawal.
    MyCountActivity again = Robolectric.buildActivity(MyCountActivity.class).setup().get();
    ListView records = view(again, R.id.list_view);
    assertTrue(Idle.until(() -> text(view(again, R.id.my_money)).equals("30") && records.getChildCount() > 0, 5000));
    assertEquals("提现", text(records.getChildAt(0).findViewById(R.id.title_text)));
    assertEquals("-20元", text(records.getChildAt(0).findViewById(R.id.money_text)));
  }

  /** The sender's coupon list opened for choosing, as the order form opens it, its two coupons shown. */
  private YouHuiQuanActivity couponChoice() throws Exception {
    login("13800000001", "123456");
    // The resultCode extra "1" opens the list for choosing; the viewing case above passes no such
    // extra, and there the check button is GONE.
    Intent choose = new Intent(app(), YouHuiQuanActivity.class).putExtra("resultCode", "1");
    YouHuiQuanActivity q = Robolectric.buildActivity(YouHuiQuanActivity.class, choose).setup().get();
    ListView list = view(q, R.id.listView);
    assertTrue(Idle.until(() -> list.getChildCount() == 2, 5000));
    return q;
  }

  @Test
  public void couponChoiceAddsUpTheCheckedOnes() throws Exception {
    YouHuiQuanActivity q = couponChoice();
    ListView list = view(q, R.id.listView);
    // Clicks row 0, row 1, then row 0 again, so row 0 toggles back off and only row 1 stays
    // checked; the result carries its amount 3.0 and its id 502.
    for (int i : new int[] {0, 1, 0}) list.performItemClick(list.getChildAt(i), i, i);
    // The right menu button confirms: the screen finishes with result code 1 and puts the sum and
    // the comma-joined ids into the result intent.
    view(q, R.id.top_menu_right).performClick();
    assertTrue(q.isFinishing());
    assertEquals(1, shadowOf(q).getResultCode());
    assertEquals("3.0", shadowOf(q).getResultIntent().getStringExtra("money"));
    assertEquals("502", shadowOf(q).getResultIntent().getStringExtra("id"));
  }

  @Test
  public void aRecycledCouponRowShowsItsOwnChoice() throws Exception {
    YouHuiQuanActivity q = couponChoice();
    ListView list = view(q, R.id.listView);
    // One View is used for both positions to mimic ListView recycling: after coupon 0 is checked
    // through it, getView rebinds it to coupon 1, and the click at position 1 must check coupon 1
    // rather than uncheck coupon 0. Both then stay checked, giving 8.0 and "501,502".
    View row = list.getChildAt(0);
    list.performItemClick(row, 0, 0);
    list.getAdapter().getView(1, row, list); // scrolled: the list binds the checked row to the other coupon
    list.performItemClick(row, 1, 1);
    view(q, R.id.top_menu_right).performClick();
    assertEquals("8.0", shadowOf(q).getResultIntent().getStringExtra("money"));
    assertEquals("501,502", shadowOf(q).getResultIntent().getStringExtra("id"));
  }

  @Test
  public void withdrawalChecksAmountNameAndAccount() throws Exception {
    login("13800000002", "123456");
    TixianActivity t = Robolectric.buildActivity(TixianActivity.class,
        new Intent(app(), TixianActivity.class).putExtra("money", "50")).setup().get();
    // Each row is {amount, name, account, expected dialog text} and gets past one more check than
    // the row before: empty amount, "." unparseable, 50.5 over the balance of 50 passed in the
    // intent, 0, then 10 with no name, then a name with no account.
    String[][] steps = {{"", "", "", "请输入金额"}, {".", "", "", "余额输入错误,请正确输入"}, {"50.5", "", "", "余额不足,请正确输入"}, {"0", "", "", "余额输入错误,请正确输入"},
        {"10", "", "", "请输入姓名"}, {"10", "李师傅", "", "账号"}};
    for (String[] s : steps) {
      type(t, R.id.et, s[0]);
      type(t, R.id.name, s[1]);
      type(t, R.id.account, s[2]);
      view(t, R.id.btn_tixian).performClick();
      // The expected text doubles as the assertion message, so a failure names the step that
      // showed no such dialog.
      assertTrue(s[3], inDialog(s[3]) != null);
    }
    // The condition never holds, so this is a fixed 300 ms wait that gives any request sent by
    // mistake time to land before the server is checked.
    Idle.until(() -> false, 300);
    assertTrue(server.withdrawals.isEmpty());
    assertEquals(50, server.users.get("2").getDouble("money"), 0.001);
  }

  @Test
  public void balanceListsTheChosenMonthOnly() throws Exception {
    login("13800000002", "123456");
    MyCountActivity count = Robolectric.buildActivity(MyCountActivity.class).setup().get();
    assertTrue(Idle.until(() -> text(view(count, R.id.my_money)).equals("50"), 5000));
    // this month's number is avoided: MyCountActivity widens this month back to 2014
    boolean feb = Calendar.getInstance().get(Calendar.MONTH) != Calendar.FEBRUARY;
    view(count, R.id.choose_calendar).performClick();
    // Picks February 2020 unless this is February, else November 2019; in either month the newest
    // row is a -2 on the last day and the oldest a +1 on the first, e.g. 02-29 in leap year 2020.
    pick(feb ? 2020 : 2019, feb ? 2 : 11);
    assertEquals(feb ? "2020年2月" : "2019年11月", text(view(count, R.id.calendar_text)));
    ListView records = view(count, R.id.list_view);
    // Waits for both the adapter count and the laid-out children, because rows exist only after
    // layout and the adapter may not be set yet.
    assertTrue(Idle.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2 && records.getChildCount() == 2, 5000));
    assertEquals(feb ? "02-29" : "11-30", text(records.getChildAt(0).findViewById(R.id.title_text)));
    assertEquals("-2元", text(records.getChildAt(0).findViewById(R.id.money_text)));
    assertEquals(feb ? "02-01" : "11-01", text(records.getChildAt(1).findViewById(R.id.title_text)));
    assertEquals("+1元", text(records.getChildAt(1).findViewById(R.id.money_text)));
    // this month's number in an earlier year lists that month only
    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
    // The adapter shown now is kept, so the wait below ends only on the list from the new request
    // and not on the one already shown.
    Object shown = records.getAdapter();
    view(count, R.id.choose_calendar).performClick();
    pick(2020, m);
    // Expected counts for the current month m in 2020: two records if m is February, one if
    // January or March, none otherwise; e.g. in May, 2020年5月 must list nothing.
    assertTrue(Idle.until(() -> records.getAdapter() != shown && records.getAdapter().getCount() == (m == 2 ? 2 : m <= 3 ? 1 : 0), 5000));
  }

  private static <T extends Activity> T open(Activity from, Class<T> screen) {
    // Pops the intent the last click queued; the class check fails the test if that click opened
    // another screen.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(screen, next).setup().get();
  }
}
