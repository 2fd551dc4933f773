/*
 * Stand-in for com.shuhart.stepview.StepView (the StepView library, which no registry here serves):
 * a row of numbered step circles joined by lines. The step count comes from app:sv_stepsNumber in
 * the layout; go() moves the current step and done() marks every step finished. Only the members
 * the app calls.
 */
package com.shuhart.stepview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mitara.pro.R;

public class StepView extends View {
    private static final int REACHED = Color.WHITE;
    private static final int PENDING = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int stepCount;
    private int currentStep;
    private boolean done;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepView);
        stepCount = a.getInt(R.styleable.StepView_sv_stepsNumber, 0);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getStepCount() {
        return stepCount;
    }

    /** Makes {@code step} (0-based) the current step; steps before it count as reached. */
    public void go(int step, boolean animate) {
        if (step >= 0 && step < stepCount) {
            currentStep = step;
            done = false;
            invalidate();
        }
    }

    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount <= 0) return;
        float cell = (float) getWidth() / stepCount;
        float cy = getHeight() / 2f;
        float radius = Math.min(cell, getHeight()) / 2f * 0.7f;
        paint.setStrokeWidth(radius / 5f);
        for (int i = 0; i < stepCount; i++) {
            float cx = cell * i + cell / 2f;
            boolean reached = done || i <= currentStep;
            if (i > 0) {
                paint.setColor(reached ? REACHED : PENDING);
                canvas.drawLine(cx - cell + radius, cy, cx - radius, cy, paint);
            }
            paint.setColor(reached ? REACHED : PENDING);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(reached ? Color.DKGRAY : Color.WHITE);
            paint.setTextSize(radius);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
