/*
 * Feeds a fixed list of ImageViews to a ViewPager, one page per view. Each view is its own page
 * key, so isViewFromObject matches pages by identity.
 */
package com.example.sjkd.ui.publicui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class AdvViewPagerAdapter extends PagerAdapter {

    private List<ImageView> advImgList;

    public AdvViewPagerAdapter(List<ImageView> advImgList){
        this.advImgList = advImgList;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages rather than failing.
        return advImgList != null && !advImgList.isEmpty() ? advImgList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same list view is added and returned, so a view must not already have another parent
        // when its page is built.
        container.addView(advImgList.get(position));
        return advImgList.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from the list, not via the passed key; both refer to the same view.
        container.removeView(advImgList.get(position));
    }
}
