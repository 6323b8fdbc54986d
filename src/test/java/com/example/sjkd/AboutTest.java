/*
 * Drives the about screen and the screens it leads to against the backend that AppTest starts,
 * checking the version label, four web pages, the dial prompt for the area's service phone, and
 * complaints filed by a sender and by a courier account. Each test logs in through AppTest.login
 * first. It then walks from screen to screen with next, which turns the intent a click queued into
 * a fully set-up activity. Results are read back from the UI (toast, dialog, HUD text) and from
 * the complaints the server recorded.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.sjkd.ui.leftview.AboutActivity;
import com.example.sjkd.ui.leftview.TousuActivity;
import com.example.sjkd.ui.leftview.tousu.TousuFadanActivity;
import com.example.sjkd.ui.leftview.tousu.TousuJiedanActivity;
import com.example.sjkd.ui.main.WebActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutTest extends AppTest {
  /** Clicks a view and starts the screen it asks for. */
  private <T extends Activity> T next(Activity from, int id, Class<T> screen) {
    // Clicks first, then pops the one intent that click queued; the class-name check fails the
    // test if the click opened a different screen, before that screen is built and returned.
    view(from, id).performClick();
    Intent i = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(screen, i).setup().get();
  }

  @Test
  public void aboutShowsVersionOpensPagesAndDialsTheAreasServicePhone() throws Exception {
    login("13800000001", "123456");
    // The area is set before the about screen is built, so the service phone it loads is the one
    // for this area id.
    App.setArea_id("140321");
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertTrue(text(view(about, R.id.tv_version)).endsWith("V1.0"));
    // The three arrays are parallel: index i pairs a clickable view with the title extra and the
    // page path the web view must load, e.g. i=0 pairs tv_help with 使用帮助 and getPageInfo?type=2.
    int[] ids = {R.id.tv_help, R.id.tv_shouming, R.id.xieyi_1, R.id.xieyi_2};
    String[] titles = {"使用帮助", "产品说明", "平台信息使用承诺书", "用户注册协议"};
    String[] paths = {"/Api/index/getPageInfo?type=2", "/Api/index/getPageInfo?type=3", "/Api/index/peisong", "/Api/index/zhuce"};
    for (int i = 0; i < ids.length; i++) {
      // Every round clicks on the same about instance; next pops one started intent per click, so
      // the rounds never see each other's intents.
      WebActivity web = next(about, ids[i], WebActivity.class);
      assertEquals(titles[i], web.getIntent().getStringExtra("title"));
      assertEquals("http://203.0.113.1:8080" + paths[i], shadowOf((WebView) view(web, R.id.web_view)).getLastLoadedUrl());
    }
    // The phone text is filled by an asynchronous request, so it is polled for up to 5000 ms
    // before the click rather than read once.
    assertTrue(Idle.until(() -> "0353-6020000".equals(text(view(about, R.id.tv_dianhua))), 5000));
    view(about, R.id.tv_dianhua).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("确定拨打0353-6020000?", shadowOf(ask).getMessage().toString());
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The dial intent is started from the dialog button's handler; idling the main looper lets any
    // posted work run before the started intent is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent dial = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0353-6020000", dial.getDataString());
  }

  @Test
  public void senderComplaintReachesTheServer() throws Exception {
    login("13800000001", "123456");
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    TousuActivity tousu = next(about, R.id.tv_tousu, TousuActivity.class);
    TousuFadanActivity form = next(tousu, R.id.tousu_fadan, TousuFadanActivity.class);
    // Spaces are typed around the text on purpose: the server must receive it trimmed, as the
    // content assertion below expects.
    this.<EditText>view(form, R.id.content).setText("  快递员态度差  ");
    view(form, R.id.tijiao).performClick();
    assertTrue(Idle.until(() -> toasted("投诉已提交，我们会尽快处理"), 5000));
    JSONObject c = server.complaints.get(0);
    assertEquals("1", c.getString("user_id"));
    assertEquals("1", c.getString("type"));
    assertEquals("快递员态度差", c.getString("content"));
    // Advancing the looper clock by one second lets the form's delayed finish run, which the next
    // line checks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(form.isFinishing());
  }

  @Test
  public void courierComplaintNeedsContentAndFilesAsTypeTwo() throws Exception {
    login("13800000002", "123456");
    TousuActivity tousu = Robolectric.buildActivity(TousuActivity.class).setup().get();
    TousuJiedanActivity form = next(tousu, R.id.tousu_jiedan, TousuJiedanActivity.class);
    EditText content = view(form, R.id.content);
    // Spaces only: the form must treat this as empty, show 请输入内容 in the HUD and send nothing.
    content.setText("   ");
    view(form, R.id.tijiao).performClick();
    assertEquals("请输入内容", ProfileTest.hud());
    // Here a false result is the expectation: no complaint may reach the server within 300 ms.
    assertFalse(Idle.until(() -> !server.complaints.isEmpty(), 300));
    content.setText("发单人不在取件地址");
    view(form, R.id.tijiao).performClick();
    assertTrue(Idle.until(() -> !server.complaints.isEmpty(), 5000));
    // A courier account files as type 2 under its own user id 2, where the sender above filed as
    // type 1.
    assertEquals("2", server.complaints.get(0).getString("type"));
    assertEquals("2", server.complaints.get(0).getString("user_id"));
  }
}
