/*
 * Delivers push messages through push() and checks how MainActivity reacts. For a courier account
 * a pushed order id opens a grab-order pop-up that loads the order, counts down, rings once on
 * App.soundPool and schedules reminders with AlarmManager. Grabbing, closing and a failed load
 * each close the pop-up and end its countdown thread. For a sender account a push with a courier's
 * name and phone shows a courier dialog, and a finished payment plays a separate sound.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.amap.api.maps2d.MapView;
import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends CourierBaseTest {
  private static ShadowAlarmManager alarms() {
    return shadowOf(app().getSystemService(AlarmManager.class));
  }

  private static int rings() {
    // Counts plays of the ring resource on the app-wide sound pool, so the number accumulates over
    // the whole test.
    return shadowOf(App.soundPool).getResourcePlaybacks(R.raw.efef).size();
  }

  private static View pop() {
    // Returns the latest pop-up's content, failing unless it is showing.
    PopupWindow p = shadowOf(app()).getLatestPopupWindow();
    assertTrue(p.isShowing());
    return p.getContentView();
  }

  /** The pop-up is closed and its countdown thread ends. */
  private static void closed(MainActivity main) throws Exception {
    // Reads the private popJiedan object's threadOpen flag by reflection; the countdown thread has
    // up to three seconds to clear it after the window closes.
    assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    assertTrue(Idle.until(() -> !ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(main, "popJiedan"), "threadOpen"), 3000));
  }

  private static void closePop(MainActivity main) throws Exception {
    pop().findViewById(R.id.close_this).performClick();
    closed(main);
  }

  @Test
  public void newOrderPushShowsThePopUpRingsAndGrabs() throws Exception {
    MainActivity main = home("13800000002");
    push("{\"id\": \"101\"}");
    View pop = pop();
    // Waits for the order to load, then checks the distance/goods/weight summary and both
    // addresses.
    assertTrue(Idle.until(() -> "12.0".equals(text(pop.findViewById(R.id.order_money))), 3000));
    assertEquals("2.6km/文件/5.0kg", text(pop.findViewById(R.id.order_message)));
    assertEquals("阳泉市人民政府", text(pop.findViewById(R.id.start_address)));
    assertEquals("阳泉站", text(pop.findViewById(R.id.end_address)));
    // A value below 60 shows the countdown has started ticking.
    assertTrue(Idle.until(() -> Integer.parseInt(text(pop.findViewById(R.id.textview_second))) < 60, 3000));
    pop.findViewById(R.id.change_model).performClick();
    assertEquals(View.VISIBLE, pop.findViewById(R.id.map_view).getVisibility());
    MapView map = pop.findViewById(R.id.map_view);
    // In map mode, three markers must appear once the map is drawn.
    assertTrue(Idle.until(() -> map.getMap().getMapScreenMarkers().size() == 3, 3000));
    assertEquals(1, rings());
    // One ring on arrival, and the first reminder is due about 60 s later, within one second.
    assertEquals(System.currentTimeMillis() + 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 1000);

    pop.findViewById(R.id.qiangdan_btn).performClick();
    assertTrue(Idle.until(() -> toasted("抢单成功"), 3000));
    // Grabbing sets the stored order's status to 3 and closes the pop-up. Accepting the follow-up
    // alert starts navigation with the sender coordinates as start and the receiver coordinates as
    // end.
    assertEquals(3, server.orders.get("101").optInt("status"));
    closed(main);
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("抢单成功，是否进入导航页面", shadowOf(d).getMessage().toString());
    clickDialog(d, AlertDialog.BUTTON_POSITIVE);
    Intent navi = started(main);
    assertEquals(37.857, navi.getDoubleExtra("lat_s", 0), 1e-9);
    assertEquals(113.590, navi.getDoubleExtra("lng_e", 0), 1e-9);
  }

  @Test
  public void reminderRingsFiveMoreTimesAMinuteApartThenStopsAndEachNewOrderStartsAgain() throws Exception {
    MainActivity main = home("13800000002");
    push("{\"id\": \"101\"}");
    int fired = 0;
    // Fires each due reminder in turn, which removes it from the schedule; the cap of 10 ends the
    // loop if reminders never stop.
    for (ShadowAlarmManager.ScheduledAlarm a; (a = alarms().getNextScheduledAlarm()) != null && fired < 10; fired++) {
      a.operation.send();
      idle();
    }
    // Five reminders after the first ring make six rings in all, and App.tishiI is back at 0.
    assertEquals(5, fired);
    assertEquals(6, rings());
    assertEquals(0, App.tishiI);
    // A new push of the same order starts again: the counter reads 4, one more ring sounds and an
    // alarm is scheduled.
    push("{\"id\": \"101\"}");
    assertEquals(4, App.tishiI);
    assertEquals(7, rings());
    assertTrue(alarms().peekNextScheduledAlarm() != null);
    closePop(main);
  }

  @Test
  public void pushAfterTheMainScreenClosedOpensItAndTheSwitchSilencesIt() throws Exception {
    at(37.857, 113.602);
    // The main screen is created and fully destroyed before the push arrives.
    Robolectric.buildActivity(MainActivity.class, login("13800000002", "123456")).setup().pause().stop().destroy();
    shadowOf(app()).clearNextStartedActivities();
    // The push then starts an activity whose intent carries the order id, and a reminder is still
    // scheduled; MainActivity opened from that intent shows the pop-up.
    push("{\"id\": \"101\"}");
    Intent i = shadowOf(app()).getNextStartedActivity();
    assertEquals("101", i.getStringExtra("id"));
    assertTrue(alarms().peekNextScheduledAlarm() != null);
    MainActivity main = open(MainActivity.class, i);
    assertTrue(Idle.until(() -> "12.0".equals(text(pop().findViewById(R.id.order_money))), 3000));
    // A non-null window token shows the pop-up is attached to the activity's window.
    assertNotNull("shown in the attached window", ((WindowManager.LayoutParams) pop().getRootView().getLayoutParams()).token);
    closePop(main);

    // The switch turns ringing off. The pending reminder is taken off first, so the check after
    // the next push sees only new alarms.
    view(main, R.id.switch_select).performClick();
    alarms().getNextScheduledAlarm();
    int before = rings();
    push("{\"id\": \"101\"}");
    assertNull(alarms().peekNextScheduledAlarm());
    assertEquals(before, rings());
    closePop(main);
  }

  @Test
  public void pushedOrderThatCannotBeLoadedClosesThePopUp() throws Exception {
    MainActivity main = home("13800000002");
    push("{\"id\": \"101\"}");
    assertTrue(Idle.until(() -> "12.0".equals(text(pop().findViewById(R.id.order_money))), 3000));
    closePop(main);
    // An unknown order id gives a "订单不存在" toast, and the pop-up closes along with its thread.
    push("{\"id\": \"999\"}");
    assertTrue(Idle.until(() -> toasted("订单不存在"), 3000));
    closed(main);
  }

  @Test
  public void senderIsToldTheCourierAndHearsThePaymentDone() throws Exception {
    MainActivity main = home("13800000001");
    // A push with no id but with a courier name and phone shows the courier dialog.
    push("{\"name\": \"李师傅\", \"phone\": \"13800000002\"}");
    Dialog d = dialog();
    assertTrue(d.isShowing());
    assertEquals("派送员姓名：李师傅", text(d.findViewById(R.id.courier_name)));
    assertEquals("派送员电话：13800000002", text(d.findViewById(R.id.courier_phone)));
    // The call button opens the dialer with a tel: URI rather than placing a call.
    d.findViewById(R.id.courier_call).performClick();
    Intent dial = started(main);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:13800000002", dial.getDataString());
    d.findViewById(R.id.courier_know).performClick();
    assertFalse(d.isShowing());

    // Paying an order through an accepting gateway finishes the pay screen. The main screen then
    // plays the payment-done sound on its own spFaDanOk pool and shows a dialog that again has the
    // courier_know button.
    server.setPaymentGateway(o -> true);
    Intent pay = new Intent(app(), TiJiaoOrderActivity.class).putExtra("ji_lat", "37.857").putExtra("ji_lng", "113.602")
        .putExtra("shou_lat", "37.880").putExtra("shou_lng", "113.590").putExtra("type", "文件").putExtra("num", "5")
        .putExtra("price", "12").putExtra("total", "12");
    TiJiaoOrderActivity t = Robolectric.buildActivity(TiJiaoOrderActivity.class, pay).setup().get();
    t.findViewById(R.id.tj_pay).performClick();
    assertTrue(Idle.until(t::isFinishing, 3000));
    SoundPool done = ReflectionHelpers.getField(main, "spFaDanOk");
    assertTrue(shadowOf(done).wasResourcePlayed(R.raw.fadan_over));
    assertTrue(dialog().isShowing());
    assertTrue(dialog().findViewById(R.id.courier_know) != null);
  }
}
