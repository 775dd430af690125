// Stands in for BackgroundLibrary's DrawableCreator (com.noober.background.drawable): builds a
// GradientDrawable with a solid colour and rounded corners.
package com.noober.background.drawable;

import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    /**
     * Only corner radius and solid colour; the library's Builder also has strokes, gradients and
     * state colours.
     */
    public static class Builder {
        private float mRadius;
        private Integer mSolidColor;

        public Builder setCornersRadius(float radius) {
            mRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        public GradientDrawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(mRadius);
            if (mSolidColor != null) {
                drawable.setColor(mSolidColor);
            }
            return drawable;
        }
    }
}
