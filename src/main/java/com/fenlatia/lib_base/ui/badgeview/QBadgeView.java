/*
 * bindTarget must run first. It adds the badge to the overlay of the target's parent and listens
 * for layout changes on the target. place then lays the badge over the target's bounds, stretched
 * half a badge up and to the right. onDraw draws a pill in the top-right of that area, at least as
 * wide as it is tall. setBadgeNumber switches visibility, and the padding and text-size setters
 * call place again because they change the badge height.
 */
package com.fenlatia.lib_base.ui.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * A red round badge with a number, drawn at the top-right corner of its target. It lives in the
 * overlay of the target's parent, so the target keeps its place in the layout. The badge is
 * gone while the number is 0 or below.
 */
public class QBadgeView extends View implements Badge {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Space in px around the text on every side; together with the text size it fixes the badge
     * height.
     */
    private float mPadding;
    private int mNumber;
    private View mTarget;

    public QBadgeView(Context context) {
        this(context, null);
    }

    public QBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // With these defaults of 10sp text and 4dp padding, the badge starts 18dp tall at the
        // default font scale.
        mTextPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, 10));
        mPadding = px(TypedValue.COMPLEX_UNIT_DIP, 4);
        setVisibility(GONE);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        // A number of zero or below hides the view; the stored number is kept but is not drawn.
        setVisibility(number > 0 ? VISIBLE : GONE);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = isDpValue ? px(TypedValue.COMPLEX_UNIT_DIP, padding) : padding;
        place();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mTextPaint.setTextSize(isSpValue ? px(TypedValue.COMPLEX_UNIT_SP, size) : size);
        place();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    @Override
    public Badge bindTarget(View target) {
        mTarget = target;
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        // Overlay children are not laid out by the parent, so the badge is placed again whenever
        // the target moves or resizes.
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
        place();
        return this;
    }

    /** Lays the badge over the target, reaching half a badge beyond its top-right corner. */
    private void place() {
        // Invalidates first, so a size or colour change still redraws before any target is bound.
        invalidate();
        if (mTarget == null) {
            return;
        }
        // For example, 10sp text and 4dp padding at density 2 give a height of 20 + 16 = 36px, so
        // half is 18px, added above and to the right.
        int half = Math.round(badgeHeight() / 2);
        // Uses the target's bounds in parent coordinates, which is the coordinate space of the
        // parent's overlay.
        layout(mTarget.getLeft(), mTarget.getTop() - half, mTarget.getRight() + half, mTarget.getBottom());
    }

    private float badgeHeight() {
        return mTextPaint.getTextSize() + mPadding * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Numbers above 99 show as 99+, which keeps the pill short.
        String text = mNumber > 99 ? "99+" : String.valueOf(mNumber);
        float height = badgeHeight();
        // The width is never less than the height, so one digit gives a circle and longer text
        // gives a stretched pill.
        float width = Math.max(height, mTextPaint.measureText(text) + mPadding * 2);
        // Anchored at the area's top-right, which place pushed half a badge beyond the target. A
        // round badge is therefore centred exactly on the target's top-right corner.
        mRect.set(getWidth() - width, 0, getWidth(), height);
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(mRect, height / 2, height / 2, mBackgroundPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean from the rect's
        // centre puts the middle of the glyphs on that centre.
        float baseline = mRect.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, mRect.centerX(), baseline, mTextPaint);
    }

    private float px(int unit, float value) {
        // Converts dp or sp to px with the display metrics; sp values also follow the user's font
        // scale.
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
