/*
 * Draws a run of text over a filled rounded rectangle in a given color string, padding the text by
 * the radius on each side.
 */
package com.eldevel.yuntoosearch.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
    private String mColor;
    private int mRadius = 0;
    private int mSize;

    public RadiusBackgroundSpan(String color, int radius) {
        mColor = color;
        this.mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the text width plus the radius on both sides; for example, 40 px of text
        // with radius 8 gives 56. draw reuses this stored value, so getSize must have run first.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its color is saved before the
        // background fill and restored before the text is drawn.
        int color = paint.getColor();
        paint.setColor(Color.parseColor(mColor));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(x + 3, y + paint.ascent() - 6, x + mSize + 3, y + paint.descent() + 6), mRadius, mRadius, paint);
        paint.setColor(color);
        canvas.drawText(text, start, end, x+mRadius, y, paint);

    }
}
