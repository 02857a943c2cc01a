/*
 * A refresh layout that gives up a gesture once it drifts sideways. The down event records x, and
 * any move farther than the system touch slop from that x stops interception. Horizontally
 * scrolling children therefore keep the gesture.
 */
package com.beldaria.geomaster.leaderboad;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Horizontal swipe can't be performed so the
 * refresh indicator don't be shown.
 */
public class HorizontalSwipeToRefresh extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;

    public HorizontalSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The scaled slop is in pixels for this display, matching the MotionEvent x values it is
        // compared with.
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the x pos of the touch event
                downX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // If a horizontal scroll has been detected,
                // don't allow this swipe to refresh
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
