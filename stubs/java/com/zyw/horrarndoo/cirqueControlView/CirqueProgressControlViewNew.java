// Stand-in for the demo view com.zyw.horrarndoo.cirqueControlView (never published): a ring the
// user drags round clockwise from twelve o'clock. Progress runs 0..100 with the angle (a drag
// cannot jump across the top); while dragging, the listener's a() gets the drag time in ms and the
// progress, and b() gets them again when the finger lifts. The listener interface keeps the name
// the app's code uses (a_2, with methods a and b).
package com.zyw.horrarndoo.cirqueControlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CirqueProgressControlViewNew extends View {
    /** Progress listener: a = while dragging, b = when the drag ends. */
    public interface a_2 {
        void a(int duration, int progress);

        void b(int duration, int progress);
    }

    private static final int MAX_STEP = 25;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private a_2 mChangeListener;
    private int mProgress;
    private long mDownTime;

    public CirqueProgressControlViewNew(Context context) {
        this(context, null);
    }

    public CirqueProgressControlViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirqueProgressControlViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFFF46A42);
    }

    public void setChangeListener(a_2 listener) {
        mChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        mArcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mArcRect, mRingPaint);
        canvas.drawArc(mArcRect, -90, mProgress * 3.6f, false, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = SystemClock.uptimeMillis();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int progress = progressAt(event.getX(), event.getY());
                if (Math.abs(progress - mProgress) <= MAX_STEP && progress != mProgress) {
                    mProgress = progress;
                    invalidate();
                    if (mChangeListener != null) {
                        mChangeListener.a(dragTime(), mProgress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChangeListener != null) {
                    mChangeListener.b(dragTime(), mProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int dragTime() {
        return (int) (SystemClock.uptimeMillis() - mDownTime);
    }

    /** 0 at twelve o'clock, growing clockwise to 100 at a full turn. */
    private int progressAt(float x, float y) {
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        return (int) Math.round(degrees / 3.6);
    }
}
