/*
 * Draws a circular gauge: a track circle in arcColor, a gradient arc over it sweeping clockwise
 * from twelve o'clock in proportion to percent, and the rounded value with its unit centred
 * inside. Colours, stroke width, radius and text style are read once from XML attributes in the
 * constructor. Afterwards only percent and unit change, and setPercentData animates percent and
 * redraws on each frame.
 */
package com.obmemex.fuelguard;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar: an arc for the share done, with the value and its unit in the centre.
 */
public class CirclePercentBar extends View {

    private final int arcColor;
    private final int arcStartColor;
    private final int arcEndColor;
    private final float arcWidth;
    private final float circleRadius;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The value currently shown; each animation frame writes it and onDraw reads it, so 25 gives a
     * 90-degree sweep (360 × 25 / 100).
     */
    private float percent;
    private String unit = "";

    public CirclePercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentBar);
        arcColor = a.getColor(R.styleable.CirclePercentBar_arcColor, Color.LTGRAY);
        arcStartColor = a.getColor(R.styleable.CirclePercentBar_arcStartColor, Color.YELLOW);
        arcEndColor = a.getColor(R.styleable.CirclePercentBar_arcEndColor, Color.RED);
        arcWidth = a.getDimension(R.styleable.CirclePercentBar_arcWidth, 8 * density);
        circleRadius = a.getDimension(R.styleable.CirclePercentBar_circleRadius, 40 * density);
        textPaint.setColor(a.getColor(R.styleable.CirclePercentBar_centerTextColor, Color.BLACK));
        textPaint.setTextSize(a.getDimension(R.styleable.CirclePercentBar_centerTextSize, 18 * density));
        // The TypedArray has to be recycled after its last read, so every attribute is read above
        // this line.
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Moves the arc to percent (0 to 100) and shows it with unit. A null interpolator moves it
     * linearly.
     */
    public void setPercentData(float percent, String unit, TimeInterpolator interpolator) {
        this.unit = unit;
        // Starts from the value on screen rather than zero, so a new target animates on from where
        // the arc already is.
        ValueAnimator animator = ValueAnimator.ofFloat(this.percent, percent);
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CirclePercentBar.this.percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the radius plus one stroke width on each side: with the defaults this is 2 × 40
        // + 2 × 8 = 96 dp, and resolveSize lets the parent's spec cap or override it.
        int size = (int) (2 * circleRadius + 2 * arcWidth);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - circleRadius, cy - circleRadius, cx + circleRadius, cy + circleRadius);
        // arcPaint is shared with the arc, which leaves its gradient shader on the paint after
        // each frame; clearing it keeps the track in plain arcColor.
        arcPaint.setShader(null);
        arcPaint.setColor(arcColor);
        canvas.drawCircle(cx, cy, circleRadius, arcPaint);
        arcPaint.setShader(new SweepGradient(cx, cy, arcStartColor, arcEndColor));
        canvas.drawArc(arcRect, -90, 360 * percent / 100, false, arcPaint);
        // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down by half the text height and centres the glyphs on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        // Rounds for display only, so 24.6 shows as 25.
        canvas.drawText(Math.round(percent) + unit, cx, baseline, textPaint);
    }
}
