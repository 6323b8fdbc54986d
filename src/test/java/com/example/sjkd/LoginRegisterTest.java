/*
 * Covers login, registration, password reset and the agreement pages. Form checks show a progress
 * dialog synchronously, which hud asserts through dialogWith and find. Server answers come later
 * as toasts or a finishing activity, so those steps wait with Idle.until. SMS codes are read back
 * from the fake server's smsCodes map under the phone number plus a flow suffix: "/1" for
 * registration and "/2" for reset.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sjkd.ui.login_register.ForgetPsActivity;
import com.example.sjkd.ui.login_register.LoginActivity;
import com.example.sjkd.ui.login_register.RegisterActivity;
import com.example.sjkd.ui.login_register.XieYiActivity;
import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.main.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class LoginRegisterTest extends AppTest {
  /**
   * Depth-first search that tests the view itself before its children and returns the first exact
   * text match in child order. A leaf that is not a ViewGroup skips the loop and yields null
   * unless it matched.
   */
  static TextView find(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      TextView t = find(((ViewGroup) v).getChildAt(i), text);
      if (t != null) return t;
    }
    return null;
  }

  /** The shown dialog holding this text (progress HUD, pickers, update dialog), or null. */
  static Dialog dialogWith(String text) {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      // The isShowing check skips dialogs shown earlier and already closed.
      if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
    }
    return null;
  }

  private void type(Activity a, int id, String text) {
    this.<EditText>view(a, id).setText(text);
  }

  private void click(Activity a, int id) {
    view(a, id).performClick();
  }

  /**
   * The message must be on screen right after the click, with no looper wait, because form
   * validation answers synchronously.
   */
  private void hud(Activity a, int button, String message) {
    click(a, button);
    assertNotNull(message, dialogWith(message));
  }

  @Test
  public void loginFormMessagesAndAutoLoginWithSavedCredentials() throws Exception {
    // Steps: empty phone, then empty password, then a wrong password the server rejects while the
    // screen stays open. Next, with saved credentials, a new login screen finishes by itself and
    // starts MainActivity. With Auto_login off, it only prefills the phone.
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    hud(a, R.id.login_btn, "请输入手机号");
    type(a, R.id.tel_edit, "13800000001");
    hud(a, R.id.login_btn, "请输入密码");
    type(a, R.id.code_edit, "111111");
    click(a, R.id.login_btn);
    assertTrue(Idle.until(() -> toasted("账号或密码错误"), 5000));
    assertFalse(a.isFinishing());

    login("13800000001", "123456");
    LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertTrue(Idle.until(again::isFinishing, 5000));
    assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    App.Auto_login = false;
    LoginActivity manual = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Always false, so this is a fixed wait of about 300 ms draining the looper. It gives a
    // wrongly enabled auto-login time to happen before asserting it did not.
    Idle.until(() -> false, 300);
    assertEquals("13800000001", text(view(manual, R.id.tel_edit)));
    assertFalse(manual.isFinishing());
  }

  @Test
  public void registerWithSmsCodeAndOpenAgreement() throws Exception {
    RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    type(a, R.id.et_phone, "13900000009");
    click(a, R.id.btn_ma);
    // The code button turning disabled is the sign that the code request succeeded.
    assertTrue(Idle.until(() -> !view(a, R.id.btn_ma).isEnabled(), 5000));
    assertTrue(toasted("验证码已发送"));
    type(a, R.id.et_ma, server.smsCodes.get("13900000009/1"));
    type(a, R.id.et_password, "abc123");
    type(a, R.id.et_password1, "abc123");
    click(a, R.id.btn_login);
    assertTrue(Idle.until(a::isFinishing, 5000));
    assertTrue(toasted("注册成功"));
    JSONObject user = null;
    for (JSONObject u : server.users.values()) if (u.getString("mobile").equals("13900000009")) user = u;
    // user stays null if no account has that mobile, and the lookup then fails the check.
    assertEquals("abc123", user.getString("password"));

    RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    click(b, R.id.tv_xieyi);
    Intent web = shadowOf(b).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
    WebView wv = view(page, R.id.web_view);
    // The agreement link opens WebActivity, which must load the registration page URL.
    assertEquals("http://203.0.113.1:8080/Api/index/zhuce", shadowOf(wv).getLastLoadedUrl());
  }

  @Test
  public void resetForgottenPassword() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(login, R.id.tel_edit, "13800000001");
    click(login, R.id.forget_ps);
    ForgetPsActivity a = Robolectric.buildActivity(ForgetPsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    assertEquals("13800000001", text(view(a, R.id.et_phone)));
    click(a, R.id.btn_ma);
    // Waits on the server having issued a reset code rather than on the UI.
    assertTrue(Idle.until(() -> server.smsCodes.containsKey("13800000001/2"), 5000));
    type(a, R.id.et_ma, server.smsCodes.get("13800000001/2"));
    type(a, R.id.et_password, "654321");
    type(a, R.id.et_password1, "654321");
    click(a, R.id.btn_login);
    assertTrue(Idle.until(a::isFinishing, 5000));
    assertTrue(toasted("密码重置成功"));
    assertEquals("654321", server.users.get("1").getString("password"));
  }

  @Test
  public void registerAndResetFormChecksAndServerRefusals() throws Exception {
    // Both screens share view ids, so one sequence checks both. Each click fills one more field
    // and expects the next message. A final wrong code "000000" must be refused by the server
    // without closing the screen. The phone chosen for the code request is one the server rejects:
    // already registered for registration, unknown for reset.
    for (Class<? extends Activity> c : java.util.Arrays.asList(RegisterActivity.class, ForgetPsActivity.class)) {
      boolean reg = c == RegisterActivity.class;
      Activity a = Robolectric.buildActivity(c).setup().get();
      hud(a, R.id.btn_ma, "请输入手机号");
      type(a, R.id.et_phone, reg ? "13800000001" : "13900000009");
      click(a, R.id.btn_ma);
      String refusal = reg ? "该手机号已注册" : "该手机号未注册";
      assertTrue(refusal, Idle.until(() -> toasted(refusal), 5000));
      hud(a, R.id.btn_login, "请输入验证码");
      type(a, R.id.et_phone, "");
      type(a, R.id.et_ma, "000000");
      hud(a, R.id.btn_login, "请输入手机号");
      type(a, R.id.et_phone, "13900000009");
      hud(a, R.id.btn_login, "请输入密码");
      type(a, R.id.et_password, "abc123");
      type(a, R.id.et_password1, "abc124");
      hud(a, R.id.btn_login, "两次密码不一致");
      type(a, R.id.et_password1, "abc123");
      click(a, R.id.btn_login);
      assertTrue(Idle.until(() -> toasted("验证码错误"), 5000));
      assertFalse(a.isFinishing());
      if (reg) {
        // Registration also requires the agreement box, which starts checked. Unchecking it brings
        // up its own message.
        assertTrue(this.<CheckBox>view(a, R.id.ctv_box).isChecked());
        this.<CheckBox>view(a, R.id.ctv_box).setChecked(false);
        hud(a, R.id.btn_login, "请同意注册协议");
      }
    }
    // Two users means neither screen created an account in this sequence.
    assertEquals(2, server.users.size());
  }

  @Implements(WebView.class)
  public static class PostingWebView extends ShadowWebView {
    String posted;

    @Implementation
    protected void postUrl(String url, byte[] data) {
      // Joins the URL and the posted body into one string so the check compares both at once. The
      // body is decoded with the default charset.
      posted = url + "?" + new String(data);
    }
  }

  @Test
  @Config(shadows = PostingWebView.class)
  public void agreementPageAsksForTheRegistrationAgreement() throws Exception {
    XieYiActivity a = Robolectric.buildActivity(XieYiActivity.class).setup().get();
    PostingWebView web = Shadow.extract(view(a, R.id.webview));
    assertEquals("http://203.0.113.1:8080/Api/index/getPageInfo?type=4", web.posted);
  }
}
