// Stands in for TextDrawable (com.amulyakhare.textdrawable): a rounded rectangle of one colour
// with centred text, sized by the builder's width and height.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mWidth, mHeight, mRadius;

    private TextDrawable(Builder b, String text, int color, int radius) {
        mText = text;
        mWidth = b.width;
        mHeight = b.height;
        mRadius = radius;
        mShapePaint.setColor(color);
        mTextPaint.setColor(b.textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Without fontSize this stub keeps the Paint's default text size, where the library sizes
        // text to half the smaller of the drawable's width and height.
        if (b.fontSize > 0) {
            mTextPaint.setTextSize(b.fontSize);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRoundRect(new RectF(r), mRadius, mRadius, mShapePaint);
        if (mText != null) {
            float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, r.exactCenterX(), y, mTextPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mShapePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShapePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Configuration and shape in one builder: beginConfig()/endConfig() return it unchanged. */
    public static class Builder {
        int width = -1, height = -1, textColor = 0xFFFFFFFF, fontSize = -1;

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, radius);
        }
    }
}
