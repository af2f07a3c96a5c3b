/*
 * Stand-in for GestureImageView of the com.polites.android library (not served): an ImageView that
 * zooms with a pinch between a minimum and a maximum scale. Strict limits stop the pinch at them;
 * otherwise it may overshoot and springs back when the fingers lift. A starting scale of 0 shows
 * the image as its scale type fits it. With recycling on, the bitmap is freed when the view leaves
 * the window.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private boolean strict;
	private boolean recycle;
	private float minScale = 0.75f;
	private float maxScale = 5f;
	private float startingScale;
	private ScaleGestureDetector detector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				setScale(getScaleX() * d.getScaleFactor(), strict);
				return true;
			}
		});
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setStartingScale(float startingScale) {
		this.startingScale = startingScale;
		setScale(startingScale > 0 ? startingScale : 1, false);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setScale(startingScale > 0 ? startingScale : 1, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			setScale(getScaleX(), true);
		}
		return true;
	}

	private void setScale(float scale, boolean limit) {
		if (limit) {
			scale = Math.max(minScale, Math.min(maxScale, scale));
		}
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (recycle && getDrawable() instanceof BitmapDrawable) {
			((BitmapDrawable) getDrawable()).getBitmap().recycle();
		}
	}
}
