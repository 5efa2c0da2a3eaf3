/*
 * Builds a styled string that puts "* " in front of the given text and colors only the star.
 */
package com.wq.app.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableUtil {
    /**
     * 添加头部*号
     * @param text 文本
     * @param color *号的颜色
     */
    public static SpannableStringBuilder addHeadStar(String text, int color){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("* ");
        spannableStringBuilder.append(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span covers index 0 up to 1, which is the star alone. Because the end is inclusive,
        // text later inserted right after the star also takes the color.
        spannableStringBuilder.setSpan(colorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
