package com.beldetix.screenlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HSVView extends MyBaseView {

	// Hue ring and its selection marker
	private Bitmap bitmapH;
	private Bitmap bitmapSelectH;

	// Marker that moves around the ring while the gradation runs
	private Bitmap bitmapGradation;

	// White triangle (tinted with the hue) and the gray overlay on it
	private Bitmap bitmapSV_W;
	private Bitmap bitmapSV_G;

	// Saturation and brightness selection marker
	private Bitmap bitmapSelectSV;

	// Color filters that tint the white triangle
	LightingColorFilter lcf;
	LightingColorFilter lcfGradation;

	//	Thirty degree tangent value '30°の正接値
	final double tan30 = Math.tan(Math.toRadians(30));

	// Angle offset added to the hue (1/4 circle = 90 degrees)
	private final int addDegree = 90;

	// Margin around the view, in dp
	private final int blankDpi =  3;
	private int blank =  3;

	// Size of the hue marker, in dp
	private final int selectSizeHDpi =  16;
	private int selectSizeH = selectSizeHDpi;

	// Size of the saturation and brightness marker, in dp
	private final int selectSizeSVDpi =  12;
	private int selectSizeSV = selectSizeSVDpi;

	// Position of the saturation and brightness marker '彩度と明度の選択部の位置
	private int selectSVX = 0, selectSVY = 0;

	// Position of the hue marker '色相の選択部の位置
	private int selectHX = 0, selectHY = 0;

	// Pure color of the selected hue
	private int baseColor = Color.rgb(255, 255, 0);

	// Center position and radii of the hue ring
	int centerX = 0, centerY = 0;
	int circleSizeMax = 0;
	int circleSizeMin = 0;

	// Distance from the center to the top vertex of the triangle
	int triangleSize = 0;

	// Speed of the gradation effect, in degrees per second
	int gradationSpeed= 0;

	// Current rotation of the gradation, in degrees
	double gradationDegree= 0.0;

	// The time of the last gradation calculation '最後にグラデーション計算した時間
	private long lastGradationTimeNano = 0;

	enum CtrlTarget {
		NON, H, SV
	}

	// Part currently being dragged
	CtrlTarget ctrlTarget = CtrlTarget.NON;

	// Set while a selection update is in progress
	boolean drawingFlg = false;

	// Paint used while the gradation runs, to show the selected hue marker half transparent
	Paint paintHalf;

	// Paint that tints the white triangle with a color filter
	Paint paintColorFilter;

	// Color picker with a hue ring and a saturation and brightness triangle
	public HSVView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paintHalf = new Paint();

		paintColorFilter = new Paint();
		paintColorFilter.setFilterBitmap(true);	// Filter ON フィルタ

		// An alpha of 96 out of 255 makes the hue marker about 38% opaque while the gradation
		// runs.
		paintHalf.setAlpha(96);

		// Convert the dp sizes to pixels
		float densityMetrics = getResources().getDisplayMetrics().density;

		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which
		// becomes 5 px.
		blank = (int) (blankDpi * densityMetrics + 0.5f);
		selectSizeH = (int) (selectSizeHDpi * densityMetrics + 0.5f);
		selectSizeSV = (int) (selectSizeSVDpi * densityMetrics + 0.5f);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectDown(x, y);
			break;
		case MotionEvent.ACTION_UP:
			setSelectUp(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			setSelect(x, y);
			break;
		default:
			break;
		}
		// The event is still passed to the base class. Its return value decides whether later move
		// and up events arrive.
		return super.onTouchEvent(event);
	}

	public void setSelectDown(int x, int y) {

		// Touching outside the inner circle controls the hue, inside it the triangle
		int xx = x - centerX;
		int yy= y - centerY;
		// Comparing squared distances avoids a square root. A touch exactly on the inner radius
		// counts as the triangle.
		if (xx * xx + yy * yy > circleSizeMin * circleSizeMin) {
			this.ctrlTarget = CtrlTarget.H;
		} else {
			this.ctrlTarget = CtrlTarget.SV;
		}

		setSelect(x, y);
	}

	public void setSelectUp(int x, int y) {
		this.ctrlTarget = CtrlTarget.NON;
	}

	/**
	 * Set the position of the marker being dragged '選択部の位置を設定
	 */
	public void setSelect(int x, int y) {
		// Skip while an update is in progress
		if (this.drawingFlg == true)
			return;

		// This guard stops a nested setSelect from running while a selection update and draw are
		// still in progress.
		this.drawingFlg = true;
		if (ctrlTarget == CtrlTarget.H) {
			// The choice part of Hue position settings '色相の選択部の位置設定
			setSelectH(x, y);
			drawIfVisible(); // Also draw' 描画もする
		} else if (ctrlTarget == CtrlTarget.SV) {
			// The choice part of Saturation and lightness position settings '彩度と明度の選択部の位置設定
			setSelectSV(x, y);
			drawIfVisible(); // Also draw' 描画もする
		}
		this.drawingFlg = false;
	}

	// Redraw only while the activity is visible
	protected void drawIfVisible() {
		// This skips drawing while the activity reports itself as invisible.
		if (!this.mainActivity.isInvisible())
			draw();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (canvas == null)
			return;
		// Nothing is drawn while the activity is invisible.
		if (this.mainActivity.isInvisible())
			return;
		// Hue ring
		canvas.drawBitmap(bitmapH, 0, 0, null);

		// White triangle tinted with the hue (the moving gradation hue while the effect runs)
		if (gradationSpeed != 0) {
			// The white triangle is multiplied by the filter color, so it shows the hue: the
			// gradation hue while the effect runs, otherwise the selected hue.
			paintColorFilter.setColorFilter(lcfGradation);
		} else {
			paintColorFilter.setColorFilter(lcf);
		}
		canvas.drawBitmap(bitmapSV_W, 0, 0, paintColorFilter);
		// Gray overlay on the triangle
		canvas.drawBitmap(bitmapSV_G, 0, 0, null);

		if (gradationSpeed != 0) {
			// Gradation on: half transparent hue marker
			canvas.drawBitmap(bitmapSelectH, selectHX - selectSizeH / 2, selectHY
					- selectSizeH / 2, paintHalf);

			// Marker that moves around the ring with the gradation
			int dx= selectHX - centerX;
			int dy= selectHY - centerY;
			double radiusHAvg = (circleSizeMax + circleSizeMin) / 2;
			// The marker shows where the rotated hue lies on the ring, at the selected angle plus
			// gradationDegree.
			double theta = Math.toDegrees(Math.atan2(dy, dx)) + gradationDegree;
			int x2 = (int) (radiusHAvg * Math.cos(Math.toRadians(theta)))
					+ centerX;
			int y2 = (int) (radiusHAvg * Math.sin(Math.toRadians(theta)))
					+ centerY;

			// The marker is centered on its point by offsetting it by half its size.
			canvas.drawBitmap(bitmapGradation, x2 - selectSizeH / 2, y2 - selectSizeH / 2,
					null);
		} else {
			// Gradation off: opaque hue marker
			canvas.drawBitmap(bitmapSelectH, selectHX - selectSizeH / 2, selectHY
					- selectSizeH / 2, null);
		}

		// Saturation and brightness marker
		canvas.drawBitmap(bitmapSelectSV, selectSVX - selectSizeSV / 2, selectSVY
				- selectSizeSV / 2, null);
	}

	@Override
	protected void sizeChanged() {
		centerX = width / 2;
		centerY = height / 2;

		int baseSize = (width < height) ? width : height;
		circleSizeMax = baseSize / 2 - blank;
		// The inner radius is 75% of the outer one, and the triangle fits inside the inner circle
		// at 90% of it. For a 400 px view with a 5 px blank, the radii are 195 and 146 and
		// triangleSize is 131.
		circleSizeMin = circleSizeMax * 75 / 100;
		triangleSize = circleSizeMin * 90 / 100;

		// Recreate the hue ring
		if (bitmapH != null) {
			bitmapH.recycle();
			bitmapH = null;
		}
		// The bitmaps must exist before setSelectH and setSelectSV run. Those methods only store
		// the raw position while the bitmaps are null.
		this.bitmapH = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		updateBitmapH();

		// Recreate the white triangle
		if (bitmapSV_W != null) {
			bitmapSV_W.recycle();
			bitmapSV_W = null;
		}
		this.bitmapSV_W = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		updateBitmapSV_W();

		// Recreate the gray overlay
		if (bitmapSV_G != null) {
			bitmapSV_G.recycle();
			bitmapSV_G = null;
		}
		this.bitmapSV_G = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		updateBitmapSV_G();

		// Hue selection position; default when not moved yet
		if (selectHX == 0 && selectHY == 0) {
			selectHX = centerX;
		}
		// Running the stored position through setSelectH again after a size change puts it back on
		// the new ring and recomputes baseColor and lcf.
		setSelectH(selectHX, selectHY);

		// Saturation and brightness selection position; default when not moved yet
		if (selectSVX == 0 && selectSVY == 0) {
			// The bottom right corner is clamped onto the right end of the triangle's base, which
			// is white.
			selectSVX = width;
			selectSVY = height;
		}
		setSelectSV(selectSVX, selectSVY);

		// Diamond shaped hue marker
		bitmapSelectH = Bitmap.createBitmap(selectSizeH, selectSizeH,
				Bitmap.Config.ARGB_8888);
		Canvas canvasSelect = new Canvas(bitmapSelectH);

		Path path = new Path();
		// The path is a diamond whose corners touch the midpoints of each side of the marker
		// bitmap.
		path.moveTo(0, selectSizeH / 2);
		path.lineTo(selectSizeH / 2, 0);
		path.lineTo(selectSizeH, selectSizeH / 2);
		path.lineTo(selectSizeH / 2, selectSizeH);
		path.lineTo(0, selectSizeH / 2);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvasSelect.drawPath(path, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvasSelect.drawPath(path, paint);

		// Gradation marker with inverted colors
		bitmapGradation = Bitmap.createBitmap(selectSizeH, selectSizeH,
				Bitmap.Config.ARGB_8888);
		// The same diamond is drawn with fill and stroke colors swapped, so the moving marker can
		// be told apart from the selected one.
		canvasSelect = new Canvas(bitmapGradation);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvasSelect.drawPath(path, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		canvasSelect.drawPath(path, paint);

		// Diamond shaped saturation and brightness marker
		bitmapSelectSV = Bitmap.createBitmap(selectSizeSV, selectSizeSV,
				Bitmap.Config.ARGB_8888);
		Canvas canvasSelectSV = new Canvas(bitmapSelectSV);

		Path pathSV = new Path();
		pathSV.moveTo(0, selectSizeSV / 2);
		pathSV.lineTo(selectSizeSV / 2, 0);
		pathSV.lineTo(selectSizeSV, selectSizeSV / 2);
		pathSV.lineTo(selectSizeSV / 2, selectSizeSV);
		pathSV.lineTo(0, selectSizeSV / 2);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvasSelectSV.drawPath(pathSV, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvasSelectSV.drawPath(pathSV, paint);

		draw();
	}

	/**
	 * This returns 0 (fully transparent) outside the ring. updateBitmapH relies on that to leave
	 * the rest of the bitmap empty.
	 */
	protected int getColorH(int x, int y, boolean isGradation) {
		int color = 0;
		int xx = x - centerX;
		int yy= y - centerY;

		// On the hue ring '色相の輪の上にある場合
		if (xx * xx + yy * yy <= circleSizeMax * circleSizeMax
				&& xx * xx + yy * yy> circleSizeMin * circleSizeMin) {

			int r = 0;
			int g = 0;
			int b = 0;

			// Angle measured from the positive x-axis
			double theta = Math.toDegrees(Math.atan2(yy, xx));
			// Add a large multiple of 360 so the angle stays positive
			double fromDegree = (theta + 360 * 10000);
			// Shift the starting angle
			fromDegree += addDegree;

			// While the gradation runs, rotate by its current angle
			if (isGradation) {
				fromDegree += gradationDegree;
			}
			// Degrees 角度
			double degree = fromDegree % 360;

			if (degree < 60) {
				// (255, 0, 0) -> (255, 255, 0)
				r = 255;
				g = (int) ((255 * (degree - 0) / 60));
			} else if (degree < 120) {
				// (255, 255, 0) -> (0, 255, 0)
				r = (int) (255 * (60 - (degree - 60)) / 60);
				g = 255;
			} else if (degree < 180) {
				// (0, 255, 0) -> (0, 255, 255)
				g = 255;
				b = (int) (255 * (degree - 120) / 60);
			} else if (degree < 240) {
				// (0, 255, 255) -> (0, 0, 255)
				g = (int) (255 * (60 - (degree - 180)) / 60);
				b = 255;
			} else if (degree < 300) {
				// (0, 0, 255) -> (255, 0, 255)
				r = (int) (255 * (degree - 240) / 60);
				b = 255;
			} else if (degree < 360) {
				// (255, 0, 255) -> (255, 0, 0)
				b = (int) (255 * (60 - (degree - 300)) / 60);
				r = 255;
			}
			
			color = Color.rgb(r, g, b);
		}

		return color;
	}

	protected int getColorSV(int x, int y) {
		int color = 0;

		// Triangle height '三角形の高さ
		int triangleHeight = triangleSize + triangleSize / 2;

		// Coordinates relative to the top vertex of the triangle
		int xx = x - centerX;
		int yy= y - (centerY - triangleSize);

		// In range' 範囲内の場合
		if (0 <= yy && yy <= triangleHeight) {

			// Half width of the triangle at this height
			int h_W = (int) (yy * tan30);

			if (-h_W <= xx && xx <= h_W) {

				// Gray level from left (black) to right (white)
				int sb = 255;

				if (h_W > 0) {
					// The gray level runs from 0 on the left edge to 255 on the right edge. For
					// h_W 50, xx -50 gives 0, xx 0 gives 127 and xx 50 gives 255. At the vertex,
					// h_W is 0, so sb stays 255 and the division is never by zero.
					sb = (xx + h_W) * 255 / (h_W * 2);
				}

				// Weight of the hue color, largest at the top vertex
				int hueWeight = triangleHeight - yy;

				int r_w = Color.red(baseColor);
				int g_w = Color.green(baseColor);
				int b_w = Color.blue(baseColor);

				// Blend the hue color with the gray level
				color = Color.rgb((r_w * hueWeight + yy * sb) / triangleHeight, (g_w * hueWeight + yy * sb) / triangleHeight,
						(b_w * hueWeight + yy * sb) / triangleHeight);
			}
		}

		return color;
	}

	protected int getBaseGrayColor() {
		int color = 0;

		// Triangle height '三角形の高さ
        int triangleHeight = triangleSize + triangleSize / 2;

        // Coordinates relative to the top vertex of the triangle
        int xx = selectSVX - centerX;
        int yy = selectSVY - (centerY - triangleSize);

        // In range' 範囲内の場合
        if (0 <= yy && yy <= triangleHeight) {

            int h_W = (int) (yy * tan30);

            if (-h_W <= xx && xx <= h_W) {

                int sb = 255;
                if (h_W > 0) {
                    sb = (xx + h_W) * 255 / (h_W * 2);
                }

                // Gray level with an alpha that grows toward the base
                color = Color.argb(yy * 255 / triangleHeight, sb, sb, sb);
            }
        }
		return color;
	}

	protected void setBaseColor(int x, int y) {
		// Select color '選択色
		int sr = 0;
		int sg = 0;
		int sb = 0;

		int xx = x - centerX;
		int yy= y - centerY;

		// Angle measured from the positive x-axis
		double theta = Math.toDegrees(Math.atan2(yy, xx));
		// Java's % keeps the sign of the dividend, and atan2 gives -180..180. Adding 3,600,000
		// keeps the sum positive without changing the result mod 360. For example, pointing
		// straight up gives theta = -90, and adding 90 makes degree 0, which is red.
		double fromDegree = (theta + 360 * 10000);
		fromDegree += addDegree;
		// Degrees '角度
		double degree = fromDegree % 360;

		if (degree < 60) {
			// (255, 0, 0) -> (255, 255, 0)
			sr = 255;
			sg = (int) ((255 * (degree - 0) / 60));
		} else if (degree < 120) {
			// (255, 255, 0) -> (0, 255, 0)
			sr = (int) (255 * (60 - (degree - 60)) / 60);
			sg = 255;
		} else if (degree < 180) {
			// (0, 255, 0) -> (0, 255, 255)
			sg = 255;
			sb = (int) (255 * (degree - 120) / 60);
		} else if (degree < 240) {
			// (0, 255, 255) -> (0, 0, 255)
			sg = (int) (255 * (60 - (degree - 180)) / 60);
			sb = 255;
		} else if (degree < 300) {
			// (0, 0, 255) -> (255, 0, 255)
			sr = (int) (255 * (degree - 240) / 60);
			sb = 255;
		} else if (degree < 360) {
			// (255, 0, 255) -> (255, 0, 0)
			sb = (int) (255 * (60 - (degree - 300)) / 60);
			sr = 255;
		}

		this.baseColor = Color.rgb(sr, sg, sb);
	}

	public int getSelectColor() {
		if (bitmapH == null) {
			// Before the first size change there are no bitmaps, so white is returned.
			return Color.rgb(255, 255, 255);
		}

		return getColorSV(selectSVX, selectSVY);
	}

	public int getGradationColor() {
		if (bitmapH == null) {
			// Before the first size change there are no bitmaps, so white is returned.
			return Color.rgb(255, 255, 255);
		}
		if (gradationSpeed == 0) {
			gradationDegree = 0;
		} else {
			long timeBaseNano = System.nanoTime();
			// The elapsed time is in seconds since the previous call, so the rotation speed does
			// not depend on how often this is called.
			double accumulateSeconds = (timeBaseNano - lastGradationTimeNano)
					/ (1000 * 1000 * 1000.0);
			// Advance by the elapsed time
			gradationDegree += gradationSpeed * accumulateSeconds;

			if (gradationDegree >= 360) {
				gradationDegree %= 360;
			} else if (gradationDegree <= 360) {
				// The large multiple of 360 keeps the argument of % positive before the shift.
				gradationDegree = ((gradationDegree + 360 * 10000) % 360) - 360;
			}

			lastGradationTimeNano = timeBaseNano;
		}

		drawIfVisible();

        int baseGrayColor = getBaseGrayColor();
        int color = getColorH(selectHX, selectHY, true);

        // Blend the gray overlay over the current gradation hue
        int rateW, rateC;
        rateW = Color.alpha(baseGrayColor);
        rateC = 255 - rateW;

        int redW = Color.red(baseGrayColor);
        int greenW = Color.green(baseGrayColor);
        int blueW = Color.blue(baseGrayColor);

        int redC = Color.red(color);
        int greenC = Color.green(color);
        int blueC = Color.blue(color);

        int r, g, b;
        // This is a standard "over" blend of the gray overlay onto the rotated hue, with alpha as
        // the weight out of 255.
        r = (redW * rateW + redC * rateC) / (255);
        g = (greenW * rateW + greenC * rateC) / (255);
        b = (blueW * rateW + blueC * rateC) / (255);
        // onDraw uses this filter on the next draw. drawIfVisible above still uses the value from
        // the previous call.
        lcfGradation = new LightingColorFilter(color, 0x00000000);

        return Color.rgb(r, g, b);
    }

    /**
     * Draw the hue ring into bitmapH '色相をBitmapに更新
     */
    protected void updateBitmapH() {
        int[] pixels = new int[this.width * this.height];
        this.bitmapH.getPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);

        // Fill in the colors of the hue ring
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                pixels[this.width * y + x] = getColorH(x, y, false);
            }
        }

        // Draw black outlines where colored and transparent pixels meet
        boolean isClear;
        // Scan each row
        for (int y = 0; y < this.height; y++) {
            // Only RGB is tested, so a pixel counts as empty when its RGB is 0. Color.BLACK also
            // has RGB 0, so outline pixels already written count as empty in later scans. The ring
            // never produces RGB 0, because one channel is always 255.
            isClear = ((pixels[this.width * y + 0] & 0x00FFFFFF) == 0);
            for (int x = 1; x < this.width; x++) {
                if (isClear == true) {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == false) {
                        // Transparent followed by colored: outline the previous pixel
                        pixels[(x - 1) + this.width * y] = Color.BLACK;

                    }
                } else {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == true) {
                        // Colored followed by transparent: outline this pixel
                        pixels[this.width * y + x] = Color.BLACK;
                    }
                }
            }
        }
        // Scan each column
        for (int x = 0; x < this.width; x++) {
            isClear = ((pixels[this.width * 0 + x] & 0x00FFFFFF) == 0);
            for (int y = 1; y < this.height; y++) {
                if (isClear == true) {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == false) {
                        // Transparent followed by colored: outline the previous pixel
                        pixels[this.width * (y - 1) + x] = Color.BLACK;

                    }
                } else {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == true) {
                        // Colored followed by transparent: outline this pixel
                        pixels[this.width * y + x] = Color.BLACK;
                    }
                }
            }
        }

        this.bitmapH.setPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);
    }

    protected void updateBitmapSV_W() {

        // The box is one pixel larger than the triangle on each side, so the outline scan can mark
        // pixels just outside it.
        int left_W = centerX - triangleSize - 1;
        int right_W = centerX + triangleSize + 1;
        int top_W = centerY - triangleSize - 1;
        int bottom_W = centerY + triangleSize + 1;

        int[] pixels = new int[this.width * this.height];
        this.bitmapSV_W.getPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);

        int triangleHeight = triangleSize + triangleSize / 2;

        // Fill the triangle with white
        int yy= 0;
        int h_W = 0;
        int color_w = Color.rgb(255, 255, 255);

        for (int y = top_W; y < bottom_W; y++) {
            yy= y - (centerY - triangleSize);

            // In range' 範囲内の場合
            if (0 <= yy && yy <= triangleHeight) {
                h_W = (int) (yy * tan30);
                // Writes go straight into the pixel array. This relies on the triangle lying
                // inside the bitmap, which holds while triangleSize is smaller than half the view
                // size.
                for (int x = centerX - h_W; x <= centerX + h_W; x++) {
                    pixels[this.width * y + x] = color_w;
                }
            }
        }

        // Draw black outlines where colored and transparent pixels meet
        boolean isClear;
        // Scan each row
        for (int y = top_W; y < bottom_W; y++) {
            isClear = ((pixels[this.width * y + left_W] & 0x00FFFFFF) == 0);
            for (int x = left_W + 1; x < right_W; x++) {
                if (isClear == true) {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == false) {
                        // Transparent followed by colored: outline the previous pixel
                        pixels[(x - 1) + this.width * y] = Color.BLACK;
                    }
                } else {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == true) {
                        // Colored followed by transparent: outline this pixel
                        pixels[this.width * y + x] = Color.BLACK;
                    }
                }
            }
        }
        // Scan each column
        for (int x = left_W; x < right_W; x++) {
            isClear = ((pixels[this.width * top_W + x] & 0x00FFFFFF) == 0);
            for (int y = top_W + 1; y < bottom_W; y++) {
                if (isClear == true) {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == false) {
                        // Transparent followed by colored: outline the previous pixel
                        pixels[this.width * (y - 1) + x] = Color.BLACK;
                    }
                } else {
                    isClear = ((pixels[this.width * y + x] & 0x00FFFFFF) == 0);
                    if (isClear == true) {
                        // Colored followed by transparent: outline this pixel
                        pixels[this.width * y + x] = Color.BLACK;
                    }
                }
            }
        }

        this.bitmapSV_W.setPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);
    }

    protected void updateBitmapSV_G() {

        int top_W = centerY - triangleSize - 1;
        int bottom_W = centerY + triangleSize + 1;

        int[] pixels = new int[this.width * this.height];
        this.bitmapSV_G.getPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);

        int triangleHeight = triangleSize + triangleSize / 2;

        // Fill the triangle with gray levels from black (left) to white (right),
        // with an alpha that grows toward the base
        int xx = 0;
        int yy= 0;
        int h_W = 0;
        int sb = 0;
        for (int y = top_W; y < bottom_W; y++) {
            yy= y - (centerY - triangleSize);

            // In range' 範囲内の場合
            if (0 <= yy && yy <= triangleHeight) {
                h_W = (int) (yy * tan30);
                for (int x = centerX - h_W; x <= centerX + h_W; x++) {
                    xx = x - centerX;

                    sb = 255;
                    if (h_W > 0) {
                        sb = (xx + h_W) * 255 / (h_W * 2);
                    }

                    // The alpha grows from 0 at the top vertex to 255 at the base. Drawn over the
                    // hue-tinted white triangle, this gives the same blend that getColorSV
                    // computes.
                    pixels[this.width * y + x] = Color.argb(yy * 255
                            / triangleHeight, sb, sb, sb);
                }
            }
        }

        this.bitmapSV_G.setPixels(pixels, 0, this.width, 0, 0, this.width,
                this.height);
    }

	// For the gradation effect

	public void setGradationSpeed(final int value) {
		if (this.gradationSpeed == 0) {
			if (value != 0) {
				// The angle is reset only when the gradation starts. A speed change while it runs
				// keeps the current angle.
				this.gradationDegree = 0;
				this.gradationSpeed = value;
                // Restart the clock here so the first step does not count the time spent while the
                // gradation was off.
                this.lastGradationTimeNano = System.nanoTime();
				// Redraw
				drawIfVisible();
			}
		} else {
			if (value == 0) {
				this.gradationSpeed = 0;
				this.gradationDegree = 0;
				// Redraw
				drawIfVisible();
			} else {
				// Only change the speed '速度を変えるだけ
				this.gradationSpeed = value;
			}
		}

	}

	/**
	 * Set the position of the selected hue '選択している色相の位置を設定
	 */
	public void setSelectH(int xx, int yy) {
		if (this.bitmapH == null) {
            this.selectHX = xx;
            this.selectHY = yy;
			return;
		}
		// Choosing a hue by hand restarts the gradation rotation from that hue.
		this.gradationDegree = 0;
        xx -= this.centerX;
        yy -= this.centerY;

		// Move the selection position onto the middle of the hue ring
		double radiusC = Math.sqrt(xx * xx + yy * yy);
		double radiusHAvg = (circleSizeMax + circleSizeMin) / 2.0;

		// At the exact center there is no direction to project along, so the position is kept as
		// it is.
		if (radiusC == 0) {
            this.selectHX = xx + centerX;
            this.selectHY = yy + centerY;
		} else {
            // The touch is projected onto the mid radius of the ring along the same direction. For
            // radii 100 and 75, a touch at distance 40 to the right is placed at distance 87.5 to
            // the right.
            this.selectHX = (int) (radiusHAvg * xx / radiusC + centerX);
            this.selectHY = (int) (radiusHAvg * yy / radiusC + centerY);
		}

        // The hue is taken from the unprojected touch point. It has the same angle as the
        // projected one, so the color is the same.
        this.setBaseColor(xx + centerX, yy + centerY);
        lcf = new LightingColorFilter(this.baseColor, 0x00000000);
	}

	/**
	 * Set the position of the selected saturation and brightness '選択している彩度と明度の位置を設定
	 */
	public void setSelectSV(int xx, int yy) {
		if (this.bitmapSV_W == null) {
            this.selectSVX = xx;
            this.selectSVY = yy;
			return;
		}

		// triangle height '三角形の高さ
		int triangleHeight = triangleSize + triangleSize / 2;

		// Coordinates relative to the top vertex of the triangle
		int dx = xx - centerX;
		int dy = yy - (centerY - triangleSize);

		// Half width of the triangle at this height
		int h_W = (int) (dy * tan30);

		if (dy >= triangleHeight) {
			// Below the base: clamp onto the base edge
			this.selectSVY = centerY + triangleSize / 2;
			int baseHalf = (int) (triangleHeight * tan30);
			if (dx <= -baseHalf) {
				this.selectSVX = centerX - baseHalf;
			} else if (dx >= baseHalf) {
				this.selectSVX = centerX + baseHalf;
			} else {
				this.selectSVX = xx;
			}
		} else if (dx <= -h_W) {
			// Left of the triangle: move onto the nearest point of the left edge
			// (rounded, so a point already on the edge stays)
			int edgeY = (int) ((dy - dx * tan30) * 3.0 / 4.0 + 0.5);
			if (edgeY < 0)
				edgeY = 0;
			if (edgeY > triangleHeight)
				edgeY = triangleHeight;

            this.selectSVY = centerY - triangleSize + edgeY;
            this.selectSVX = centerX - (int) (edgeY * tan30);
		} else if (dx >= h_W) {
			// Right of the triangle: move onto the nearest point of the right edge
			int edgeY = (int) ((dy + dx * tan30) * 3.0 / 4.0 + 0.5);
			if (edgeY < 0)
				edgeY = 0;
			if (edgeY > triangleHeight)
				edgeY = triangleHeight;

            this.selectSVY = centerY - triangleSize + edgeY;
            this.selectSVX = centerX + (int) (edgeY * tan30);
		} else {
			// Inside the triangle
            this.selectSVY = yy;
            this.selectSVX = xx;
		}

	}

	/**
	 * Position of the selected hue '選択している色相の位置を取得
	 */
	public Point getSelectH() {
		Point position = new Point();
		position.x = selectHX;
		position.y = selectHY;

		return position;
	}

	/**
	 * Position of the selected saturation and brightness '選択している彩度と明度の位置を取得
	 */
	public Point getSelectSV() {
		Point position = new Point();
		position.x = selectSVX;
		position.y = selectSVY;

		return position;
	}

}
