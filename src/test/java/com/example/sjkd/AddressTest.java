/*
 * Tests the address chooser opened from the sender home for pickup and drop-off: places near the
 * map centre, a county switch, typed input tips, and what the chooser hands back. open builds the
 * home through SenderHomeTest.home, waits for its area label, clicks a field and builds
 * ChooseAddressActivity from the for-result intent. It keeps that request in asked, so a test can
 * check its code and feed the result back to main. title reads a place name from the list's map
 * items, and confirm clicks the right menu button and returns the result intent.
 */
package com.example.sjkd;

import static com.example.sjkd.LoginRegisterTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.publicui.ChooseAddressActivity;

import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AddressTest extends AppTest {
  /**
   * Set by open and read afterwards; every test calls open before using these.
   */
  private MainActivity main;
  private ShadowActivity.IntentForResult asked;

  /** Opens the address screen from the sender home's pickup (R.id.tv_ji) or drop-off field. */
  private ChooseAddressActivity open(int field) throws InterruptedException {
    main = SenderHomeTest.home(this, "13800000001", 37.857, 113.602);
    // Polls up to 5 s until the home shows 城区 as its area, then clicks the field.
    assertTrue(Idle.until(() -> "城区".equals(text(view(main, R.id.top_menu_right))), 5000));
    view(main, field).performClick();
    asked = shadowOf(main).getNextStartedActivityForResult();
    return Robolectric.buildActivity(ChooseAddressActivity.class, asked.intent).setup().get();
  }

  private static String title(ListView list, int i) {
    // Gives null instead of throwing while the adapter is missing or has no row at i, so it can be
    // polled inside Idle.until.
    return list.getAdapter() == null || list.getAdapter().getCount() <= i ? null
        : String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
  }

  private Intent confirm(ChooseAddressActivity c) {
    view(c, R.id.top_menu_right).performClick();
    return shadowOf(c).getResultIntent();
  }

  @Test
  public void placesAroundTheMapCentreAndCityChoiceReturnTheAddress() throws Exception {
    ChooseAddressActivity c = open(R.id.tv_ji);
    // Pickup asks with request code 10; drop-off asks with 11, as the next test checks.
    assertEquals(10, asked.requestCode);
    ListView list = view(c, R.id.address_copy_list);
    assertTrue(Idle.until(() -> "阳泉市人民政府".equals(title(list, 0)), 5000));
    view(c, R.id.address).performClick();
    // The picker choice (0, 0, 4) must land on 盂县, as the next line checks; the nearby list then
    // reloads around that county.
    OrderFormTest.pick(0, 0, 4);
    assertEquals("盂县", text(view(c, R.id.address)));
    assertTrue(Idle.until(() -> "盂县人民政府".equals(title(list, 0)), 5000));
    // The row view is built through the adapter rather than taken from the list, so the click
    // works before the list is laid out.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Intent r = confirm(c);
    assertEquals(1, shadowOf(c).getResultCode());
    assertEquals("盂县人民政府秀水东街1号", r.getStringExtra("address"));
    assertEquals("38.0865", r.getStringExtra("lat"));
    assertEquals("113.4135", r.getStringExtra("lng"));
    assertEquals("140322", r.getStringExtra("area_id"));
    // The result is handed back by hand with the saved request code; the home must then show the
    // address and set App.start_area_id to the pickup's area.
    main.onActivityResult(asked.requestCode, 1, r);
    assertEquals("盂县人民政府秀水东街1号", text(view(main, R.id.tv_ji)));
    assertEquals("140322", App.start_area_id);
  }

  @Test
  public void inputTipGivesCoordinatesAndAnUnplacedAddressIsRefused() throws Exception {
    ChooseAddressActivity c = open(R.id.tv_shou);
    assertEquals(11, asked.requestCode);
    confirm(c);
    // Confirming with nothing entered must be refused with 请输入地址.
    assertNotNull(dialogWith("请输入地址"));
    AutoCompleteTextView input = view(c, R.id.add1);
    input.setText("体育中心");
    confirm(c);
    // Typed text that was not picked from the tips is refused as well, with 点击列表选择地址.
    assertNotNull(dialogWith("点击列表选择地址"));
    assertTrue(Idle.until(() -> input.getAdapter() != null && input.getAdapter().getCount() == 1, 5000));
    assertEquals("阳泉市体育中心", input.getAdapter().getItem(0));
    // Picking the tip from the drop-down, as a user would, runs the completion that looks up the
    // place's coordinates and lists it first.
    input.showDropDown();
    shadowOf(Looper.getMainLooper()).idle();
    input.setListSelection(0);
    input.performCompletion();
    ListView list = view(c, R.id.address_copy_list);
    assertTrue(Idle.until(() -> "阳泉市体育中心".equals(title(list, 0)), 5000));
    Intent r = confirm(c);
    assertEquals("37.8615", r.getStringExtra("lat"));
    assertEquals("113.6072", r.getStringExtra("lng"));
    assertEquals("阳泉市体育中心", r.getStringExtra("address"));
    assertEquals("140302", r.getStringExtra("area_id"));
  }

  @Test
  public void chosenPlaceKeepsItsAreaWhenTheMapMovesOn() throws Exception {
    ChooseAddressActivity c = open(R.id.tv_ji);
    ListView list = view(c, R.id.address_copy_list);
    assertTrue(Idle.until(() -> "阳泉市人民政府".equals(title(list, 0)), 5000));
    // The second nearby place is chosen before the county changes; the area returned must stay
    // 140302, the chosen place's, and not 盂县's 140322 from the list loaded afterwards.
    list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    view(c, R.id.address).performClick();
    OrderFormTest.pick(0, 0, 4);
    assertTrue(Idle.until(() -> "盂县人民政府".equals(title(list, 0)), 5000));
    assertEquals("140302", confirm(c).getStringExtra("area_id"));
  }
}
