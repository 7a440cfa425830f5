package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the cncoderx WheelView library: a small working replacement with only the members this app calls.

/**
 * A vertical wheel of text entries: the current entry sits in the middle between two lines, its
 * neighbours turn away above and below (squeezed and faded as on a drum). Dragging turns the wheel,
 * a fling keeps it turning, and it always comes to rest on a whole entry.
 */
public class Wheel3DView extends View {
    private static final int VISIBLE = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final float itemHeight;
    private final float radius;
    private List<String> entries = new ArrayList<>();
    /** How far the wheel has turned, in pixels: entry i is in the middle at i * itemHeight. */
    private float offset;
    private float lastY;
    private VelocityTracker tracker;

    public Wheel3DView(Context context) {
        this(context, null);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        // This stub reads no custom attributes from attrs, so the text size, the colours and the
        // seven visible rows are fixed, unlike the library's Wheel3DView, which takes them from
        // XML attributes.
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemHeight = paint.getTextSize() * 2;
        // VISIBLE entries spread over half the drum's circumference.
        radius = (float) (itemHeight * VISIBLE / Math.PI);
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
        setCurrentIndex(getCurrentIndex());
    }

    public void setCurrentIndex(int index) {
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(index, entries.size() - 1)) * itemHeight;
        invalidate();
    }

    /** The entry in the middle (or nearest to it while the wheel still turns). */
    public int getCurrentIndex() {
        return Math.max(0, Math.min(Math.round(offset / itemHeight), entries.size() - 1));
    }

    private float maxOffset() {
        return Math.max(0, entries.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min(offset + lastY - event.getY(), maxOffset()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                scroller.fling(0, Math.round(offset), 0, -Math.round(tracker.getYVelocity()), 0, 0, 0, Math.round(maxOffset()));
                scroller.setFinalY(Math.round(Math.round(scroller.getFinalY() / itemHeight) * itemHeight));
                tracker.recycle();
                tracker = null;
                invalidate();
                break;
        }
        lastY = event.getY();
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        int current = getCurrentIndex();
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(getPaddingLeft(), cy - itemHeight / 2, getWidth() - getPaddingRight(), cy - itemHeight / 2, paint);
        canvas.drawLine(getPaddingLeft(), cy + itemHeight / 2, getWidth() - getPaddingRight(), cy + itemHeight / 2, paint);
        for (int i = current - VISIBLE / 2 - 1; i <= current + VISIBLE / 2 + 1; i++) {
            if (i < 0 || i >= entries.size()) continue;
            double angle = (i * itemHeight - offset) / radius;
            if (Math.abs(angle) >= Math.PI / 2) continue;
            float cos = (float) Math.cos(angle);
            paint.setColor(i == current ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * cos));
            canvas.save();
            canvas.translate(cx, cy + radius * (float) Math.sin(angle));
            canvas.scale(1, cos);
            canvas.drawText(entries.get(i), 0, -(paint.ascent() + paint.descent()) / 2, paint);
            canvas.restore();
        }
    }
}
