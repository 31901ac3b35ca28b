/*
 * Lays its children side by side, each one switcher-width wide, and shows one at a time by
 * scrolling horizontally. current holds the selected child index, and every change goes through
 * changeScreen, which notifies the listener. Dragging scrolls by the finger's movement and moves
 * current once the scroll passes a quarter width beyond the current screen; lifting the finger
 * animates back to the current screen with the Scroller, which computeScroll advances each frame.
 * goToScreen jumps instantly while scrollToScreen animates, and the switcher's height is the
 * tallest child's, cached between measure passes.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nativex.monetization.interfaces.ScreenSwitcher;

public class HorizontalScreenSwitcher extends ViewGroup implements
		ScreenSwitcher {

	/**
	 * -1 until the first screen is added, so the first changeScreen(0) counts as a change and
	 * fires the listener.
	 */
	private int current = -1;

	private Scroller scroller;

	/**
	 * Pixels a finger must move before a drag starts; also the travel needed after a direction
	 * reversal before checkForScreenChange may switch.
	 */
	private int mTouchSlop;

	private float lastMotionX;

	private boolean scrolling = false;

	/**
	 * A quarter of the width, set in onLayout; how far past the current screen's left edge the
	 * scroll must go to switch.
	 */
	private int screenChangeAt = 0;

	private ScreenSwitcher.OnScreenChangedListener screenListener;
	
	/**
	 * While true, both touch handlers return false, so events reach the children.
	 */
	private boolean scrollingDisabled = false; 
	
	/**
	 * Set it to true for a requestLayout() and then back to false as soon as a
	 * measure() has been made.
	 */
	private boolean requestRemeasure = true;
	
	/**
	 * Last recorded height of the layout.
	 */
	private int oldHeight = 0;
	
	/**
	 * Scroll position at which the last direction change was detected.
	 */
	private int lastDirectionChangeAt = 0;
	
	/**
	 * For detecting when direction change occurs in onTouchEvent.
	 */
	private int oldDeltaX = 0;
	
	/**
	 * Specs of the last full measure pass; a different spec forces the children to be measured
	 * again.
	 */
	private int oldWidthSpec;
	private int oldHeightSpec;
	
	public HorizontalScreenSwitcher(Context context) {
		super(context);

		this.init();
	}

	public HorizontalScreenSwitcher(Context context, AttributeSet attr) {
		super(context, attr);

		this.init();
	}

	public HorizontalScreenSwitcher(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);

		this.init();
	}

	private void changeScreen(int index) {
		if (index != this.current) {
			this.current = index;
			this.fireListener(this.current);
		}
	}

	/**
	 * Check if user has moved enough to change the screen.
	 */
	private void checkForScreenChange(int deltaX) {
		View currentScreen = getScreenAt(current);

		// A delta that is exactly the negative of the previous one counts as a reversal of
		// direction.
		if ((deltaX * -1) == oldDeltaX) {
			lastDirectionChangeAt = getScrollX();
		}
		oldDeltaX = deltaX;

		// Example: width 400 gives screenChangeAt 100; with current 1 at left 400, dragging
		// forward (deltaX > 0) switches to 2 once scrollX exceeds 500, and dragging back switches
		// to 0 once scrollX drops below 300. No switch happens within touch slop of the last
		// reversal or past either end.
		if (currentScreen != null && Math.abs(lastDirectionChangeAt - getScrollX()) > mTouchSlop) {
				if (deltaX > 0
						&& currentScreen.getLeft() < this.getScrollX()
								- screenChangeAt && this.isIndexValid(current + 1)) {
					changeScreen(current + 1);
				} else if (deltaX < 0
						&& currentScreen.getLeft() > this.getScrollX()
								+ screenChangeAt && this.isIndexValid(current - 1)) {
					changeScreen(current - 1);
				}
		}
	}

	private void fireListener(int currentIndex) {
		if (this.screenListener != null)
			this.screenListener.onScreenChanged(currentIndex);
	}

	private void init() {
		this.scroller = new Scroller(this.getContext());
		this.mTouchSlop = ViewConfiguration
				.get(this.getContext()).getScaledTouchSlop();

		this.setWillNotDraw(false);
	}

	private boolean isIndexValid(int index) {
		return (index >= 0 && index < this.getChildCount());
	}

	private void scrollToCurrentScreen() {
		this.scrollToScreen(this.current);

	}

	@Override
	public void addScreen(View view) {
		this.addScreen(view, this.getChildCount());
	}

	@Override
	public void addScreen(View view, int before) {
		this.requestRemeasure = true;
		// before may equal the child count to append; any other value outside 0..count adds
		// nothing.
		if (before >= 0 && before <= this.getChildCount()) {
			super.addView(view, before);

			// The first screen added becomes current, with the listener fired for index 0.
			if (this.getChildCount() == 1) {
				this.current = -1;
				this.goToScreen(0);
			}
		}
	}

	/**
	 * Runs while drawing; while the Scroller is animating it moves to the Scroller's x and posts
	 * another invalidate so the next frame continues, stopping once computeScrollOffset returns
	 * false.
	 */
	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			int oldX = this.getScrollX();
			int x = this.scroller.getCurrX();
			if (oldX != x) {
				this.scrollTo(x, 0);
				this.onScrollChanged(this.getScrollX(), this.getScrollY(), oldX,
						0);
			}
			this.postInvalidate();
		}
	}

	@Override
	public void disableScrolling(boolean disable) {
		this.scrollingDisabled = disable;
	}
	
	public int getCurrentScreenIndex() {
		return this.current;
	}

	/**
	 * -1 when nothing is current or the current screen is the last; getPrevScreenIndex likewise
	 * gives -1 at the first screen.
	 */
	@Override
	public int getNextScreenIndex() {
		return (this.isIndexValid(this.current)
				&& (this.current + 1) != this.getChildCount()) ? this.current + 1
				: -1;
	}

	@Override
	public int getPrevScreenIndex() {
		return (this.isIndexValid(this.current) && this.current > 0) ? this.current - 1
				: -1;
	}

	@Override
	public View getScreenAt(int index) {
		return (this.isIndexValid(index)) ? this.getChildAt(index) : null;
	}

	@Override
	public void goToNext() {
		int next = this.getNextScreenIndex();
		if (next >= 0)
			this.goToScreen(next);
	}

	@Override
	public void goToPrev() {
		int prev = this.getPrevScreenIndex();
		if (prev >= 0)
			this.goToScreen(prev);
	}

	/**
	 * No animation; an out-of-range index changes nothing and returns false.
	 */
	@Override
	public boolean goToScreen(int index) {
		boolean ret = false;
		if (this.isIndexValid(index)) {
			this.scrollTo(this.getChildAt(index).getLeft(), 0);
			this.changeScreen(index);

			ret = true;
		}
		return ret;
	}

	/**
	 * A move once dragging has begun is always taken from the children. A down during an
	 * unfinished scroll animation stops it and takes the gesture, so the user can catch the
	 * scroll; otherwise a move farther than the touch slop from the down point starts a drag. Up,
	 * cancel and pointer-up end dragging and snap back to the current screen.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		if(!scrollingDisabled){
			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE && scrolling) {
				ret = true;
			} else {
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					float x = event.getX();
					this.scrolling = false;
					this.lastMotionX = x;

					this.scrolling = (!this.scroller.isFinished()) ? true
							: false;
					this.scroller.abortAnimation();

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float x = event.getX();
					int moved = (int) Math.abs(x - this.lastMotionX);
					if (moved > this.mTouchSlop) {
						this.scrolling = true;
						this.lastMotionX = x;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					this.scrolling = false;
					this.scrollToCurrentScreen();
					break;
				}
				ret = this.scrolling;
			}
		}
		
		return ret;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child fills the full height and is placed one width right of the previous: with
		// width 400, child 0 spans 0-400, child 1 400-800, child 2 800-1200.
		this.screenChangeAt = (r - l) / 4;

		int left = 0;
		int bottom = this.getMeasuredHeight();
		int right = this.getMeasuredWidth();
		int adv = r - l;
		
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).layout(left, 0, right, bottom);
			left = right;
			right += adv;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = this.oldHeight;
		
		// Children are measured again after a screen is added or removed, when a layout was
		// requested (a screen's content changed), or when the specs change. Otherwise the cached
		// tallest height is reused.
		if(this.requestRemeasure || this.isLayoutRequested() || this.oldWidthSpec != widthMeasureSpec || this.oldHeightSpec != heightMeasureSpec){

			this.oldWidthSpec = widthMeasureSpec;
			this.oldHeightSpec = heightMeasureSpec;
			
			this.requestRemeasure = false;
			maxHeight = 0;
			
			for (int i = 0; i < this.getChildCount(); i++) {
				this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
				maxHeight = Math.max(this.getChildAt(i).getMeasuredHeight() , maxHeight);
			}
			
			this.oldHeight = maxHeight;
		}
		
		
		// maxHeight is 0 when there are no children or all measured 0 high, and the default View
		// measurement applies; otherwise height is the tallest child's, limited by the height
		// spec.
		if(maxHeight > 0){
			this.setMeasuredDimension(this.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec), this.resolveSize(maxHeight, heightMeasureSpec));
		}
		else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		if (!this.scrollingDisabled) {

			int action = event.getAction();
			float x;
			int deltaX;
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// With no screens the down is refused, so the rest of the gesture is not delivered
				// here. The reversal anchor starts at the current scroll, so a switch needs the
				// finger to move past the touch slop first.
				this.scrolling = (this.getChildCount() == 0) ? false : true;
				if(this.scrolling){
					this.lastMotionX = event.getX();
					this.lastDirectionChangeAt = this.getScrollX();
				}
				else{
					return ret;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.scrolling = false;
				this.scrollToCurrentScreen();
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.scrolling && !this.scrollingDisabled) {
					x = event.getX();
					// Positive when the finger moves left, which scrolls toward the next screen:
					// lastMotionX 300 and x 280 scroll by 20.
					deltaX = (int) (this.lastMotionX - x);

					this.lastMotionX = x;
					this.scrollBy(deltaX, 0);

					this.checkForScreenChange(deltaX);

					this.postInvalidate();
				}
				break;
			}

			// Every event is consumed while scrolling is enabled, except a refused down.
			ret = true;
		}

		return ret;
	}

	/**
	 * Removing a screen before current, or the current one when it is last, moves current down by
	 * one, and changeScreen fires the listener. After removal the listener fires again if the view
	 * now at current differs from the one selected before, as when a middle current screen is
	 * removed.
	 */
	@Override
	public void removeScreen(int index) {
		if (this.isIndexValid(index)) {
			View oldCurrent = this.getScreenAt(this.current);
			this.requestRemeasure = true;
			
			if (index == this.current) {
				if (index == this.getChildCount() - 1) {
					this.goToPrev();
				}
			} else if (index < this.current) {
				this.goToPrev();
			}
			super.removeViewAt(index);
			if (this.getScreenAt(this.current) != oldCurrent) {
				this.fireListener(this.current);
			}
			
			this.requestLayout();
		}
	}

	@Override
	public void removeScreen(View view) {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) == view) {
				this.removeScreen(i);
			}
		}
	}

	@Override
	public void scrollNext() {
		int next = this.getNextScreenIndex();
		if (next >= 0)
			this.scrollToScreen(next);

	}

	@Override
	public void scrollPrev() {
		int prev = this.getPrevScreenIndex();
		if (prev >= 0)
			this.scrollToScreen(prev);
	}

	@Override
	public boolean scrollToScreen(int index) {
		boolean ret = false;

		if (this.isIndexValid(index)) {
			int x = this.getChildAt(index).getLeft();
			this.smoothScrollTo(x);
			this.changeScreen(index);
			ret = true;
		}

		return ret;
	}

	@Override
	public void setOnScreenChangedListener(
			ScreenSwitcher.OnScreenChangedListener listener) {
		this.screenListener = listener;
	}

	/**
	 * Replaces any running animation; duration is one millisecond per pixel with a 300 ms floor,
	 * so 400 px takes 400 ms and 50 px takes 300 ms.
	 */
	public void smoothScrollTo(int x) {
		int dx = x - this.getScrollX();

		this.scroller.abortAnimation();
		this.scroller.startScroll(this.getScrollX(), 0, dx, 0,
				Math.max(300, Math.abs(dx)));

		this.postInvalidate();
	}
}
