/*
 * A panel view whose touch-down locks the settings through mainActivity.setEnableSetting(false).
 * On each size change, it renders a background bitmap of a vertical gray gradient within a margin,
 * edged by white and black outlines, and onDraw paints the no_setting drawable on top while the
 * panel is visible.
 */
package com.beldetix.screenlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressWarnings("unused")
public class TimerView extends MyBaseView {

	private Bitmap bitmap;
	private Bitmap bitmapBack;
	private int blank = 0;
	private final int blankDpi = 5;

	public TimerView(Context context, AttributeSet attr) {
		super(context, attr);

		float density = getResources().getDisplayMetrics().density;
		// The 5 dp margin becomes pixels with rounding; density 3.0 gives 15 px.
		blank = (int)((blankDpi * density) + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)		// 画面を押したら
		{
			// Relies on mainActivity having been set before any touch arrives.
			mainActivity.setEnableSetting(false);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(canvas == null) {
			return;
		}

		// 透明なら描かない
		if (mainActivity.isInvisible()) {
			return;
		}

		canvas.drawBitmap(bitmapBack, 0, 0,null);
		canvas.drawBitmap(bitmap, 0, 0,null);
	}

	@Override
	protected void sizeChanged() {
		// 絵を描く
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_setting);

		if (bitmapBack != null) {
			bitmapBack.recycle();
			bitmapBack = null;
		}
		// The old background is recycled first, so a resize does not keep two full-size bitmaps.
		bitmapBack = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// A new ARGB_8888 bitmap reads back as all zero pixels (transparent), and the margin keeps
		// that value.
		int ptn[] = new int[width * height];
		bitmapBack.getPixels(ptn, 0, width, 0, 0, width, height);

		int startX = 1 + blank;
		int endX = width - 1 - blank - 1;
		int startY = 1 + blank;
		int endY = height - 1 - blank - 1;
		int hStart = 32;
		int hEnd = 64;
		int hDiv = (endY - startY);

		for (int y = startY; y < endY; ++y) {
			// Rows get lighter towards the top: the first row gets 32 + 32 = 64, and the shade
			// approaches 32 at endY.
			int h = hStart + (endY - y) * (hEnd - hStart) / hDiv;

			int color = Color.rgb(h, h, h);
			for (int x = startX; x < endX; ++x) {
				ptn[width * y + x] = color;
			}
		}

		bitmapBack.setPixels(ptn, 0, width, 0, 0, width, height);

		Canvas canvas = new Canvas(bitmapBack);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// The white rectangle is inset one pixel from the black one, so the frame has two edges.
		canvas.drawRect(0 + blank + 1, 0 + blank + 1, width - 1 - blank - 1, height - 1 - blank - 1, paint);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0 + blank, 0 + blank, width - 1 - blank, height - 1 - blank, paint);

		draw();
	};
}
