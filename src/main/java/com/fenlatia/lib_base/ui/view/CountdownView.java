/*
 * A self-reposting runnable drives the countdown: each run shows the remaining seconds, decrements
 * them and posts itself one second later, handing over to stop() at zero. The text to restore is
 * captured on the first start and cleared by stop(), so it also marks whether a countdown is
 * running.
 */
package com.fenlatia.lib_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "get code" button: start() disables it and counts 60s down in its text, then restores the
 * text and enables it again.
 */
public class CountdownView extends AppCompatTextView {

    private static final int TOTAL_SECONDS = 60;

    private CharSequence mText;
    private int mSeconds;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Trace: start shows "60s" at once and "1s" 59 seconds later; the run one second after
            // that finds zero and stops.
            if (mSeconds == 0) {
                stop();
                return;
            }
            setText(mSeconds + "s");
            mSeconds--;
            postDelayed(this, 1000);
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        removeCallbacks(mTick);
        // A restart keeps the text captured first instead of saving the current "Ns" label.
        if (mText == null) {
            mText = getText();
        }
        mSeconds = TOTAL_SECONDS;
        setEnabled(false);
        mTick.run();
    }

    /** Ends a running countdown: restores the text and enables the button. */
    private void stop() {
        removeCallbacks(mTick);
        if (mText != null) {
            setText(mText);
            mText = null;
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so it cannot run after detach, and restores the button.
        stop();
        super.onDetachedFromWindow();
    }
}
