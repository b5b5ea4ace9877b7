/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager adapter's page titles and
 * keeps the row in step with the pager. setViewPager must run before notifyDataSetChanged, because
 * building tabs reads the pager's adapter. It hooks a page listener and an adapter observer that
 * rebuilds the tabs when the data changes. Page scroll callbacks store currentPosition and
 * currentPositionOffset, which onDraw reads to slide the indicator between neighbouring tabs,
 * while the strip scrolls to keep the current tab centred. Every page callback is then forwarded
 * to an optional delegate.
 */
package com.obvolio.tv.view.TabStrip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one text tab per adapter page title, the selected tab in the
 * selected state of the text colours, an indicator under the current tab that follows scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Called when the user clicks the tab of the page already shown, in place of setting the
     * pager's item again.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Holds one TextView per page in adapter order, so a child's index equals its page position;
     * onDraw, updateSelection and scrollToChild rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabReselectedListener tabReselectedListener;
    private ColorStateList textColor;

    /**
     * ARGB colour; the default is opaque grey.
     */
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    /**
     * Semi-transparent black for the vertical lines between tabs.
     */
    private static final int DIVIDER_COLOR = 0x1A000000;
    private int dividerWidth;
    private int tabPadding;

    /**
     * Page at the left edge of the current swipe, with the fraction (0 to 1) scrolled toward the
     * next page, as reported by onPageScrolled.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and the indicator and dividers are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        // Defaults given in dp and stored in pixels.
        indicatorHeight = dp(3);
        dividerWidth = dp(1);
        tabPadding = dp(12);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Truncates toward zero; for example, 3 dp at density 1.5 is 4.5, which gives 4 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have an adapter. Each call adds another listener and another observer
     * to the pager it is given.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Discards all previous tab views and builds every tab again from the adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (textColor != null) tab.setTextColor(textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == position && tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(position);
                    } else {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Each tab keeps the width of its text, so together the tabs can be wider than the
            // strip and scroll.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps to the last tab. With zero pages, count - 1 is -1 and max makes it 0; onDraw then
        // stops early because there are no children.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(count - 1, 0));
        currentPositionOffset = 0f;
        // Uses the pager's item unclamped; an index past the last tab simply leaves no tab
        // selected.
        updateSelection(pager.getCurrentItem());
    }

    /**
     * Only the matching tab is marked selected, so a ColorStateList with a selected state colours
     * it.
     */
    private void updateSelection(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == selected);
        }
        invalidate();
    }

    /**
     * Centres the tab, shifted by offset times its own width. For example, with left 300, width
     * 100, offset 0.5 and a strip width of 400: 300 + 50 - 150 = 200. HorizontalScrollView clamps
     * values outside its scroll range.
     */
    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        // A position with no tab, such as one before tabs exist, is ignored.
        if (tab == null) return;
        // 현재 탭이 가운데 오도록
        scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Draws nothing in the layout editor, with no tabs, or when the position lies past the
        // last tab.
        if (isInEditMode() || count == 0 || currentPosition >= count) return;

        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // During a swipe both edges move linearly toward the next tab. For example, current
        // 0..100, next 100..250 and offset 0.4 give left 40 and right 160.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        // The indicator fills the bottom indicatorHeight pixels.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        // A divider sits at each tab's right edge except the last tab's, inset by tabPadding at
        // the top and bottom.
        if (dividerWidth > 0) {
            paint.setColor(DIVIDER_COLOR);
            paint.setStrokeWidth(dividerWidth);
            for (int i = 0; i < count - 1; i++) {
                float x = tabsContainer.getChildAt(i).getRight();
                canvas.drawLine(x, tabPadding, x, height - tabPadding, paint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stored before invalidate so the redraw uses the new position and offset.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, re-centres on the current page with zero offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) scrollToChild(pager.getCurrentItem(), 0);
            if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Keeps one delegate, replacing any earlier one; the strip's own pager listener stays
     * attached.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    /**
     * Applies the colour to existing tabs and keeps it for tabs built later.
     */
    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * The value is in pixels, not dp.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * Pixels; zero or less turns the dividers off.
     */
    public void setDividerWidth(int dividerWidthPx) {
        this.dividerWidth = dividerWidthPx;
        invalidate();
    }
}
