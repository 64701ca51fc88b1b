/*
 * Draws a bordered circle partly filled by a half-transparent sine wave, plus centred text. The
 * wave's height follows progressValue and its phase is advanced by a repeating animator. The
 * setters clamp or default their input and then invalidate. start and stop control the animator,
 * which is also stopped when the view is detached.
 */
package com.calretor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calretor.gb.R;

/**
 * Round progress shown while a lock is added: water filled to the progress value, whose wave
 * moves while started, with the centre title on top.
 */
public class WaveLoadingView extends View {

    private int progressValue = 0;
    private String centerTitle = "";
    // Wave phase in radians, moved by the animator.
    private float wavePhase = 0;
    private ValueAnimator animator;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path circlePath = new Path();
    private Path wavePath = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.main_color);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        wavePaint.setColor(color);
        // Set after setColor, which also sets the alpha, so the wave stays at half opacity.
        wavePaint.setAlpha(128);
        textPaint.setColor(context.getResources().getColor(R.color.text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressValue(int progressValue) {
        // Clamped to 0..100: -5 becomes 0 and 150 becomes 100.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle == null ? "" : centerTitle;
        invalidate();
    }

    /**
     * Starts moving the wave; a second call while running does nothing.
     */
    public void start() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // Each cycle moves the phase linearly through a full 2π in 1.5 s and repeats forever, so
        // the wave shifts by one wavelength per cycle.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wavePhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Set to null so the next start() builds a new animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator so it does not keep invalidating a detached view.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The stroke width is subtracted so the border fits inside: a 200×200 view gives radius
        // 96, and a view too small for that draws nothing.
        float radius = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        // Water level: bottom of the circle at 0 %, top at 100 %.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        // The peak height is a twelfth of the radius, which is 8 px for radius 96.
        float amplitude = radius / 12f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            // The angle runs from 0 at the left edge to 2π at the right, so one full wave spans
            // the diameter, and wavePhase slides it sideways.
            float y = level + amplitude * (float) Math.sin((x - cx + radius) / radius * Math.PI + wavePhase);
            wavePath.lineTo(x, y);
        }
        // The path drops to the bottom right, which the 4 px steps may stop short of, and closes
        // along the bottom, so the whole area below the wave is filled.
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, borderPaint);
        // ascent is negative, so this centres the glyphs vertically: ascent −40 and descent 10
        // give textY = cy + 15.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(centerTitle, cx, textY, textPaint);
    }
}
