/*
 * Extends Theme so a drawable can come lazily from a file: addImage records a file name per
 * element type, and getDrawable loads that file through ImageService when the base theme has
 * nothing, then stores it with setDrawable so later calls find it there. initialize must run
 * before addImage or getDrawable, since it creates the map and the service they use.
 */
package com.nativex.monetization.theme;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.nativex.monetization.manager.ImageService;
import com.nativex.monetization.manager.MonetizationSharedDataManager;

public class UnityTheme extends Theme
{
	private SparseArray<String> filenames;
	private ImageService service;
	
	public void addImage(ThemeElementTypes type, String fileName) {
		filenames.put(type.ordinal(), fileName);
	}
	
	@Override
	public Drawable getDrawable(ThemeElementTypes type) {
		Drawable d = super.getDrawable(type);
		
		if(d == null) {
			String filename = filenames.get(type.ordinal());
			if(filename != null) {
				d = service.loadDrawableFromFile(MonetizationSharedDataManager.getContext(), filename);
				setDrawable(type, d);
			}
		}
		return d;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		filenames = new SparseArray<String>();
		service = new ImageService();
	}
	
	
}
