/*
 * Hides a floating action button while a vertical nested scroll moves content, and shows it again
 * one second after the scroll stops. CoordinatorLayout calls the three callbacks in order.
 * onStartNestedScroll decides whether to follow the scroll and clears a waiting show,
 * onNestedScroll hides the button on consumed vertical movement, and onStopNestedScroll posts the
 * delayed show. The lazily created Handler is the only state these callbacks share.
 */
package com.evtero.fexplorer;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private boolean debug = false;
    private final String LOG_TAG = "NFEFab";

    /**
     * Created on the first stop of a scroll, so until then onStartNestedScroll finds it null and
     * has nothing to clear.
     */
    private Handler mHandler;

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * in a layout attribute; both arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }


    //VETTORE SCORRIMENTO (direzione)

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // The Handler is bound to the looper of the thread that first stops a scroll, which is
        // where the delayed show later runs.
        if(mHandler == null)
            mHandler = new Handler();
        // Show the button again one second after scrolling stops
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                child.show();
                if (debug) Log.d(LOG_TAG, "startHandler()");
            }
        }, 1000);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Both directions hide the button; a step that consumed no vertical distance (dyConsumed
        // 0) leaves it as it is.
        if (dyConsumed > 0) {
            if (debug) Log.d(LOG_TAG, "Up");
            child.hide();
        } else if (dyConsumed < 0) {
            if (debug) Log.d(LOG_TAG, "down");
            child.hide();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Cancel a pending delayed show
        if(mHandler!=null) {
            mHandler.removeMessages(0);
            if (debug) Log.d(LOG_TAG, "stopHandler()");
        }
        // Only a purely vertical scroll is followed: SCROLL_AXIS_VERTICAL is 2, so a scroll that
        // reports both axes (3) returns false, and the later nested callbacks for that scroll do
        // not reach this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
