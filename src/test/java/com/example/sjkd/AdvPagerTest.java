/*
 * Checks AdvViewPagerAdapter inside a real ViewPager holding three plain ImageViews. The count
 * equals the list size, the pages are the given views themselves, and only the current page and
 * its neighbours stay attached. Main looper idles let the pager run its page setup.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.sjkd.ui.publicui.AdvViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvPagerTest {
  @Test
  public void pagerShowsAdImagesAsPagesAndDropsFarOnes() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<ImageView> ads = new ArrayList<>();
    for (int i = 0; i < 3; i++) ads.add(new ImageView(activity));
    ViewPager pager = new ViewPager(activity);
    activity.setContentView(pager);
    pager.setAdapter(new AdvViewPagerAdapter(ads));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, pager.getAdapter().getCount());
    // On page 0 with ViewPager's default off-screen limit of 1, only pages 0 and 1 are attached,
    // in that order.
    assertEquals(Arrays.asList(ads.get(0), ads.get(1)), children(pager));
    // Jumping to page 2 without animation keeps pages 1 and 2; page 0 is two pages away, so the
    // adapter must remove its view from the pager.
    pager.setCurrentItem(2, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull("page 0 was destroyed", ads.get(0).getParent());
    assertSame(pager, ads.get(2).getParent());
    assertEquals(2, pager.getChildCount());
    // An empty list gives a count of 0.
    pager.setAdapter(new AdvViewPagerAdapter(new ArrayList<ImageView>()));
    assertEquals(0, pager.getAdapter().getCount());
  }

  private static List<Object> children(ViewPager pager) {
    List<Object> out = new ArrayList<>();
    for (int i = 0; i < pager.getChildCount(); i++) out.add(pager.getChildAt(i));
    return out;
  }
}
