/*
 * Draws its own bar in onDraw rather than using child views: a full-width rounded track, then a
 * rounded fill from the left over it. setProgressWidthInit sets the bar thickness and minimum
 * height, and setProgress stores the values; both ask for a redraw. The colours are read from the
 * brand theme once, at construction.
 */
package com.dorrifen.menuwhite.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.utils.ResourceManager;

/**
 * Rounded horizontal bar showing progress out of a maximum, filled with the accent colour over a
 * light track. Its thickness is set in dp with setProgressWidthInit.
 */
public class CurrencyBalanceProgress extends LinearLayout {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both track and fill on every draw, so onDraw allocates nothing.
     */
    private final RectF rect = new RectF();

    private float barHeight;
    private int progress;
    private int maxProgress;

    public CurrencyBalanceProgress(Context context) {
        super(context);
        init();
    }

    public CurrencyBalanceProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrencyBalanceProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // LinearLayout skips onDraw unless this flag is cleared, and then nothing would be drawn.
        setWillNotDraw(false);
        trackPaint.setColor(ResourceManager.getLineDark10(getContext()));
        progressPaint.setColor(ResourceManager.getAccentDefault(getContext()));
        setProgressWidthInit(8f);
    }

    public void setProgressWidthInit(float widthDp) {
        // dp are turned into pixels with the screen density; for example, the default 8dp at
        // density 2.0 gives 16px and a minimum height of 16.
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        setMinimumHeight((int) Math.ceil(barHeight));
        requestLayout();
        invalidate();
    }

    /**
     * Values above the maximum show a full bar; a maximum of 0 or less shows an empty one.
     */
    public void setProgress(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = barHeight / 2f;
        // The bar sits vertically centred when the view is taller than the bar.
        float top = (getHeight() - barHeight) / 2f;
        rect.set(0, top, getWidth(), top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // The float cast keeps integer division from rounding; for example, 30 of 120 gives 0.25,
        // while a negative progress gives 0 and draws no fill.
        float fraction = maxProgress > 0 ? Math.max(0f, Math.min(1f, progress / (float) maxProgress)) : 0f;
        if (fraction > 0f) {
            // A short fill grows to at least one bar height so its rounded ends still form a
            // circle; for example, 1 of 1000 on a 400px bar gives 0.4px, which is drawn as 16px at
            // 8dp and density 2.0.
            rect.right = Math.max(barHeight, getWidth() * fraction);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
