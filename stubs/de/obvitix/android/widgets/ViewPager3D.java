/*
 * Stand-in for ViewPager3D of the de.obvitix.android.widgets library (not served): support-v4's
 * ViewPager whose pages, when alpha animation is on, fade as they move away from the centre.
 */
package de.obvitix.android.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPager3D extends ViewPager {

	private boolean animateAlpha = true;

	public ViewPager3D(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimateAlpha(boolean animateAlpha) {
		this.animateAlpha = animateAlpha;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (animateAlpha && getWidth() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View page = getChildAt(i);
				float shift = Math.abs(page.getLeft() - getScrollX()) / (float) getWidth();
				page.setAlpha(1 - Math.min(1, shift));
			}
		}
	}
}
