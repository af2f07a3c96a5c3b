/*
 * Stand-in for the FanView widget of the com.lordelor.fan library (not served): a frame holding a
 * menu layout and, above it, a main layout that slides aside to show the menu and back to hide it.
 */
package com.lordelor.fan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FanView extends FrameLayout {

	/* The part of the width the main layout moves aside while the menu is open. */
	private static final float MENU_PART = 0.8f;

	private View menu;
	private View main;
	private long animationDuration;
	private boolean fade;
	private boolean open;

	public FanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(int mainLayoutId, int menuLayoutId) {
		menu = inflate(getContext(), menuLayoutId, null);
		main = inflate(getContext(), mainLayoutId, null);
		addView(menu);
		addView(main);
		slide(false);
	}

	public void setAnimationDuration(long duration) {
		animationDuration = duration;
	}

	/* When on, the menu fades in as it opens and out as it closes. */
	public void setFadeOnMenuToggle(boolean fade) {
		this.fade = fade;
		slide(false);
	}

	public boolean isOpen() {
		return open;
	}

	/* Opens the menu, or closes it when it is open. */
	public void showMenu() {
		open = !open;
		slide(true);
	}

	public void hideWithoutAnimation() {
		open = false;
		slide(false);
	}

	private void slide(boolean animate) {
		float x = open ? getWidth() * MENU_PART : 0;
		float alpha = open || !fade ? 1 : 0;
		main.animate().cancel();
		menu.animate().cancel();
		if (animate) {
			main.animate().translationX(x).setDuration(animationDuration);
			menu.animate().alpha(alpha).setDuration(animationDuration);
		} else {
			main.setTranslationX(x);
			menu.setAlpha(alpha);
		}
	}
}
