/*
 * Draws a horizontal slider over a fixed list of 15 values, on a background of diagonal black and
 * white stripes, with a separate select bar that moves along it. A touch x position is rounded to
 * the nearest value slot by getValueFromLine and stored by setSelectValue, which repaints only the
 * bar. onDraw places the bar at the x given by getSelectLine. onDraw draws both bitmaps that
 * sizeChanged creates, so they must exist before the first draw, and sizeChanged rebuilds them
 * whenever the size changes.
 */
package com.beldetix.screenlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlinkView extends MyBaseView{
    private Bitmap bitmap;
    private Bitmap bitmapSelect;
    private Canvas canvas;
    private Canvas canvasSelect;
    private final int barWidthDpi=16; //ｘ固定値
    private int barWidth=barWidthDpi;
    /**
     * The margin is half the bar plus 2 px, so a bar centred on the first or last slot stays
     * inside the view; with barWidth 34, blank is 19 and the bar's left edge at slot 0 lands at
     * x=2.
     */
    private int blank= barWidthDpi/2+2; //ｘ固定値
    private final int hBlankDpi=5;
    private int hBlank=hBlankDpi;
    private final int basePointSizeDpi=3 ;
    private int basePointSize=basePointSizeDpi;
    /**
     * Integer.MAX_VALUE fills the first three slots, and updateBitmapSelect draws the bar without
     * its black centre stripe for it.
     */
    private int selectValue=Integer.MAX_VALUE;

    private int baseColor = Color.rgb(255, 255, 255); //ｘ固定値
    private int blackColor = Color.rgb(0, 0, 0);

    /**
     * Ordered from largest to smallest, which getSelectLine relies on when it scans for the first
     * entry not above selectValue.
     */
    private int[] values= {  //ｘ固定値
            Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,
            1000,750,500,400,333,250,200,150,125,100,75,50
    };

    public BlinkView(Context context,  AttributeSet attrs){
        super(context,attrs);

        float density = getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels, adds 1.5 and truncates to an even width so that barWidth/2
        // centres the bar exactly; at density 2 this gives (int)(32.5+1.5)=34.
        barWidth = (int)((barWidthDpi * density + 0.5f)+1.5f) / 2 * 2;
        blank = barWidth / 2 + 2;
        hBlank = (int)(hBlankDpi * density + 0.5f);
        basePointSize = (int)(basePointSizeDpi * density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mousePos = (int)event.getX();

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_MOVE) {
            // Down, move and up all select a value, so dragging updates it continuously;
            // setSelectValue ignores repeats of the same slot.
            setSelectValue(getValueFromLine(mousePos));
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        if(aCanvas==null || mainActivity.isInvisible()){return;}

        aCanvas.drawBitmap(bitmap,0,0, null);
        // Shifts the bar left by half its width so that its centre sits on the selected line.
        aCanvas.drawBitmap(bitmapSelect,getSelectLine()-barWidth/2+1,0, null);
    }

    @Override
    protected void sizeChanged() {
        if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        updateBitmap();

        if(bitmapSelect!=null){
            bitmapSelect.recycle();
            bitmapSelect=null;
        }
        bitmapSelect = Bitmap.createBitmap(barWidth, height, Bitmap.Config.ARGB_8888);
        canvasSelect = new Canvas(bitmapSelect);
        updateBitmapSelect();
        draw();
    }

    protected void updateBitmap(){
        // Relative widths of the alternating stripes, widest first; they sum to 382, so the first
        // white stripe takes about 100/382 of the diagonal length.
        final int[] weight = {100,50,40,32,26,21,17,14,12,11,10,9,8,7,6,5,4,4,3,3};
        if(bitmap==null){return;}
        int wSum=0; for(int w:weight){ wSum+=w; }
        // Colours are laid out over width+height positions because each pixel reads index x+y,
        // which always stays below that sum.
        final int length=width+ height;
        int[] colorBuf = new int[length];
        double border = (weight[0] / (double)wSum) * length;
        int stripeColor=baseColor;
        for(int i=0,j=0; j<length; j++){
            if(j>=border){
                i++;
                border+=(weight[i] / (double)wSum) * length;
                // Each crossed border flips the colour between white and black, starting from
                // white.
                stripeColor=(stripeColor==blackColor)?baseColor:blackColor;
            }
            colorBuf[j]=stripeColor;
        }

        int[] buf = new int[width * height];
        bitmap.getPixels(buf, 0, width, 0, 0, width, height);
        // Only rows inside the hBlank margins are filled; rows above and below keep the pixels
        // read back by getPixels.
        for(int y= hBlank; y< height - hBlank; y++){
            for(int x=0; x<width; x++){
                int paramY=y+x; //常に縦width+height分取り出す場合は最後まで描画されない為ずらし
                buf[y*width+x]=colorBuf[paramY];
            }
        }
        bitmap.setPixels(buf, 0, width, 0, 0, width, height);

        //ボーダー描画
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        canvas.drawRect(1,
                0+ hBlank +1,
                width-1-1,
                height- hBlank -1-1,
                p);
        p.setColor(Color.BLACK);
        canvas.drawRect(0,
                0+ hBlank,
                width-1,
                height- hBlank -1,
                p);

        //基準位置の指標描画
        Path path = new Path();
        // Square marker of half-size basePointSize at x=blank, which is where the first slot's
        // line falls.
        path.moveTo(blank-basePointSize, (height/2)-basePointSize);
        path.lineTo(blank+basePointSize, (height/2)-basePointSize);
        path.lineTo(blank+basePointSize, (height/2)+basePointSize);
        path.lineTo(blank-basePointSize, (height/2)+basePointSize);
        path.lineTo(blank-basePointSize, (height/2)-basePointSize);
        canvas.drawPath(path,p);
    }

    protected void updateBitmapSelect(){
        if(bitmapSelect==null){return;}

        Paint p = new Paint();

        //セレクトバー描画
        p.setStyle(Paint.Style.FILL);
        p.setColor(baseColor);
        canvasSelect.drawRect(1,
                1,
                barWidth-1-1,
                height-1-1,
                p);
        // A black middle third marks every selected value other than Integer.MAX_VALUE.
        if(selectValue!=Integer.MAX_VALUE) {
            p.setColor(blackColor);
            canvasSelect.drawRect(barWidth*1/3,
                    1,
                    barWidth*2/3,
                    height-1-1,
                    p);
        }

        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        canvasSelect.drawRect(1,1,barWidth-1-1,height-1-1,p);
        canvasSelect.drawRect(2,2,barWidth-1-2,height-1-2,p);
        p.setColor(Color.BLACK);
        canvasSelect.drawRect(0,0,barWidth-1,height-1,p);
    }

    protected int getSelectLine(){
        int index=0;
        // Stops at the first entry not greater than selectValue, so a value between two entries
        // snaps to the smaller one; for example 300 passes 333 and stops at 250, index 8. Values
        // below 50 run off the end and are clamped to the last slot.
        while(index<values.length && values[index]>selectValue){
            index++;
        }
        if(index>=values.length){index=values.length-1;}
        // Spreads the 15 slots evenly over the width minus both margins; with width 300 and blank
        // 19, index 4 maps to 19+262*4/14-1=92.
        return blank+(((width-blank*2)*index)/(values.length-1))-1;
    }

    protected int getValueFromLine(int mousePos){
        // Adds half a slot before dividing so the touch rounds to the nearest slot instead of
        // truncating; with width 300 and blank 19, x=100 gives (100+9-19)*14/262=4, which is value
        // 750.
        int ww = (mousePos+(((width-blank*2)/(values.length-1))/2)-blank)
                * (values.length-1) / (width-blank*2);
        if(ww<0){ww=0;}
        if(ww>=values.length){ww=values.length-1;}
        return values[ww];
    }

    public void setSelectValue(int aValue){
        // Skips rebuilding the bar and redrawing when the slot has not changed.
        if(selectValue!=aValue){
            selectValue = aValue;
            updateBitmapSelect();
            draw();
        }
    }

    public int getSelectValue(){
        return selectValue;
    }

}
