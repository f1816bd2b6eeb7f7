/*
 * Stacks a ViewPager of fragments with a TabIndicator drawn over its lower centre, and keeps the
 * indicator in step with swiping. The pager's scroll callback pushes the current page and
 * fractional offset into the indicator. setFragmentSliderAdapter hands the pager its adapter and
 * the indicator its page count. onSizeChanged and onLayout then size and place both children
 * against this view's bounds.
 */
package za.co.elrora.androidutils.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.ResourceIds;

public class FragmentSlider extends FrameLayout {

    private TabIndicator tabIndicator;
    private FragmentSliderAdapter adapter;
    private ViewPager viewPager;

    private int indicatorHeight = DimensionUtils.dpToPx(10);
    private int indicatorWidth = DimensionUtils.dpToPx(50);
    private int indicatorMargin = DimensionUtils.dpToPx(40);

    public FragmentSlider(Context context) {
        this(context, null);
    }

    public FragmentSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        viewPager = new ViewPager(getContext());
        // FragmentPagerAdapter places its fragments into the container view by id, so the pager
        // needs an id before an adapter is set.
        viewPager.setId(ResourceIds.ViewIds.view_pager);
        addView(viewPager, 0);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // At construction the view has no size yet, so these values are 0; onSizeChanged replaces
        // them once the real size is known.
        params.height = getHeight();
        params.width = getWidth();
        viewPager.setLayoutParams(params);

        tabIndicator = new TabIndicator(getContext());
        // Added after the pager, so FrameLayout draws the indicator on top of it.
        addView(tabIndicator, 1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the viewport and positionOffset its 0 to 1
                // scroll fraction; halfway from page 1 to page 2 gives 1 and 0.5.
                tabIndicator.setCurrentIndicatorPosition(position);
                tabIndicator.setOffset(positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabIndicator.setCurrentIndicatorPosition(0);
    }

    public void setFragmentSliderAdapter(FragmentSliderAdapter adapter) {
        this.adapter = adapter;

        viewPager.setAdapter(this.adapter);
        // The count is read once here, so a later change in the adapter's page count doesn't reach
        // the indicator.
        tabIndicator.setIndicatorCount(this.adapter.getCount());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Edges are forced after normal layout to pin the pager to this view's bounds and centre
        // the indicator.
        // The given edges are in the parent's coordinates; children are placed in this view's own.
        viewPager.setLeft(0);
        viewPager.setTop(0);
        viewPager.setRight(right - left);
        viewPager.setBottom(bottom - top);

        // With a 400 px wide slider and a 100 px indicator this gives left 150 and right 250; the
        // indicator's bottom sits indicatorMargin above this view's bottom.
        tabIndicator.setLeft((right - left) / 2 - indicatorWidth / 2);
        tabIndicator.setRight((right - left) / 2 + indicatorWidth / 2);
        tabIndicator.setTop(bottom - top - indicatorHeight - indicatorMargin);
        tabIndicator.setBottom(bottom - top - indicatorMargin);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = h;
        params.width = w;
        viewPager.setLayoutParams(params);

        // Keeps the indicator's layout params at its fixed size, so measurement agrees with the
        // bounds forced in onLayout.
        ViewGroup.LayoutParams tabParams = tabIndicator.getLayoutParams();
        tabParams.height = indicatorHeight;
        tabParams.width = indicatorWidth;
        tabIndicator.setLayoutParams(tabParams);
    }

    /**
     * Adds nothing to FragmentPagerAdapter; it only fixes the type that setFragmentSliderAdapter
     * accepts.
     */
    public static abstract class FragmentSliderAdapter extends FragmentPagerAdapter {
        public FragmentSliderAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
