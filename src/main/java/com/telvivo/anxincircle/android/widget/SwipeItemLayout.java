/*
 * FrameLayout measures and places every child first; the overrides then give the menu children the
 * row's height and move them past the right edge, so only scrollX reveals them. The touch code
 * tells a horizontal drag, which it takes over from the list, from a tap on an open row, which
 * only closes it; open and close animate scrollX over 200 ms. The nested listener, added to the
 * RecyclerView, closes the other rows whenever a touch starts.
 */
package com.telvivo.anxincircle.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.telvivo.anxincircle.android.R;

/**
 * A list row that a swipe to the left slides open. The child holding the row content fills the
 * layout; the children that are or hold tv_set, tv_open or tv_delete (the menu) are laid out, in
 * order, to the right of it and come into view as the row scrolls.
 */
public class SwipeItemLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mDragging;
    /** A tap on the visible part of an open row closes it instead of clicking. */
    private boolean mCloseOnUp;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static boolean isMenu(View child) {
        // findViewById also matches the child itself, so a menu child may be the button or wrap
        // it; every other child counts as content.
        return child.findViewById(R.id.tv_delete) != null || child.findViewById(R.id.tv_set) != null
                || child.findViewById(R.id.tv_open) != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Menu items take the full height of the row.
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isMenu(child) && child.getVisibility() != GONE) {
                // Keeps the width FrameLayout measured and fixes only the height.
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Menus start just past the right edge, left to right in child order: a row 1080 wide with
        // menus of 200 and 150 puts them at 1080 to 1280 and 1280 to 1430.
        int x = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isMenu(child) && child.getVisibility() != GONE) {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isMenu(child) && child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        // 350 in that example: the scroll needed to show the whole menu.
        return width;
    }

    public void open() {
        // A positive scrollX slides the content left by that many pixels, bringing the menus in
        // from the right.
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), getMenuWidth()).setDuration(200).start();
    }

    public void close() {
        if (getScrollX() != 0) {
            ObjectAnimator.ofInt(this, "scrollX", getScrollX(), 0).setDuration(200).start();
        }
    }

    private void startDragIfSwiped(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A swipe only past the touch slop and more horizontal than vertical, so vertical list
        // scrolling is left alone.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mCloseOnUp = false;
            // Stops the RecyclerView from intercepting the rest of the gesture as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Remembered so a drag on an already open row continues from its current offset.
                mDownScrollX = getScrollX();
                mDragging = false;
                // Touch x is relative to the row's bounds, so with width 1080 and scrollX 350 a
                // touch left of 730 hits visible content rather than the menu.
                mCloseOnUp = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDragIfSwiped(ev);
                break;
        }
        // Taking the gesture sends the children a cancel, so neither the content nor a menu button
        // gets the click.
        return mDragging || mCloseOnUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfSwiped(ev);
                    if (mDragging) {
                        // The row stops being pressed: no click at the end of a swipe.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging) {
                    // Moving left raises scrollX: from 0, a finger 120 pixels to the left gives
                    // 120; the result is clamped between closed and fully open.
                    int x = (int) (mDownScrollX - (ev.getX() - mDownX));
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Snaps at the halfway point: with a menu of 350, release at 180 opens and at
                    // 170 closes.
                    if (getScrollX() > getMenuWidth() / 2) open();
                    else close();
                    return true;
                }
                if (mCloseOnUp) {
                    mCloseOnUp = false;
                    close();
                    return true;
                }
                break;
        }
        // Consumes the rest of a closing tap without pressing or clicking this row.
        if (mCloseOnUp) return true;
        super.onTouchEvent(ev);
        // Always true, so the row keeps receiving the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Closes the open rows of the list when a touch starts on another row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * The context is not used.
         */
        public OnSwipeItemTouchListener(Context context) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The row under the finger is left alone, so its own touch handling decides
                // whether it closes.
                View touched = rv.findChildViewUnder(e.getX(), e.getY());
                for (int i = 0; i < rv.getChildCount(); i++) {
                    View child = rv.getChildAt(i);
                    if (child != touched && child instanceof SwipeItemLayout) {
                        ((SwipeItemLayout) child).close();
                    }
                }
            }
            // Never intercepts; the list and its rows still get every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
