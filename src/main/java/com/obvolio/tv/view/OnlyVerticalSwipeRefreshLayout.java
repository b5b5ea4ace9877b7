/*
 * Lets a pull-to-refresh gesture start only when a registered child view is visible and scrolled
 * to its top. It also stops intercepting a touch once the touch moves sideways past the touch
 * slop, so horizontal swipes reach the children. Children are registered through
 * setSwipeableChildren.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvolio.tv.data.AppController;

import java.util.ArrayList;

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float downX;
    private boolean isSwiping;
    private ArrayList swipeableChildren = new ArrayList();

    private static boolean canScrollUp(View view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returning true blocks the refresh pull; with no registered children, or none visible at its
     * top, it always blocks.
     */
    @Override
    public boolean canChildScrollUp() {
        if (this.swipeableChildren != null && this.swipeableChildren.size() > 0) {
            for (View child : (ArrayList<View>) this.swipeableChildren) {
                // a visible child that is already at its top lets the refresh gesture through
                if (child != null && child.isShown() && !canScrollUp(child)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; all other actions go straight to the
        // parent logic.
        switch (motionEvent.getAction()) {
            case 0:
                this.downX = motionEvent.getX();
                this.isSwiping = false;
                break;
            case 2:
                float deltaX = Math.abs(motionEvent.getX() - this.downX);
                // Once a gesture crosses the slop sideways, isSwiping stays set until the next
                // down, so the rest of that gesture is never intercepted even if it turns
                // vertical.
                if (this.isSwiping || deltaX > (float) this.touchSlop) {
                    this.isSwiping = true;
                    return false;
                }
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Adds the view unless the same instance is already registered; a null view can be added and
     * is skipped by canChildScrollUp.
     */
    public void setSwipeableChildren(View view) {

        boolean isSameViweExist = false;

        for (int index = 0; index < this.swipeableChildren.size(); index++) {
            AppController.Debug("OnlyVerticalSwipeRefreshLayout - setSwipeableChildren(view) : " + view);
            AppController.Debug("OnlyVerticalSwipeRefreshLayout - setSwipeableChildren(mSwipeableChildren) : " + this.swipeableChildren.get(index));

            if (this.swipeableChildren.get(index) == view) {
                isSameViweExist = true;
            }
        }
        if (!isSameViweExist) {
            this.swipeableChildren.add(view);
        }
    }
}
