/*
 * Base view for the panel pickers. It holds the MainActivity reference, records the size and calls
 * the sizeChanged hook only when both sides are positive, consumes every touch by default, and
 * makes draw() a plain invalidate.
 */
package com.beldetix.screenlight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyBaseView extends View {

	protected int width = 0;
	protected int height = 0;
	protected MainActivity mainActivity = null;

	public MyBaseView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	/**
	 * Zero-sized layout passes are ignored, so subclasses never build bitmaps with a zero
	 * dimension.
	 */
	private void sizeChanged(int w, int h) {
		if (w > 0 && h > 0) {
			width = w;
			height = h;
			sizeChanged();
		}
	}

	protected void draw() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		sizeChanged(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@SuppressWarnings("EmptyMethod")
	protected void sizeChanged() {
	};
}
