/*
 * Wraps the text in a SpannableString and styles one clamped range with a colour span and a
 * pixel-size span.
 */
package com.dorvozo.freight.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字中的一段用另外的颜色和字号显示。
 */
public class MutipluTextView extends TextView {

	public MutipluTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示 text，从 start 起 length 个字符用 color 颜色、textSize 像素字号。
	 */
	public void setmultipleTextSize(String text, int start, int length, int color, int textSize) {
		SpannableString span = new SpannableString(text);
		// Clamping keeps the range inside the text: for abcdef, start 4 and length 5 give 4 to 6.
		// A negative length or a start past the end styles nothing, but the text still shows.
		int s = Math.max(0, Math.min(start, text.length()));
		int e = Math.min(text.length(), s + Math.max(0, length));
		if (e > s) {
			span.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(textSize), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(span);
	}
}
