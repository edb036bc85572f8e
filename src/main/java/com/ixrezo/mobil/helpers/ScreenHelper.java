/*
 * Returns a fixed grid span count of three, whatever the screen size.
 */
package com.ixrezo.mobil.helpers;

public class ScreenHelper {
	public static int getGridLayoutSpanCount(){
		return 3;
	}
}
