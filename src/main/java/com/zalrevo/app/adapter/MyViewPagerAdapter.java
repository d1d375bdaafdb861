/*
 * Gives a ViewPager a fixed list of ready-made views: instantiateItem adds the view for a position
 * to the container and returns that same view as the page key. That makes isViewFromObject a plain
 * identity check, and destroyItem takes the view off again.
 */
package com.zalrevo.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one ready-made view per page.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private final List<View> mListViews;

    public MyViewPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mListViews.get(position);
        // A view can have only one parent, so destroyItem must remove it before the pager can add
        // it again.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
