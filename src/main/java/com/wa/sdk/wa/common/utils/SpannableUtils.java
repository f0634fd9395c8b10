package com.wa.sdk.wa.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours and click spans on the parts of a text that match a given string.
 */
public class SpannableUtils {

    private final TextView textView;
    private final String text;
    /**
     * Spans go on the builder while positions are searched in text; both hold the same characters,
     * so indices match.
     */
    private final SpannableStringBuilder builder;
    private boolean clickable;

    private SpannableUtils(TextView textView, String text) {
        this.textView = textView;
        this.text = text;
        this.builder = new SpannableStringBuilder(text);
    }

    /**
     * A builder whose result is taken with get().
     */
    public static SpannableUtils onlySpan(String text) {
        // No view: take the result with get(), as complete() needs one.
        return new SpannableUtils(null, text);
    }

    /**
     * A builder that puts its result into the text view on complete().
     */
    public static SpannableUtils with(TextView textView, String text) {
        return new SpannableUtils(textView, text);
    }

    /**
     * Same as setColor.
     */
    public SpannableUtils Color(String part, int color) {
        return setColor(part, color);
    }

    /**
     * Colours every occurrence of part.
     */
    public SpannableUtils setColor(String part, int color) {
        // An empty part matches at every index and start would never advance.
        if (TextUtils.isEmpty(part)) {
            return this;
        }
        int start = text.indexOf(part);
        while (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so overlapping matches are skipped: "aa" in
            // "aaa" is coloured at 0 only.
            start = text.indexOf(part, start + part.length());
        }
        return this;
    }

    /**
     * Makes the first occurrence of part clickable.
     */
    public SpannableUtils setClick(String part, ClickableSpan span) {
        // A missing or empty part leaves the text without a click span.
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            builder.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Remembered so complete() sets the movement method that lets the span receive clicks.
            clickable = true;
        }
        return this;
    }

    public SpannableStringBuilder get() {
        // The same builder, not a copy; later calls still change it.
        return builder;
    }

    public void complete() {
        textView.setText(builder);
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
