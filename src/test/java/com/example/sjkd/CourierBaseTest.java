package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Shared setup of the courier-side tests: own seed, a fix in 城区, the courier's home, lists, HUD and dialogs. */
public abstract class CourierBaseTest extends AppTest {
  @Override
  protected String extraSeed() {
    return "src/test/resources/seed-tcourier.json";
  }

  protected static void at(double lat, double lng) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lng);
    l.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
  }

  /** Logs in at 城区 and opens the main screen; waits until its first fix arrived. */
  protected MainActivity home(String mobile) throws Exception {
    at(37.857, 113.602);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, login(mobile, "123456")).setup().get();
    assertTrue(Idle.until(() -> !"0".equals(App.getLat()), 3000));
    return main;
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static String hud(BaseActivity a) {
    return text((TextView) ReflectionHelpers.getField(a.mSVProgressHUD, "status"));
  }

  protected static Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  protected static void push(String extras) {
    app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.example.sjkd")
        .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    idle();
  }

  /** The row of a list showing the goods name, laid out by scrolling to it; null when the list has none. */
  protected static View row(RecyclerView rv, String goods) {
    for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
      rv.scrollToPosition(i);
      rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
      rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
      View v = rv.findViewHolderForAdapterPosition(i).itemView;
      if (goods.equals(text(v.findViewById(R.id.name)))) return v;
    }
    return null;
  }

  /** Drags the list to its end as a finger would (dragging, scrolled, idle). */
  protected static void dragToEnd(RecyclerView rv) {
    ReflectionHelpers.callInstanceMethod(rv, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
    rv.scrollBy(0, 100000);
    ReflectionHelpers.callInstanceMethod(rv, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
  }

  /** The next screen an activity started, skipping the permission requests. */
  protected static Intent started(Activity a) {
    idle();
    Intent i;
    do i = shadowOf(a).getNextStartedActivity(); while (i != null && i.getComponent() == null && i.getAction().endsWith("REQUEST_PERMISSIONS"));
    return i;
  }

  protected static <T extends Activity> T open(Class<T> cls, Intent i) {
    assertEquals(cls.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(cls, i).setup().get();
  }

  protected static void clickDialog(Dialog d, int which) {
    ((AlertDialog) d).getButton(which).performClick();
    idle();
  }
}
