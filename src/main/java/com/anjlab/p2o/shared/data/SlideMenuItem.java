/*
 * Pairs a menu icon resource id with a title string resource id.
 */
package com.anjlab.p2o.shared.data;

public class SlideMenuItem {

	public int iconId;
	public int titleId;
	
	public SlideMenuItem(int iconId, int titleId)
	{
		this.iconId = iconId;
		this.titleId = titleId;
	}
}
