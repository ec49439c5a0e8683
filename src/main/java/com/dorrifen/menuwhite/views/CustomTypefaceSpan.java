package com.dorrifen.menuwhite.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * Span that draws its text with the given typeface, keeping the size and colour of the text around
 * it.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface == null) {
            return;
        }
        // Keeps the look of a style the typeface cannot draw itself, e.g. bold over a regular face.
        Typeface old = paint.getTypeface();
        paint.setTypeface(typeface);
        int oldStyle = old != null ? old.getStyle() : 0;
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
    }
}
