package galnofen.android.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows a view with a spinner over its middle until hideProgressbar() (the view has loaded).
 */
public class ProgressbarLayout extends RelativeLayout {
	private final ProgressBar progressBar;

	public ProgressbarLayout(Context context, View content) {
		super(context);
		// The content is added first, so the spinner, added after it, draws on top.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		LayoutParams centered = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centered.addRule(CENTER_IN_PARENT);
		addView(progressBar, centered);
	}

	public void hideProgressbar() {
		// GONE rather than INVISIBLE, so the spinner takes no layout space afterwards.
		progressBar.setVisibility(GONE);
	}
}
