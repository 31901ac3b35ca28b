package com.nativex.monetization.custom.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * One line of text that scrolls when it is too long to fit.
 */
public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context) {
		super(context);
		// A marquee works only on a single line.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee only runs in a focused view.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
