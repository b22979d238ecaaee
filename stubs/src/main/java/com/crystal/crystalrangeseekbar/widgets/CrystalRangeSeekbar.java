// Stand-in for CrystalRangeSeekbar (not served by any registry here): only the members this app calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * A range bar whose selected window has a fixed width (the gap). Dragging moves the window, which
 * stays inside min..max; listeners hear the values while dragging and the final ones when the
 * drag ends.
 */
public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0;
    private float maxValue = 100;
    private float fixGap = 0;
    private float selectedMin = 0;
    private float dragOffset;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        // Unlike the library, which takes settings such as its min and max values and its colours
        // from the layout's custom attributes, this stub reads none of them, so they must come
        // from the setters, and it always draws in fixed colours.
        super(context, attrs);
    }

    public CrystalRangeSeekbar setFixGap(float fixGap) {
        this.fixGap = fixGap;
        return this;
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    /** Applies the values set: the window is put back inside min..max. */
    public void apply() {
        selectedMin = clamp(selectedMin);
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return Math.min(selectedMin + fixGap, maxValue);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(value, maxValue - fixGap));
    }

    private float valueAt(float x) {
        int track = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return minValue + (x - getPaddingLeft()) / track * (maxValue - minValue);
    }

    private float xOf(float value) {
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (maxValue <= minValue ? 0 : (value - minValue) / (maxValue - minValue) * track);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragOffset = valueAt(event.getX()) - selectedMin;
                return true;
            case MotionEvent.ACTION_MOVE:
                selectedMin = clamp(valueAt(event.getX()) - dragOffset);
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(getPaddingLeft(), middle - 4, getWidth() - getPaddingRight(), middle + 4, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawRect(xOf(selectedMin), middle - 16, xOf(getSelectedMaxValue().floatValue()), middle + 16, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }
}
