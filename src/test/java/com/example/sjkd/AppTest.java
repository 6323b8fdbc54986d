/*
 * Gives each test a fresh backend server and reset app statics. startServer clears the xUtils
 * application handle and the listed App statics by reflection, sets user type, auto-login,
 * dataChange and tishiI to fixed values, starts BackendServer on port 0 with two shared seed files
 * plus any extraSeed, and points http.proxyPort at it. stopServer waits for the xUtils pools to go
 * idle, drains the main looper, moves the proxy to port 9 and stops the server. The helpers log in
 * through the real login screen and read views, text and toasts.
 */
package com.example.sjkd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sjkd.server.BackendServer;
import com.example.sjkd.ui.login_register.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.x;

import java.util.concurrent.ThreadPoolExecutor;

/** Base of the tests: the backend stand-in on a free port behind the HTTP proxy, the app's statics fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected BackendServer server;

  @Before
  public void startServer() throws Exception {
    // x.Ext.app is cleared so xUtils does not keep the previous test's application.
    ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
    // Each listed static is nulled so the user data, location, area ids and screen references of
    // one test do not carry into the next.
    for (String field : new String[] {"User_data", "keepTishi", "locationAddress", "locationPCA", "locationA", "locationC",
        "locationP", "area_id", "province_id", "city_id", "start_area_id", "start_province_id", "start_city_id",
        "end_area_id", "end_province_id", "end_city_id", "lat", "lng", "Ticket", "User_Id", "soundPool", "mainActivity",
        "tijiaoOrderActivity"}) {
      ReflectionHelpers.setStaticField(App.class, field, null);
    }
    App.User_type = App.User_Type_User;
    App.Auto_login = true;
    App.dataChange = false;
    App.tishiI = 4;
    String[] seeds = {"stubs/server/seed.json", "src/test/resources/seed-test.json", extraSeed()};
    // With no extra seed only the first two paths are passed, so no null path reaches the server.
    server = BackendServer.start(0, extraSeed() == null ? java.util.Arrays.copyOf(seeds, 2) : seeds);
    // The server's port becomes the HTTP proxy port, so the app's HTTP requests go to this server.
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
  }

  @After
  public void stopServer() throws Exception {
    // answers and pictures still on their way reach their screens in this test, not in the next test's set-up
    Idle.until(AppTest::xutilsIdle, 3000);
    shadowOf(Looper.getMainLooper()).idle();
    // The proxy is moved to port 9 before the stop, so a request that still starts does not reach
    // a later test's server.
    System.setProperty("http.proxyPort", "9");
    server.stop();
  }

  private static boolean xutilsIdle() {
    // True only when all four xUtils executors (HTTP, cache, image loader, default task) have no
    // running task and an empty queue; their fields are read by reflection, and a missing class
    // fails loudly as IllegalStateException.
    String[][] pools = {{"org.xutils.http.HttpTask", "HTTP_EXECUTOR"}, {"org.xutils.http.HttpTask", "CACHE_EXECUTOR"},
        {"org.xutils.image.ImageLoader", "EXECUTOR"}, {"org.xutils.common.task.TaskProxy", "sDefaultExecutor"}};
    for (String[] p : pools) {
      ThreadPoolExecutor pool;
      try {
        pool = ReflectionHelpers.<PriorityExecutor>getStaticField(Class.forName(p[0]), p[1]).getThreadPoolExecutor();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
    }
    return true;
  }

  /** A test class's own seed file (src/test/resources/...), added to the shared ones; none by default. */
  protected String extraSeed() {
    return null;
  }

  /** Logs in through the login screen as a user would; returns the intent of the screen it opens. */
  protected Intent login(String mobile, String password) throws InterruptedException {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    this.<EditText>view(login, R.id.tel_edit).setText(mobile);
    this.<EditText>view(login, R.id.code_edit).setText(password);
    view(login, R.id.login_btn).performClick();
    // The login screen finishes once the server has answered; up to 5 s are allowed before the
    // test fails.
    assertTrue("login answered", Idle.until(login::isFinishing, 5000));
    Intent next;
    do { // the permission request comes first, without a component
      next = shadowOf(login).getNextStartedActivity();
    } while (next != null && next.getComponent() == null);
    // The remaining intents are cleared so that a later read in the test sees only what was
    // started after login.
    shadowOf(app()).clearNextStartedActivities();
    return next;
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> T view(Activity activity, int id) {
    // Unchecked cast to whatever view type the caller expects; a wrong type fails at the caller's
    // assignment.
    return (T) activity.findViewById(id);
  }

  protected static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  protected static boolean toasted(String text) {
    // Only the latest toast counts, so an earlier toast with the same text no longer matches once
    // another has been shown.
    return text.equals(ShadowToast.getTextOfLatestToast());
  }

  protected static android.app.Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
