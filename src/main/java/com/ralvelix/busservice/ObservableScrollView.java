/*
 * Scroll view that forwards its vertical scroll offset and the start and end of each touch gesture
 * to one registered Callbacks listener; with none set it behaves as a plain ScrollView.
 */
package com.ralvelix.busservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that reports its scroll position and touches to its Callbacks. */
public class ObservableScrollView extends ScrollView {
    private Callbacks mCallbacks;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // Only the new top offset t is passed on; the horizontal and previous offsets are
            // dropped.
            mCallbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            // getActionMasked strips the pointer index bits, so the action compares directly with
            // DOWN, UP and CANCEL.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mCallbacks.onDownMotionEvent();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCallbacks.onUpOrCancelMotionEvent();
            }
        }
        // Events always go on to the ScrollView, so reporting them never stops scrolling.
        return super.onTouchEvent(ev);
    }

    public void setCallbacks(Callbacks listener) {
        mCallbacks = listener;
    }

    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }
}
