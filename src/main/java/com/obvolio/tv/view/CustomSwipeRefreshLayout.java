/*
 * Adapts SwipeRefreshLayout so an optional callback decides whether the child can scroll up, and
 * so a mostly sideways drag is not taken over as a pull-to-refresh.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Optional; when null, canChildScrollUp falls back to SwipeRefreshLayout's own check.
     */
    private CanChildScrollUpCallback callback;

    private int touchSlop;
    private float lastDownX;
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        if(callback != null) {
            return callback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                float xDiff = Math.abs(eventX - lastDownX);

                // With a touch slop of 24 px, a move 30 px sideways from the down point returns
                // false, so the child keeps the gesture. Vertical distance is not considered.
                if(xDiff > touchSlop) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        this.callback = callback;
    }

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
