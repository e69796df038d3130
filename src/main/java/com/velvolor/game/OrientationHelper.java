/*
 * Lets shared code request a screen orientation through three integer constants.
 */
package com.velvolor.game;

public interface OrientationHelper
{
	static final public int ORIENTATION_UNSPECIFIED = 0;
	static final public int ORIENTATION_PORTRAIT = 1;
	static final public int ORIENTATION_LANDSCAPE = 2;
	
	public void setOrientation(int orientation);
}
