/*
 * Drives RenZhengActivity against the test backend. It reads the activity's private fields by
 * reflection and checks what the server stores. open(), photo() and submit() are the shared steps.
 * The tests cover a full first submission and the pending screen after it, a vehicle list that
 * answers early, the prompt for each missing part, and the paths for failed and passed users.
 */
package com.example.sjkd;

import static com.example.sjkd.OrderFormTest.inDialog;
import static com.example.sjkd.OrderFormTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.example.sjkd.ui.leftview.RenZhengActivity;
import com.example.sjkd.ui.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class RenZhengTest extends CourierBaseTest {
  /**
   * Waits up to 3 s until identity_status is no longer 0 and peisong_s is set, so later steps act
   * on a loaded form. The null check shows that opening alone does not pop up the 选择车型 picker.
   */
  private RenZhengActivity open() throws Exception {
    RenZhengActivity a = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
    assertTrue(Idle.until(() -> (int) ReflectionHelpers.getField(a, "identity_status") != 0
        && ReflectionHelpers.getField(a, "peisong_s") != null, 3000));
    assertNull(inDialog("选择车型"));
    return a;
  }

  /**
   * No camera runs, so after the dialog is confirmed the test writes a 2×2 PNG at the file path of
   * the capture intent's EXTRA_OUTPUT Uri. It then returns RESULT_OK with null data, so the
   * activity can only find the picture through that file.
   */
  private void photo(Activity a, int iv) throws Exception {
    view(a, iv).performClick();
    clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png",
        new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
    shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
  }

  /**
   * The hud is read right after the click with no idling, which fits checks the activity makes
   * before it sends anything.
   */
  private void submit(RenZhengActivity a, String hud) {
    view(a, R.id.btn_tijiao).performClick();
    assertEquals(hud, hud(a));
  }

  @Test
  public void senderSubmitsIdentityAndThenSeesItPending() throws Exception {
    login("13800000001", "123456");
    RenZhengActivity a = open();
    view(a, R.id.chexing).performClick();
    pick(1);
    assertEquals("小面包车", text(view(a, R.id.chexing)));
    this.<EditText>view(a, R.id.name).setText("王小明");
    this.<EditText>view(a, R.id.shenfenzhengnum).setText("140302199505051234");
    view(a, R.id.shenfen_address).performClick();
    // Indexes 0, 0, 1 pick the first province, the first city and the second district, shown as
    // 山西省 阳泉市 矿区; that district's code 140303 comes back below as circleid.
    pick(0, 0, 1);
    assertEquals("山西省 阳泉市 矿区", text(view(a, R.id.shenfen_address)));
    for (int iv : new int[] {R.id.iv1, R.id.iv2, R.id.iv3}) photo(a, iv);
    view(a, R.id.btn_tijiao).performClick();
    assertTrue(Idle.until(() -> toasted("提交成功"), 3000));
    JSONObject u = server.users.get("1");
    assertEquals(1, u.getInt("identity_status"));
    assertEquals("王小明", u.getString("identity_username"));
    assertEquals("140302199505051234", u.getString("identity_certificates_card"));
    // The phone field was never typed into, so it must start with the login number.
    assertEquals("13800000001", u.getString("identity_mobile"));
    assertEquals("140303", u.getString("circleid"));
    assertEquals("小面包车", u.getString("identity_vehicle_name"));
    // Each photo is looked up in the server's file store under its stored name lower-cased, and it
    // must be non-empty.
    for (String n : new String[] {"one", "two", "three"})
      assertTrue(0 < server.files.get(u.getString("identity_certificates_pic" + n).toLowerCase()).length);

    RenZhengActivity again = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
    assertTrue(Idle.until(() -> "您提交的身份信息正在认证".equals(hud(again)), 3000));
    assertEquals(View.VISIBLE, view(again, R.id.layer_layout).getVisibility());
  }

  @Test
  public void vehicleListAnsweringFirstIsStillPreset() throws Exception {
    login("13800000001", "123456");
    RenZhengActivity a = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
    Thread.sleep(1000); // both answers wait on the main looper: the list's runs before the form is bound
    assertTrue(Idle.until(() -> ReflectionHelpers.getField(a, "peisong_s") != null, 3000));
    // The field must still show 电动车 even though the vehicle list answered before the form was
    // bound.
    assertEquals("电动车", text(view(a, R.id.chexing)));
  }

  @Test
  public void identityFormAsksForEachMissingPart() throws Exception {
    login("13800000001", "123456");
    RenZhengActivity a = open();
    // Each submit names only the first missing part, in the order name, ID number, area, phone,
    // photos, so filling in one part at a time walks through that order.
    submit(a, "请输入真实姓名");
    this.<EditText>view(a, R.id.name).setText("王小明");
    submit(a, "请输入证件号码");
    this.<EditText>view(a, R.id.shenfenzhengnum).setText("140302199505051234");
    submit(a, "请选择地区");
    view(a, R.id.shenfen_address).performClick();
    pick(0, 0, 0);
    this.<EditText>view(a, R.id.phone).setText("");
    submit(a, "请输入手机号码");
    this.<EditText>view(a, R.id.phone).setText("13800000001");
    view(a, R.id.chexing).performClick();
    pick(0);
    photo(a, R.id.iv1);
    photo(a, R.id.iv2);
    submit(a, "请选择照片");
    idle();
    // The server status is still -1 after idling, so none of the refused submits reached the
    // backend.
    assertEquals(-1, server.users.get("1").getInt("identity_status"));
  }

  @Test
  public void failedUserIsAskedToRetryAndPassedCourierRenewsOnlyVehicleAndPhoto() throws Exception {
    MainActivity main = home("13800000021");
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("您提交的身份信息认证失败，是否重新认证？", shadowOf(ask).getMessage().toString());
    clickDialog(ask, AlertDialog.BUTTON_POSITIVE);
    // Confirming the dialog starts RenZhengActivity, where the failed user sees 认证失败 and the name
    // field stays editable.
    RenZhengActivity failed = open(RenZhengActivity.class, started(main));
    assertTrue(Idle.until(() -> "认证失败".equals(hud(failed)), 3000));
    assertTrue(view(failed, R.id.name).isFocusable());

    App.Auto_login = false; // as after logging out: no automatic login with the saved account
    login("13800000022", "123456");
    RenZhengActivity a = open();
    // A passed courier's form is filled in from the server and the name is locked. Only the
    // vehicle and a photo may change, and a new vehicle needs a new photo on iv3.
    assertEquals("您已通过了认证", hud(a));
    assertEquals("孙七", text(view(a, R.id.name)));
    assertFalse(view(a, R.id.name).isFocusable());
    assertEquals("山西省 阳泉市 城区", text(view(a, R.id.shenfen_address)));
    submit(a, "没有可更改的数据"); // the list's first vehicle is no change of theirs
    view(a, R.id.chexing).performClick();
    pick(2);
    submit(a, "如果更改车型，请修改人车合影");
    photo(a, R.id.iv3);
    view(a, R.id.btn_tijiao).performClick();
    assertTrue(Idle.until(() -> toasted("提交成功"), 3000));
    JSONObject u = server.users.get("22");
    assertEquals("小货车", u.getString("identity_vehicle_name"));
    assertTrue(0 < server.files.get(u.getString("identity_certificates_picthree").toLowerCase()).length);
    // The status stays 2 after the renewal instead of going back to 1.
    assertEquals(2, u.getInt("identity_status"));
  }
}
