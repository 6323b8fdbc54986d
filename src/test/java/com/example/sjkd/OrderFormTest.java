/*
 * Drives the sender's order form (NextActivity), its more-options screen (NextMoreActivity) and
 * the submit-and-pay screen (TiJiaoOrderActivity) with Robolectric, against the test server
 * inherited from AppTest. Most tests start from form(). It logs in, opens the form with fixed
 * price, distance and address extras, and answers the delivery-time dialog. more() builds on
 * form() by filling the fields and following the request-code-100 start into NextMoreActivity.
 * Robolectric does not pass results between the activities it builds, so each hand-off is replayed
 * with receiveResult. Pop-ups, dialogs and number wheels are reached through the static helpers
 * pop(), inDialog() and pick(), which look at the windows most recently shown.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sjkd.ui.leftview.YouHuiQuanActivity;
import com.example.sjkd.ui.order.NextActivity;
import com.example.sjkd.ui.order.NextMoreActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Order form, more options, submit and pay, and the rules of their totals and checks. */
public class OrderFormTest extends AppTest {
  /**
   * Hook from AppTest that returns the path of this class's extra seed data.
   */
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-torder.json";
  }

  /** The phone book: contacts 7 and 8 with one number each. */
  public static class PhoneBook extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Serves both the contact-picker result and a phone lookup. The id comes from the first
     * selection argument when one is given, else from the URI's last path segment, so
     * ".../contacts/7" and selection args {"7"} reach the same row. Any other id yields an empty
     * cursor that still has the three columns.
     */
    @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
      String id = args != null ? args[0] : uri.getLastPathSegment();
      MatrixCursor c = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
      // Contact 7's number carries leading and trailing spaces, yet the first test expects
      // "13900000007" in the pay intent, so the form must trim what it reads.
      if (id.equals("7")) c.addRow(new Object[] {7, "张小明", " 13900000007 "});
      if (id.equals("8")) c.addRow(new Object[] {8, "李小红", "13900000008"});
      return c;
    }
    /**
     * Only query is used by the tests; the other operations do nothing.
     */
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void orderFormTakesContactsVehicleCouponSameDayAndConfirms() throws Exception {
    // Registers PhoneBook under the contacts authority, so the form's lookups after a contact pick
    // resolve to the rows above.
    Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    NextActivity a = form("当日达");
    // With the "当日达" option the total settles at 9.0; it appears asynchronously, hence the wait.
    assertTrue(Idle.until(() -> text(view(a, R.id.price)).equals("总价:9.0元"), 5000));
    view(a, R.id.rl_peisong).performClick();
    // Vehicle wheel position 1 is "小面包车", which adds 10 to the 9.0 total, giving 19.0.
    pick(1);
    assertEquals("小面包车", text(view(a, R.id.peisong)));
    assertEquals("总价:19.0元", text(view(a, R.id.price)));
    contact(a, R.id.iv, 7);
    contact(a, R.id.iv1, 8);
    assertEquals("张小明", text(view(a, R.id.name)));
    assertEquals("李小红", text(view(a, R.id.name1)));
    view(a, R.id.rl_jifen).performClick();
    // Clicking the coupon row starts YouHuiQuanActivity for a result; the test builds that screen
    // from the same intent.
    IntentForResult forCoupon = shadowOf(a).getNextStartedActivityForResult();
    YouHuiQuanActivity q = Robolectric.buildActivity(YouHuiQuanActivity.class, forCoupon.intent).setup().get();
    ListView list = view(q, R.id.listView);
    // Waits until the coupon list has loaded its two rows before clicking the first.
    assertTrue(Idle.until(() -> list.getChildCount() == 2, 5000));
    list.performItemClick(list.getChildAt(0), 0, 0);
    view(q, R.id.top_menu_right).performClick();
    // The coupon screen's result code and intent are handed to the form by hand.
    shadowOf(a).receiveResult(forCoupon.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
    assertEquals("5.0元", text(view(a, R.id.youhuiquan)));
    // The chosen 5.0 coupon brings 19.0 down to 14.0.
    assertEquals("总价:14.0元", text(view(a, R.id.price)));
    type(a, R.id.type, "文件");
    // The confirmation pop-up must show the form's total. The pay intent must carry the trimmed
    // sender phone, vehicle id 2 for wheel position 1, coupon id 501 and "that_time" 1 for the
    // same-day option.
    Intent pay = confirm(a, R.id.btn_tijiao, "总价:14.0元");
    assertEquals(TiJiaoOrderActivity.class.getName(), pay.getComponent().getClassName());
    assertEquals("13900000007", pay.getStringExtra("phone"));
    assertEquals("李小红", pay.getStringExtra("name1"));
    assertEquals("2", pay.getStringExtra("vehicleid"));
    assertEquals("501", pay.getStringExtra("coupon"));
    assertEquals("1", pay.getStringExtra("that_time"));
    assertEquals("14.0", pay.getStringExtra("total"));
  }

  @Test
  public void orderFormChecksFieldsAndRefusesCouponNotBelowSubtotal() throws Exception {
    // Submitting an empty form must have shown each of the five missing-field toasts and must not
    // open the confirmation pop-up.
    NextActivity a = form("限时达");
    view(a, R.id.btn_tijiao).performClick();
    for (String m : new String[] {"请输入寄件人姓名", "请输入寄件人电话", "请输入收件人姓名", "请输入收件人电话", "请输入物品名称"}) {
      assertTrue(m, ShadowToast.showedToast(m));
    }
    // pop() returns the app's latest pop-up, so null here also relies on no earlier pop-up in this
    // test.
    assertNull(pop());
    fill(a);
    // A coupon is accepted only if its money is below the subtotal. 10 against a 10.0 total is
    // refused with a dialog, and total and coupon field stay unchanged. 9.5 leaves 0.5, and its id
    // 502 travels on.
    coupon(a, R.id.rl_jifen, "10", "501");
    assertTrue(inDialog("优惠券金额要小于配送总金额") != null);
    assertEquals("总价:10.0元", text(view(a, R.id.price)));
    assertEquals("", text(view(a, R.id.youhuiquan)));
    coupon(a, R.id.rl_jifen, "9.5", "502");
    assertEquals("总价:0.5元", text(view(a, R.id.price)));
    assertEquals("502", confirm(a, R.id.btn_tijiao, "总价:0.5元").getStringExtra("coupon"));
  }

  @Test
  public void moreOptionsTipInsuranceInvoiceAndPickupTimeGoToSubmit() throws Exception {
    NextMoreActivity m = more();
    // This screen does not open the vehicle dialog on its own; clicking the vehicle text does.
    assertNull(inDialog("选择车型"));
    view(m, R.id.peisong).performClick();
    pick(1);
    assertEquals("小面包车", text(view(m, R.id.peisong)));
    // The tip starts at 1.0 and moves by one per press, since another test sees one minus press
    // give 0.0. So plus, plus, minus leaves 2.0.
    for (int id : new int[] {R.id.tv_jia, R.id.tv_jia, R.id.tv_jian}) view(m, id).performClick();
    assertEquals("2.0", text(view(m, R.id.num)));
    view(m, R.id.rl_baojia).performClick();
    // Insurance wheel position 1 is the "100元" option, which adds 1 to the total.
    pick(1);
    assertTrue(Idle.until(() -> text(view(m, R.id.baojia)).equals("100元"), 5000));
    invoice(m, "某公司", "阳泉市城区");
    // Base 10, vehicle 10, tip 2 and insurance 1 make 23. The invoice multiplies that by 1.17,
    // giving 26.91, which is also the "total" extra checked below.
    assertEquals((10 + 10 + 2 + 1) * 1.17, total(m), 0.01);
    // Choosing to wait enables the pickup time. Accepting the time wheels as they stand must give
    // "MM月dd日 HH:mm" text, which travels as the "time" extra.
    view(m, R.id.wait).performClick();
    view(m, R.id.time).performClick();
    pick();
    String time = text(view(m, R.id.time));
    assertTrue(time, time.matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
    Intent pay = confirm(m, R.id.btn_tijiao, text(view(m, R.id.total)));
    assertEquals("2.0", pay.getStringExtra("plus_amount"));
    assertEquals("100", pay.getStringExtra("insured"));
    assertEquals("某公司", pay.getStringExtra("fp_name"));
    assertEquals(time, pay.getStringExtra("time"));
    assertEquals("2", pay.getStringExtra("vehicleid"));
    assertEquals(26.91, Double.parseDouble(pay.getStringExtra("total")), 0.01);
  }

  @Test
  public void moreOptionsTotalsRules() throws Exception {
    NextMoreActivity m = more();
    // With the tip down to zero only the base price of 10 remains.
    view(m, R.id.tv_jian).performClick();
    assertEquals("0.0", text(view(m, R.id.num)));
    assertEquals(10, total(m), 0.001);
    view(m, R.id.rl_fapiao).performClick();
    PopupWindow pop = pop();
    // An invoice with a name but no address is refused with a toast.
    type(pop, R.id.fapiao_name, "某公司");
    pop.getContentView().findViewById(R.id.tv_publish).performClick();
    assertTrue(ShadowToast.showedToast("请输入邮寄地址"));
    // An address without a name is refused too; the pop-up stays open and the total is unchanged.
    type(pop, R.id.fapiao_name, "");
    type(pop, R.id.fapiao_address, "阳泉市");
    pop.getContentView().findViewById(R.id.tv_publish).performClick();
    assertTrue(ShadowToast.showedToast("请输入发票名称"));
    assertTrue(pop.isShowing());
    assertEquals(10, total(m), 0.001);
    invoice(m, "某公司", "阳泉市");
    // A complete invoice adds 17 percent (10 × 1.17 = 11.7); publishing two empty fields removes
    // it again.
    assertEquals(11.7, total(m), 0.001);
    invoice(m, "", "");
    assertEquals(10, total(m), 0.001);
    view(m, R.id.rl_baojia).performClick();
    pick(1);
    // Insurance position 1 adds 1, giving 11.
    assertTrue(Idle.until(() -> Math.abs(total(m) - 11) < 0.001, 5000));
    // The 10 coupon is refused and 11 stays; the 9.5 coupon is taken, and 11 − 9.5 = 1.5.
    coupon(m, R.id.youhuiquan, "10", "501");
    assertTrue(inDialog("优惠券金额要小于配送总金额") != null);
    assertEquals(11, total(m), 0.001);
    coupon(m, R.id.youhuiquan, "9.5", "502");
    assertEquals(1.5, total(m), 0.001);
    // With "wait" chosen but no time set, the confirmation pop-up is still shown and confirmed,
    // then a "请输入时间" dialog appears.
    view(m, R.id.wait).performClick();
    confirmPop(m, R.id.btn_tijiao);
    assertTrue(inDialog("请输入时间") != null);
    // Drains every recorded start-for-result; none may use request code 100, so the pay screen was
    // never started.
    for (IntentForResult r; (r = shadowOf(m).getNextStartedActivityForResult()) != null; ) assertNotEquals(100, r.requestCode);
  }

  @Test
  public void submitAndPayWaitsUnpaidThenPaysTheSameOrder() throws Exception {
    NextActivity a = form("限时达");
    fill(a);
    Intent pay = confirm(a, R.id.btn_tijiao, "总价:10.0元");
    // The pay screen is built from the form's intent; its label uses a full-width colon.
    TiJiaoOrderActivity t = Robolectric.buildActivity(TiJiaoOrderActivity.class, pay).setup().get();
    assertEquals("总价：10.0元", text(view(t, R.id.tj_total)));
    // Order count before paying, so the test can show that both attempts use one order.
    int orders = server.orders.size();
    // With the default gateway the payment does not complete. A toast says so and the screen
    // stays, but the order is already stored with status 1 and the form's data.
    view(t, R.id.tj_pay).performClick();
    assertTrue(Idle.until(() -> ShadowToast.showedToast("支付未完成"), 5000));
    assertFalse(t.isFinishing());
    JSONObject o = null;
    // Finds the order by its goods name; if several match, the last one wins.
    for (JSONObject x : server.orders.values()) if (x.getString("goods_name").equals("文件")) o = x;
    assertEquals(orders + 1, server.orders.size());
    assertEquals(1, o.getInt("status"));
    assertEquals("1", o.getString("user_id"));
    assertEquals("13900000008", o.getString("end_username_tel"));
    assertEquals("10.0", o.getString("payment_amount"));
    // Once the gateway accepts, paying again must move that same stored object to status 2 without
    // adding an order, and the screen finishes with result 100.
    server.setPaymentGateway(x -> true);
    view(t, R.id.tj_pay).performClick();
    assertTrue(Idle.until(t::isFinishing, 5000));
    assertEquals(100, shadowOf(t).getResultCode());
    assertTrue(toasted("支付成功"));
    assertEquals(orders + 1, server.orders.size());
    assertEquals(2, o.getInt("status"));
    // Relaying result 100 to the form closes it too.
    shadowOf(a).receiveResult(pay, 100, null);
    assertTrue(a.isFinishing());
  }

  // --- helpers (some also used by other classes)

  private NextActivity form(String time) throws Exception {
    // Logs in as the sender account and sets the current, start and end area to one id before the
    // form is built.
    login("13800000001", "123456");
    App.setArea_id("140311");
    App.start_area_id = App.end_area_id = "140311";
    // Extras give a base price of 10, a distance of 2.8 and a weight of 5.0, plus the sender and
    // receiver addresses and coordinates.
    Intent in = new Intent(app(), NextActivity.class).putExtra("price", "10").putExtra("meter", "2.8").putExtra("weight", "5.0")
        .putExtra("ji_Address", "阳泉市人民政府").putExtra("shou_Address", "阳泉站").putExtra("ji_lat", "37.857")
        .putExtra("ji_lng", "113.602").putExtra("shou_lat", "37.880").putExtra("shou_lng", "113.590");
    NextActivity a = Robolectric.buildActivity(NextActivity.class, in).setup().get();
    // The form loads asynchronously. It is ready when the default vehicle "电动车" shows and a dialog
    // offering the requested time option is open; the vehicle dialog must not have opened by
    // itself.
    assertTrue(Idle.until(() -> text(view(a, R.id.peisong)).equals("电动车") && inDialog(time) != null, 5000));
    assertNull(inDialog("选择车型"));
    // Clicking the option's text picks it, which sets the starting total: 10.0 for "限时达", 9.0 for
    // "当日达".
    inDialog(time).performClick();
    return a;
  }

  private void fill(NextActivity a) {
    // Sender name and phone, receiver name and phone, and goods name, paired by index with ids;
    // the submit tests read these values back from the intent and the server.
    String[] f = {"张小明", "13900000007", "李小红", "13900000008", "文件"};
    int[] ids = {R.id.name, R.id.phone, R.id.name1, R.id.phone1, R.id.type};
    for (int i = 0; i < ids.length; i++) type(a, ids[i], f[i]);
  }

  private NextMoreActivity more() throws Exception {
    NextActivity a = form("限时达");
    fill(a);
    // The top-right menu must start NextMoreActivity for request code 100, and the screen is built
    // from that same intent.
    view(a, R.id.top_menu_right).performClick();
    IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(100, next.requestCode);
    NextMoreActivity m = Robolectric.buildActivity(NextMoreActivity.class, next.intent).setup().get();
    // The screen is ready once the "加载中..." loading dialog is gone.
    assertTrue(Idle.until(() -> inDialog("加载中...") == null, 5000));
    return m;
  }

  /**
   * Simulates a contact pick. The button must start ACTION_PICK, and the reply is a contacts URI
   * ending in the id, which PhoneBook resolves.
   */
  private void contact(Activity a, int button, long id) {
    view(a, button).performClick();
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
  }

  /** Opens the coupon choice and answers it as YouHuiQuanActivity does. */
  private void coupon(Activity a, int opener, String money, String id) {
    view(a, opener).performClick();
    IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
    // The form's coupon row and the more-options coupon field both use request code 30; the reply
    // uses result code 1.
    assertEquals(30, r.requestCode);
    shadowOf(a).receiveResult(r.intent, 1, new Intent().putExtra("money", money).putExtra("id", id));
  }

  /**
   * Fills and publishes the invoice pop-up, which must then close. Two filled fields and two empty
   * fields (used to remove an invoice) both count as valid.
   */
  private void invoice(Activity a, String name, String address) {
    view(a, R.id.rl_fapiao).performClick();
    PopupWindow pop = pop();
    type(pop, R.id.fapiao_name, name);
    type(pop, R.id.fapiao_address, address);
    pop.getContentView().findViewById(R.id.tv_publish).performClick();
    assertFalse(pop.isShowing());
  }

  /**
   * Parses the bare number shown as the more-options total; text with a unit or empty text throws
   * NumberFormatException.
   */
  private static double total(Activity m) {
    return Double.parseDouble(text(m.findViewById(R.id.total)));
  }

  /** Clicks the submit button, checks the confirmation pop-up's text and confirms; returns the submit screen's intent. */
  private Intent confirm(Activity a, int button, String shown) {
    assertEquals(shown, text(confirmPop(a, button)));
    // Confirming must start the next screen with request code 100.
    IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(100, next.requestCode);
    return next.intent;
  }

  /**
   * The info view is fetched before btn_start is pressed, so it belongs to the confirmation
   * pop-up; it is returned for the caller to read.
   */
  private static View confirmPop(Activity a, int button) {
    a.findViewById(button).performClick();
    View info = pop().getContentView().findViewById(R.id.text_info);
    pop().getContentView().findViewById(R.id.btn_start).performClick();
    return info;
  }

  /**
   * The latest pop-up shown in the app, or null when none has been shown. It may already be
   * dismissed, so callers check isShowing where that matters.
   */
  static PopupWindow pop() {
    return shadowOf(app()).getLatestPopupWindow();
  }

  /**
   * Casts, so the id must name an EditText; the PopupWindow overload below has the same rule.
   */
  static void type(Activity a, int id, String s) {
    ((EditText) a.findViewById(id)).setText(s);
  }

  static void type(PopupWindow p, int id, String s) {
    ((EditText) p.getContentView().findViewById(id)).setText(s);
  }

  /** The view showing that text in an open dialog, or null. */
  static TextView inDialog(String text) {
    // Walks shown dialogs in order and skips closed ones. It compares the whole text exactly and
    // returns the first visible match in the first dialog that has one.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (!d.isShowing()) continue;
      for (View v : all(d.getWindow().getDecorView())) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(text(v))) return (TextView) v;
      }
    }
    return null;
  }

  /** Turns the wheels of the open picker (in level order) as a finger would, so that linked wheels follow, and presses 确定. */
  static void pick(int... values) {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // Searches from the most recently shown dialog backwards. It uses the first one that is still
    // showing and holds at least one NumberPicker.
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (!shown.get(i).isShowing()) continue;
      List<View> views = all(shown.get(i).getWindow().getDecorView());
      List<NumberPicker> wheels = new ArrayList<>();
      for (View v : views) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
      if (wheels.isEmpty()) continue;
      // Values go to the wheels in the order all() lists them, and more values than wheels throws
      // IndexOutOfBoundsException. pick() with no values just presses 确定 and keeps the current
      // selection.
      for (int w = 0; w < values.length; w++) {
        NumberPicker np = wheels.get(w);
        int old = np.getValue();
        np.setValue(values[w]);
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new value, letting dependent wheels update.
        if (shadowOf(np).getOnValueChangeListener() != null) shadowOf(np).getOnValueChangeListener().onValueChange(np, old, values[w]);
      }
      for (View v : views) if (v instanceof Button && text(v).equals("确定")) v.performClick();
      return;
    }
    // Reached when no showing dialog holds a wheel.
    throw new AssertionError("no picker open");
  }

  /**
   * Lists the view itself, then every descendant depth-first, each parent before its children.
   */
  static List<View> all(View v) {
    List<View> l = new ArrayList<>();
    l.add(v);
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(all(((ViewGroup) v).getChildAt(i)));
    return l;
  }

  @Test
  public void refusedCouponKeepsTheOldOneAndCheaperVehicleDropsIt() throws Exception {
    NextActivity a = form("限时达");
    fill(a);
    // Vehicle 1 raises the total from 10.0 to 20.0. The 15 coupon is below it and kept, then the
    // 25 coupon is refused and the 15 one stays, leaving 5.0.
    view(a, R.id.rl_peisong).performClick();
    pick(1);
    coupon(a, R.id.rl_jifen, "15", "501");
    coupon(a, R.id.rl_jifen, "25", "502");
    assertEquals("5.0", confirm(a, R.id.btn_tijiao, "总价:5.0元").getStringExtra("total"));
    view(a, R.id.rl_peisong).performClick();
    // Back on vehicle 0 the total is 10.0, no longer above the 15 coupon, so the coupon is cleared
    // and the pay intent has no coupon extra.
    pick(0);
    assertEquals("", text(view(a, R.id.youhuiquan)));
    Intent pay = confirm(a, R.id.btn_tijiao, "总价:10.0元");
    assertNull(pay.getStringExtra("coupon"));
    assertEquals("10.0", pay.getStringExtra("total"));
  }

  @Test
  public void moreOptionsRefusedCouponKeepsTheOldOneAndLowerTipDropsIt() throws Exception {
    NextMoreActivity m = more();
    // One tip step up lets the 11 coupon be accepted. The 20 coupon is then refused, and the kept
    // one leaves a total of 1.0.
    view(m, R.id.tv_jia).performClick();
    coupon(m, R.id.youhuiquan, "11", "501");
    coupon(m, R.id.youhuiquan, "20", "502");
    assertEquals("1.0", confirm(m, R.id.btn_tijiao, "1.0").getStringExtra("total"));
    // After one step down the 11 coupon no longer passes, so it is cleared; the pay intent then
    // has no coupon extra and a total of 10.0.
    view(m, R.id.tv_jian).performClick();
    assertEquals("", text(view(m, R.id.youhuiquan)));
    Intent pay = confirm(m, R.id.btn_tijiao, "10.0");
    assertNull(pay.getStringExtra("coupon"));
    assertEquals("10.0", pay.getStringExtra("total"));
  }
}
