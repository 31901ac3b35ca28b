/*
 * Stand-in for Amazon's in-app purchasing client (no registry serves it): where a listing of
 * receipts starts.
 */
package com.amazon.inapp.purchasing;

public class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int index;

	Offset(int index) {
		this.index = index;
	}
}
