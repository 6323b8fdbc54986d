/*
 * Checks that the package's launch intent targets LoginActivity. Started from that intent, the
 * screen must show the 登录 title, a visible 注册 link, an empty tel_edit field and a visible login
 * button.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.sjkd.ui.login_register.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
  @Test
  public void launcherOpensTheLoginScreen() throws Exception {
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    Activity start = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    // Idles a fixed 100 ms so that posted work runs before the checks.
    Idle.until(() -> false, 100);
    assertEquals("登录", text(view(start, R.id.top_menu_title)));
    assertEquals(View.VISIBLE, view(start, R.id.top_menu_right).getVisibility());
    assertEquals("注册", text(view(start, R.id.top_menu_right)));
    assertTrue(text(view(start, R.id.tel_edit)).isEmpty());
    assertEquals(View.VISIBLE, view(start, R.id.login_btn).getVisibility());
  }
}
