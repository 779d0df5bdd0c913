package com.lordatro.android.adsupport;

import android.content.Context;
import android.util.TypedValue;

/**
 * A dimension (width-height) representing
 * the dimension of an advertisement.<br/>
 * The values of the standard advertisement banner (absolute
 * pixels, and dp for density = 1.0).
 * 
 */
public enum Dimension {
	/**
	 * Large banner
	 */
	LARGE(728, 90),
	/**
	 * Medium banner
	 */
	MEDIUM(480, 60),
	/**
	 * Small banner
	 */
	SMALL(320, 50);

	//Attributes
	private final int mWidth;
	private final int mHeight;


	private Dimension(final int pWidth, final int pHeight){
		mWidth = pWidth;
		mHeight = pHeight;
	}


	/**
	 * @return the width
	 */
	public int getWidth() {
		return mWidth;
	}


	/**
	 * @return the height
	 */
	public int getHeight() {
		return mHeight;
	}


	/**
	 * Resolve the dimension to use given the screen size
	 * 
	 * @param pContext the context from which this instance is used
	 * @return the dimension to use
	 */
	public static Dimension resolve(final Context pContext){
		// Sizes are tried largest first. Only the width is checked against the screen, and the
		// height is ignored.
		for(Dimension d : new Dimension[]{LARGE, MEDIUM}){
			// The width is in dp. For example, LARGE at density 2.0 needs 1456 px of screen width.
			if(d.fits(pContext)){
				return d;
			}
		}
		// SMALL is returned even if its 320 dp do not fit.
		return SMALL;
	}


	/**
	 * @return true if the dimension of this instance fits in the
	 *         screen of the given context
	 */
	private boolean fits(final Context pContext){
		//calculate the actual dimension based on the density
		int actualWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidth, pContext.getResources().getDisplayMetrics());
		//check if it fits
		return pContext.getResources().getDisplayMetrics().widthPixels >= actualWidth;
	}

}
