package com.zenbeto.mango_operation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay laid over the map on which the user drags a rectangle to mark an area. Pressing calls
 * onTouch, releasing a rectangle of at least MIN_SIZE px each way calls onConfirm(Rect) with it in
 * this view's coordinates; a smaller drag (a tap) is dropped and calls onCancel. The rectangle
 * stays drawn until reset().
 */
public class MarkSizeView extends View {
    private static final int MIN_SIZE = 20;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final Rect markedArea = new Rect();
    private int startX;
    private int startY;
    private boolean marking;
    private onClickListener mOnClickListener;

    public MarkSizeView(Context context) {
        this(context, null);
    }

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.RED);
        fillPaint.setColor(Color.parseColor("#3FFF0000"));
    }

    public void setmOnClickListener(onClickListener listener) {
        this.mOnClickListener = listener;
    }

    /** Clears the marked rectangle so the next drag starts afresh. */
    public void reset() {
        markedArea.setEmpty();
        marking = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                marking = true;
                markedArea.set(x, y, x, y);
                if (mOnClickListener != null) {
                    mOnClickListener.onTouch();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (marking) {
                    markedArea.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!marking) {
                    return true;
                }
                marking = false;
                markedArea.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                invalidate();
                if (markedArea.width() >= MIN_SIZE && markedArea.height() >= MIN_SIZE) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onConfirm(new Rect(markedArea));
                    }
                } else {
                    reset();
                    if (mOnClickListener != null) {
                        mOnClickListener.onCancel();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (mOnClickListener != null) {
                    mOnClickListener.onCancel();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!markedArea.isEmpty()) {
            canvas.drawRect(markedArea, fillPaint);
            canvas.drawRect(markedArea, borderPaint);
        }
    }

    /** A freehand outline; listeners take it, but this view only marks rectangles and never hands one out. */
    public static class GraphicPath {
    }

    public interface onClickListener {
        void onTouch();

        void onConfirm(GraphicPath path);

        void onConfirm(Rect markedArea);

        void onCancel();
    }
}
