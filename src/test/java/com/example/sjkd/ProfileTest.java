/*
 * Checks the personal-info screen against the test server: a camera photo becoming the stored
 * avatar, nickname edits with their local and server-side checks, and logging out. personal()
 * builds the screen and waits for App.dataChange, which is set once the user-info request has
 * answered. hud() reads the progress HUD's message as the first non-empty text in the latest
 * dialog.
 */
package com.example.sjkd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sjkd.tools.SPUtil;
import com.example.sjkd.ui.leftview.ChangeInfoActivity;
import com.example.sjkd.ui.leftview.PersonalInfoActivity;
import com.example.sjkd.ui.login_register.LoginActivity;
import com.example.sjkd.ui.main.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {
  private ActivityController<PersonalInfoActivity> personal() throws InterruptedException {
    ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
    assertTrue("user info answered", Idle.until(() -> App.dataChange, 5000));
    return c;
  }

  /** The status text of the progress HUD when it shows, else null. */
  static String hud() {
    // Only the latest dialog counts, and null comes back once it is hidden.
    Dialog d = ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() ? firstText(d.getWindow().getDecorView()) : null;
  }

  /**
   * Depth-first search. An empty TextView yields null, so the search moves on to later siblings,
   * and views that are neither text nor groups are skipped.
   */
  private static String firstText(View v) {
    if (v instanceof TextView) return text(v).isEmpty() ? null : text(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      String t = firstText(((ViewGroup) v).getChildAt(i));
      if (t != null) return t;
    }
    return null;
  }

  @Test
  public void avatarFromCameraIsUploadedToTheServer() throws Exception {
    login("13800000001", "123456");
    PersonalInfoActivity p = personal().get();
    view(p, R.id.iv).performClick();
    // The photo-source alert's positive button leads to the camera; idling the main looper lets
    // the click's follow-up run before the started intent is read.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    byte[] photo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    // Writes the fixed image bytes to the file named by EXTRA_OUTPUT, then reports RESULT_OK with
    // no data, so the screen must take the photo from that file.
    Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
    shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
    assertTrue(Idle.until(() -> !server.users.get("1").optString("headimg").isEmpty(), 5000));
    String head = server.users.get("1").optString("headimg");
    // The stored avatar path starts with /Uploads/head/ and the user id, and the server keys
    // uploaded files by lower-cased path; the stored bytes must equal the written ones.
    assertTrue(head, head.startsWith("/Uploads/head/1_"));
    assertArrayEquals(photo, server.files.get(head.toLowerCase(Locale.ROOT)));
  }

  @Test
  public void nicknameChangeChecksEmptyAndReachesServerAndDrawer() throws Exception {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
    // The main screen is paused now and resumed at the end, after which its drawer must show the
    // new nickname with the "(会员)" suffix.
    main.pause();
    ActivityController<PersonalInfoActivity> pc = personal();
    PersonalInfoActivity p = pc.get();
    assertEquals("张三", text(view(p, R.id.nickname)));
    view(p, R.id.personal_info_nickname_layout).performClick();
    ChangeInfoActivity c = Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
    pc.pause();
    EditText name = view(c, R.id.change_personal_info_text);
    assertEquals("张三", text(name));
    name.setText("");
    view(c, R.id.top_menu_right).performClick();
    // An empty name is stopped on the device with a HUD message.
    assertEquals("昵称不能为空", hud());
    name.setText("   ");
    // A name of spaces passes the local check, but the server refuses it, so the edit screen stays
    // open.
    view(c, R.id.top_menu_right).performClick();
    assertTrue("server refuses a blank name", Idle.until(() -> toasted("修改失败"), 5000));
    assertFalse(c.isFinishing());
    name.setText("张小三");
    view(c, R.id.top_menu_right).performClick();
    assertTrue(Idle.until(c::isFinishing, 5000));
    assertTrue(toasted("修改成功"));
    assertEquals("张小三", server.users.get("1").getString("nickname"));
    // Clears the flag before the info screen resumes; the wait then watches the nickname text,
    // which must show the new value.
    App.dataChange = false;
    pc.resume();
    assertTrue(Idle.until(() -> "张小三".equals(text(view(p, R.id.nickname))), 5000));
    main.resume();
    assertEquals("张小三(会员)", text(main.get().findViewById(R.id.left_view).findViewById(R.id.name)));
  }

  @Test
  public void logOutReturnsToLoginWithoutAutoLogin() throws Exception {
    login("13800000001", "123456");
    PersonalInfoActivity p = personal().get();
    // Logging out must finish the screen, start the login screen and leave the stored password
    // empty.
    view(p, R.id.tuichu_btn).performClick();
    assertTrue(p.isFinishing());
    Intent next = shadowOf(p).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("", SPUtil.getString(p, "password"));
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    // Half a second without finishing shows that no automatic login happened; the phone number
    // stays filled in and the code field is empty.
    assertFalse(Idle.until(login::isFinishing, 500));
    assertEquals("13800000001", text(view(login, R.id.tel_edit)));
    assertEquals("", text(view(login, R.id.code_edit)));
  }
}
