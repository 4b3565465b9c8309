/*
 * Builds one equal-width ImageView per adapter page when a pager is attached. It keeps the tabs'
 * selected flags in step with the pager by listening for its page changes. Every page event is
 * passed on to one optional listener, so callers can follow paging through this layout.
 */
package com.renrivik.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrivik.beta.R;
import com.renrivik.view.message.ChatViewAdapter;

/**
 * Row of icon tabs for a ViewPager, one per page of a ChatViewAdapter. The tab of the current page
 * is selected; tapping a tab shows its page.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clearing first lets a repeated call rebuild the row instead of appending to it.
        removeAllViews();
        // The pager's adapter must be a ChatViewAdapter: another type fails with a
        // ClassCastException, and a null adapter fails on getCount().
        ChatViewAdapter adapter = (ChatViewAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local, so each click listener keeps its own page index.
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getTabResource(i));
            tab.setScaleType(ImageView.ScaleType.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.sliding_tabs_height), 1f));
        }
        pager.addOnPageChangeListener(this);
        // Selecting the current page at once marks the right tab, and it also notifies the
        // forwarded listener even though the pager reported no change.
        onPageSelected(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one tab is selected when the position is in range; a position out of range
            // leaves none selected.
            getChildAt(i).setSelected(i == position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
