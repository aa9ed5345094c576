/*
 * Wraps both touch entry points of ViewPager so that an IllegalArgumentException thrown inside
 * them ends handling of that event instead of reaching the caller.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the "pointerIndex out of range" IllegalArgumentException of multi-touch.
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context _context) {
        super(_context);
    }

    public FixedViewPager(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent _event) {
        try {
            return super.onInterceptTouchEvent(_event);
        } catch (IllegalArgumentException ex) {
            // Returning false means the event is not intercepted, so it goes on to the child
            // views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        try {
            return super.onTouchEvent(_event);
        } catch (IllegalArgumentException ex) {
            // Returning false reports the event as not consumed.
            return false;
        }
    }
}
