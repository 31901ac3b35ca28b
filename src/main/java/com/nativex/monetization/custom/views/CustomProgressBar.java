package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * View whose background is the themed progress image, with the themed animation running while it
 * is visible.
 */
public class CustomProgressBar extends View {

	public CustomProgressBar(Context context) {
		super(context);

		this.init();
	}
	
	public CustomProgressBar(Context context, AttributeSet attr) {
		super(context, attr);

		this.init();
	}

	public CustomProgressBar(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		this.init();
	}

	private void init(){		
		Drawable drawable = ThemeManager.getDrawable(ThemeElementTypes.PROGRESS_BAR_IMAGE);
		// When the theme has no drawable, the same PROGRESS_BAR_IMAGE key is used to look up a
		// plain color.
		if(drawable == null){
			setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.PROGRESS_BAR_IMAGE));
		}
		else{
			// Assumes the theme drawable is a BitmapDrawable; any other type throws
			// ClassCastException. The bitmap is wrapped in a new drawable so this view gets its
			// own drawable state.
			setBackgroundDrawable(new BitmapDrawable(((BitmapDrawable)drawable).getBitmap()));
		}
		this.setWillNotDraw(false);
		this.startAnimation();
		
	}
	
	@Override
	public void draw(Canvas canvas){
		// Skips all drawing, background included, unless the view is VISIBLE.
		if(this.getVisibility() == View.VISIBLE)
			super.draw(canvas);
	}
	
	@Override
	public void setVisibility(int visibility){
		// The animation is only kept while the view is visible, so a hidden bar is not left
		// animating.
		if(visibility == View.VISIBLE)
			this.startAnimation();
		else
			this.clearAnimation();
		
		super.setVisibility(visibility);
	}
	
	/**
	 * Does nothing when the theme has no animation. This overload takes no argument, so it is
	 * separate from View.startAnimation(Animation).
	 */
	public void startAnimation(){
		Animation anim = ThemeManager.getAnimation(ThemeElementTypes.PROGRESS_BAR_ANIMATION);
		if(anim != null){
			this.setAnimation(anim);
			anim.start();
		}
	}
}
