/*
 * Draws a brightness picker as a track of per-column bars with a movable selector bar on top.
 * sizeChanged builds a color and a value for each column, then both bitmaps. Touches move the
 * selector column, and setSelectValue and getSelectValue convert between a min..max value and a
 * column. onDraw only combines the two bitmaps, so each change of column first repaints the
 * selector bitmap through updateBitmapSelect and then calls draw.
 */
package com.beldetix.screenlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LightView extends MyBaseView {

	private Bitmap bitmap;
	private Canvas canvas;
	private Bitmap bitmapSelect;
	private Canvas canvasSelect;
	
	private final int barWidthDpi = 16;
	private int barWidth = barWidthDpi;		//左右の線の幅
	private int blank = 1 + barWidthDpi/2 + 1;	//左の隙間
	
	private final int hBlankDpi = 5;
	private int hBlank = hBlankDpi;	//上の隙間
	
	final private int min = 5;
	final private int max = 100;
	
	
	private int selectLine = 0;
	
	private int baseColor = Color.rgb(0x80, 0x80, 0x80);
	
	private int[] lineColor = null;
	private int[] lineValue = null;
	
	boolean setValueFlg = false;
	int setValue = 0;
	

	
	public LightView( Context context, AttributeSet attrs ){
		super(context,attrs);
		
		float density = this.getResources().getDisplayMetrics().density;
		
		// Adds 2 px to the rounded dp width, truncates, then rounds down to an even number; at
		// density 1 this gives 18, and blank becomes 1 + 9 + 1 = 11.
		barWidth = (int)(barWidthDpi*density+0.5f+1.5f);	//16dp相当
		barWidth = 2*(barWidth/2);	//幅を偶数数にする
		
		blank = 1 + barWidth/2 + 1;	//左の隙間
		
		hBlank = (int)(hBlankDpi*density+0.5f);	//上下の空白
		
		
		//ここはほぼ何も処理しない
	}
	
	//タッチ
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// x is clamped to blank-1 .. width-blank-1, the range of selectable columns, so the
		// selector never leaves the track.
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		//x座標　制限処理
		if( x < blank-1 )
			x = blank-1;
		else if( x >= width-blank )
			x = width-blank-1;
		
		//y座標　制限処理
		if( y < 0 )
			y = 0;
		else if ( y >= height )
			y = height;
			
		int action = event.getAction();
		if( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE ){
			setSelect(x);
		}
		
		//イベントを終了する
		return super.onTouchEvent(event);
	}
	
	
	//描画
	@Override
	protected void onDraw(Canvas canvas) {

		if( canvas == null ){
			return;
		}
		
		if( mainActivity.isInvisible() ){
			return;	//表面に通知する画面じゃないんで処理の必要もない
		}
		
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		// Offsets the selector bitmap so its centre sits on selectLine; with barWidth 18 and
		// selectLine 50 it is drawn from x = 42.
		canvas.drawBitmap(bitmapSelect, selectLine-barWidth/2+1, 0, null);
		
	}


	//サイズ変更後の処理
	@Override
	protected void sizeChanged() {
		//一定間隔の時
		lineColor = new int[width];
		// The tables must exist before updateBitmap, which writes one entry per column.
		lineValue = new int[width];
		
		//いったんBitmapをクリアする処理
		if( bitmap != null ){
			bitmap.recycle();
			bitmap = null;
		}
		
		//Bitmap、Canvas　再設定
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		
		//bitmap更新
		updateBitmap();
		
		//bar部分の更新
		if( bitmapSelect != null ){
			bitmapSelect.recycle();
			bitmapSelect = null;
		}
		bitmapSelect = Bitmap.createBitmap(barWidth, height, Bitmap.Config.ARGB_8888);
		canvasSelect = new Canvas(bitmapSelect);
		
		// While selectLine is still 0, the selector starts at the rightmost selectable column.
		if( selectLine == 0 )
			selectLine = width-blank-1;
		
		// Runs after the tables exist, so a value stored by an earlier setSelectValue call can now
		// be turned into a column.
		updateBitmapSelect();
		
		//フラグが立っていたら、設定値を反映
		if( setValueFlg )
			setSelectValue(setValue);
		
		//描画
		draw();
	}
	
	
	//選択中の色を取得
	private int getSelectColor(){
		// Falls back to white while the tables are missing or selectLine lies outside them.
		if( lineColor != null )
			if( selectLine >= 0 && lineColor.length > selectLine )
				return lineColor[selectLine];
		return Color.WHITE;
	}
	
	//選択中の値を設定
	public void setSelectValue( int num ){
		if( lineValue != null && selectLine >= 0 && lineValue.length > selectLine ){
			setValueFlg = false;
			
			int lineCount = lineValue.length;
			// Default column, kept when no column's value reaches num.
			selectLine = lineCount-blank-1;
			
			if( num <= min ){
				selectLine = blank-1;
			} else if ( num >= max ){
				selectLine = lineCount-blank-1;
			} else {
				// Takes the first column whose value is at least num; values rise from left to
				// right, so with base gray 0x80, num 52 lands on column width/2.
				for( int i = blank-1; i < lineCount-blank; i++ ){
					if( num <= lineValue[i] ){
						selectLine = i;
						break;
					}
				}
			}
			updateBitmapSelect();
			draw();
		} else {
			// Without tables, num is only stored and is applied on the next sizeChanged.
			setValueFlg = true;
			setValue = num;
		}
	}
	
	//選択中の値を取得
	public int getSelectValue(){
		if( lineValue != null && selectLine >= 0 && lineValue.length > selectLine )
			return lineValue[selectLine];
		// With no data, report the top value.
		return max;
	}


	//Bitmapを更新
	protected void updateBitmap(){
		if( bitmap == null )
			return;
		
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		
		
		int ir,ig,ib;
		ir = Color.red(baseColor);
		ig = Color.green(baseColor);
		ib = Color.blue(baseColor);
		
		int ir2, ig2, ib2;
		

		
		int iMax = blank;
		
		for(int i = 0; i < iMax; i++ ){ //左端の黒
			lineColor[i] = Color.rgb(0,0,0);
			lineValue[i] = min;
		}
		
		// The first ramp runs red from 0 toward 255 minus the base red; for width 200 and blank 11
		// it spans 89 columns.
		int iInterval = (width/2-iMax);
		
		for(int i = iMax; i < width/2; i++ ){//0.5段階目
			ir2 = (255-ir)*(i-iMax)/iInterval;
			ig2 = (255-ig)*(i-iMax)/iInterval;
			ib2 = (255-ib)*(i-iMax)/iInterval;

			lineColor[i] = Color.rgb(ir2,ig2,ib2);
			// The value is min plus (max-min)*red/255, truncated; red 127 gives 5 + 47 = 52.
			lineValue[i] = min+((max-min)*(ir2)*100/255)/100;
		}
		
		iMax = width-blank-1;
		// The second ramp's divisor: for width 200 and blank 11 it is 188 - 89 = 99, so red starts
		// at 127 and climbs toward 255.
		iInterval = (iMax-iInterval);
		
		for(int i = width/2; i < iMax; i++ ){ //1段階目
			ir2 = 255-ir*(iInterval-(i-width/2))/iInterval;
			ig2 = 255-ig*(iInterval-(i-width/2))/iInterval;
			ib2 = 255-ib*(iInterval-(i-width/2))/iInterval;
			lineColor[i] = Color.rgb(ir2,ig2,ib2);
			lineValue[i] = min+((max-min)*(ir2)*100/255)/100;
		}
		
		iMax = width;
		
		// The last blank+1 columns, 188..199 for width 200, become white with value max.
		for(int i = iMax-blank-1; i < iMax; i++ ){ //即右端の白
			lineColor[i] = Color.rgb(255,255,255);
			lineValue[i] = max;
		}
		
		
		int[] pixels = new int[width*height];
		
		
		//黒と、白で塗りつぶし
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		
		for( int x = 0; x < width; x++ ){
			// Each column becomes a vertical bar: the lighter shade c2 fills from the bottom to a
			// height in proportion to the column's red, and the darker c1 fills above it.
			int c1 = 127*Color.red(lineColor[x])/255;
			int c2 = c1+128;
			int w = Color.rgb(c1, c1, c1);
			int b = Color.rgb(c2, c2, c2);
			
			for( int y = hBlank; y < height-hBlank; y++ ){
				if( (y-hBlank)*1000/(height-hBlank-hBlank) < Color.red(lineColor[x])*1000/255){
					pixels[(height-y-1)*width+x] = b;
				} else {
					pixels[(height-y-1)*width+x] = w;
				}
			}
		}
		
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		paint.setColor(Color.WHITE);//枠線
		// A white inset outline inside a black outline frames the track and leaves hBlank above
		// and below.
		canvas.drawRect(1, hBlank+0+1, width-1-1, height-hBlank-1-1, paint);
		paint.setColor(Color.BLACK);//枠線
		canvas.drawRect(0, hBlank+0, width-1, height-hBlank-1, paint);
		
	}
	
	protected void updateBitmapSelect(){

		if( bitmapSelect == null )
			return;
		
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(this.getSelectColor());	//padding部分
		// Fills the selector with the selected column's color, then adds two white outlines and an
		// outer black border.
		canvasSelect.drawRect(1, 1, barWidth-1-1, height-1-1, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		
		paint.setColor(Color.WHITE);	//白線
		canvasSelect.drawRect(1, 1, barWidth-1-1, height-1-1, paint);
		canvasSelect.drawRect(2, 2, barWidth-1-2, height-1-2, paint);
		
		paint.setColor(Color.BLACK);//枠線
		canvasSelect.drawRect(0, 0, barWidth-1, height-1, paint);
		
	}
	
	//選択対象の設定
	public void setSelect( int no ){
			// Repaints only when the column changes, so repeated move events at the same x do no
			// drawing.
			if( selectLine != no ){
				selectLine = no;
				updateBitmapSelect();
				draw();//Viewに描画
			}
	}
	
	//選択対象の取得
	public int getSelect(){
		return selectLine;
	}
	
}
