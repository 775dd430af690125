/*
 * Puts an image span over the first of two leading spaces, so the text starts one space to the
 * right of the tag.
 */
package com.fenlatia.lib_base.util.textstyle;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * 文字前加标签图片，如标题前的 "可定制"
 */
public class TextStyleUtils {

    /**
     * @param tag 已设置 bounds 的标签图片
     */
    public static void setTextStyle(String text, Drawable tag, TextView textView) {
        // 第一个字符由图片替换，后面留一个空格再接正文
        SpannableString span = new SpannableString("  " + text);
        // Baseline alignment puts the image's bottom on the text baseline rather than the line's
        // lowest point.
        span.setSpan(new ImageSpan(tag, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}
