/*
 * Contract for a container of screens kept in order by index, one shown at a time. Callers add and
 * remove screens by view or index and move between them with the goTo and scroll methods, and a
 * listener hears the index of each newly shown screen.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

/**
 * A row of screens of which one shows at a time.
 */
public interface ScreenSwitcher {
	public interface OnScreenChangedListener {
		public void onScreenChanged(int index);
	}

	public void addScreen(View view);

	public void addScreen(View view, int before);

	public void disableScrolling(boolean disable);

	public int getNextScreenIndex();

	public int getPrevScreenIndex();

	public View getScreenAt(int index);

	public void goToNext();

	public void goToPrev();

	public boolean goToScreen(int index);

	public void removeScreen(int index);

	public void removeScreen(View view);

	public void scrollNext();

	public void scrollPrev();

	public boolean scrollToScreen(int index);

	public void setOnScreenChangedListener(OnScreenChangedListener listener);
}
