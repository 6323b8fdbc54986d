/*
 * Robolectric checks of the main screen's side drawer: the profile header, the menu rows for a
 * member and for a courier account, the screen each row starts, the system message list and the
 * share dialog. main logs in and builds MainActivity. rows renders every adapter row and reads one
 * text view from each. open clicks a menu row and reports which activity that click started. The
 * tests read and change the fake server's users before building screens, so that state must be set
 * before main is called.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.sjkd.ui.leftview.AboutActivity;
import com.example.sjkd.ui.leftview.MyAccountActivity;
import com.example.sjkd.ui.leftview.MyOrderActivity;
import com.example.sjkd.ui.leftview.MyQiangOrderActivity;
import com.example.sjkd.ui.leftview.PersonalInfoActivity;
import com.example.sjkd.ui.leftview.RenZhengActivity;
import com.example.sjkd.ui.leftview.SystemMsgActivity;
import com.example.sjkd.ui.main.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {
  /**
   * Points this class at its own extra seed JSON, which the base class uses for its fixtures.
   */
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-tdrawer.json";
  }

  /**
   * The intent returned by login is the launch intent. Clearing the queue of started activities
   * after setup means open() and later getNextStartedActivity calls see only what a click started,
   * not anything started while the screen was set up.
   */
  private MainActivity main(String mobile) throws InterruptedException {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, login(mobile, "123456")).setup().get();
    shadowOf(main).clearNextStartedActivities();
    return main;
  }

  /**
   * Each row is built fresh through getView with no convertView, so no recycled row can carry
   * stale text. An empty adapter gives an empty list.
   */
  private static List<String> rows(ListView list, int id) {
    List<String> out = new ArrayList<>();
    ListAdapter a = list.getAdapter();
    for (int i = 0; i < a.getCount(); i++) out.add(text(a.getView(i, null, list).findViewById(id)));
    return out;
  }

  private ListView menu(MainActivity main) {
    return view(main, R.id.left_view).findViewById(R.id.list_view);
  }

  /** Clicks a menu row; returns the class name of the screen it starts (null if none). */
  private String open(MainActivity main, int position) {
    // getNextStartedActivity removes the intent it returns. A row that opens a dialog instead of a
    // screen therefore yields null, even when earlier clicks started activities.
    menu(main).performItemClick(null, position, 0);
    Intent next = shadowOf(main).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void courierDrawerShowsProfileAndEachEntryOpensItsScreen() throws Exception {
    // Set before login so the header shows them: grade 3 becomes "LV3", honor_point 88 becomes the
    // points line, and grade_num 40 becomes the progress bar value.
    server.users.get("2").put("grade", "3").put("grade_num", "40").put("honor_point", "88");
    MainActivity main = main("13800000002");
    view(main, R.id.top_menu_left).performClick();
    DrawerLayout drawer = view(main, R.id.activity_main);
    // Runs at most 10 frames of 100 ms fake time, so the drawer has one simulated second to open.
    // The loop stops early once it is open. The assertion below fails if it is still sliding.
    for (int frame = 0; frame < 10 && !drawer.isDrawerOpen(view(main, R.id.left_layout)); frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      drawer.computeScroll(); // a frame: Robolectric does not draw, so the slide advances here
    }
    assertTrue(drawer.isDrawerOpen(view(main, R.id.left_layout)));
    View left = view(main, R.id.left_view);
    assertEquals("李师傅(快递员)", text(left.findViewById(R.id.name)));
    assertEquals("LV3", text(left.findViewById(R.id.tv_dengji)));
    assertEquals("信誉点:88点", text(left.findViewById(R.id.xinyudian)));
    assertEquals(40, ((ProgressBar) left.findViewById(R.id.bar)).getProgress());
    assertEquals(Arrays.asList("申请配送员", "个人账户", "我发的订单", "我接的订单", "系统消息", "分享", "关于我们"),
        rows(menu(main), R.id.title_text));
    // Indexes match the seven menu positions. The share row (index 5) opens a dialog rather than
    // an activity, so it is null and skipped.
    Class<?>[] screens = {RenZhengActivity.class, MyAccountActivity.class, MyOrderActivity.class,
        MyQiangOrderActivity.class, SystemMsgActivity.class, null, AboutActivity.class};
    for (int i = 0; i < screens.length; i++) {
      if (screens[i] != null) assertEquals(screens[i].getName(), open(main, i));
    }
    // The header button is separate from the list and opens the personal info screen.
    view(main, R.id.top_btn).performClick();
    assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void senderMenuLeavesOutGrabbedOrdersAndKeepsEntriesAligned() throws Exception {
    // The member account has no grabbed-orders row, so every entry after position 2 moves up by
    // one. The clicks below check that the screens follow the shown rows: position 3 is system
    // messages, 4 is share (no activity, a dialog shows) and 5 is about.
    MainActivity main = main("13800000001");
    assertEquals("张三(会员)", text(view(main, R.id.left_view).findViewById(R.id.name)));
    List<String> menu = rows(menu(main), R.id.title_text);
    assertEquals(Arrays.asList("申请配送员", "个人账户", "我发的订单", "系统消息", "分享", "关于我们"), menu);
    assertEquals(MyOrderActivity.class.getName(), open(main, 2));
    assertEquals(SystemMsgActivity.class.getName(), open(main, 3));
    assertNull(open(main, 4));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(AboutActivity.class.getName(), open(main, 5));
  }

  @Test
  public void systemMessagesListTheUsersAndEveryonesMessagesNewestFirst() throws Exception {
    login("13800000001", "123456");
    SystemMsgActivity msgs = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
    ListView list = view(msgs, R.id.list_view);
    // The list is filled asynchronously, so this waits up to 5 s for an adapter.
    assertTrue(Idle.until(() -> list.getAdapter() != null, 5000));
    assertEquals(Arrays.asList("平台公告", "订单已送达"), rows(list, R.id.title));
    assertEquals(Arrays.asList("春节期间正常配送", "您的订单101已送达"), rows(list, R.id.content));
    SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    // Newest first: 1700003600000 is 3,600,000 ms (one hour) after 1700000000000. Formatting with
    // the same pattern in the default zone keeps the check independent of the machine's time zone.
    assertEquals(Arrays.asList(f.format(new Date(1700003600000L)), f.format(new Date(1700000000000L))), rows(list, R.id.date));
  }

  @Test
  public void shareGoesOutToTheInstalledAppOnly() throws Exception {
    MainActivity main = main("13800000001");
    // Position 4 is the share row for a member account.
    open(main, 4);
    Dialog share = ShadowDialog.getLatestDialog();
    PackageInfo qq = new PackageInfo();
    qq.packageName = "com.tencent.mobileqq";
    // Only the QQ package is installed, so the WeChat button must start nothing while the QQ
    // button sends.
    shadowOf(app().getPackageManager()).installPackage(qq);
    share.findViewById(R.id.weixin).performClick();
    // Runs any work the click posted before checking that nothing was started.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull("WeChat is not installed", shadowOf(app()).getNextStartedActivity());
    share.findViewById(R.id.qq).performClick();
    Intent sent = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.tencent.mobileqq", sent.getPackage());
    String body = sent.getStringExtra(Intent.EXTRA_TEXT);
    // The shared text must carry the service link and end with the share API path.
    assertTrue(body, body.contains("https://delivery.example/") && body.endsWith("/Api/index/share"));
    share.findViewById(R.id.cancel).performClick();
    assertFalse(share.isShowing());
  }
}
