package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.sjkd.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
  @Test
  public void senderLogsInAndSeesSenderHome() throws Exception {
    Intent next = login("13800000001", "123456");
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(toasted("登录成功"));
    assertEquals("1", App.getUser_Id());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    assertTrue(Idle.until(() -> main.findViewById(R.id.banner) != null, 2000));
  }
}
