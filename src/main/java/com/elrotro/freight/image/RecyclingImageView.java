package com.elrotro.freight.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the reference count of a RecyclingBitmapDrawable it shows: retained while
 * shown, released when replaced or when the view leaves the window.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		// Same drawable: the count is left as it is.
		if (drawable == previous) {
			super.setImageDrawable(drawable);
			return;
		}
		// The new one is retained before it is shown, and the previous one is released only once
		// it is off the view, so a shown bitmap never drops to zero.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).retain();
		}
		super.setImageDrawable(drawable);
		if (previous instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) previous).release();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// a released bitmap may be recycled, so it must not stay on the view
		if (getDrawable() instanceof RecyclingBitmapDrawable) {
			// Goes through setImageDrawable so the drawable is released.
			setImageDrawable(null);
		}
		super.onDetachedFromWindow();
	}
}
