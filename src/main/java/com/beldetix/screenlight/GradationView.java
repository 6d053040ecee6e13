/*
 * Draws a horizontal slider over 37 signed values arranged symmetrically around zero, with a
 * movable select bar. Its background is made of diagonal colour stripes with a wide white centre
 * band. getValueFromLine rounds a touch position to the nearest slot, and setSelectValue stores
 * the value and repaints only the bar. onDraw positions the bar with getSelectLine. sizeChanged
 * creates both bitmaps that onDraw draws and rebuilds them for each new width and height.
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

public class GradationView extends MyBaseView{
    private Bitmap bitmap;
    private Bitmap bitmapSelect;
    private Canvas canvas;
    private Canvas canvasSelect;
    private final int barWidthDpi=16; //ｘ固定値
    private int barWidth=barWidthDpi;
    private int blank= barWidthDpi/2+2; //ｘ固定値
    private final int hBlankDpi=5;
    private int hBlank=hBlankDpi;
    private final int basePointSizeDpi=3 ;
    private int basePointSize=basePointSizeDpi;
    /**
     * Zero puts the bar on the centre slot and draws it plain white.
     */
    private int selectValue=0;

    private int baseColor = Color.rgb(255, 255, 255); //ｘ固定値

    /**
     * Sorted in ascending order, with zero repeated at indices 15 to 21, so a touch anywhere in
     * that band selects 0 and the centre gets a wider target.
     */
    private int[] values= { //ｘ固定値
            -1800,-1080,-720,
            -360,-270,-180,-120,-90,-75,-60,-45,-30,-16,-10,-6,0,0,0,0,0,0,0,6,10,16,30,45,60,75,
            90,120,180,270,360,720,1080,1800
    };

    public GradationView(Context context,  AttributeSet attrs){
        super(context,attrs);

        float density = getResources().getDisplayMetrics().density;
        // Rounds 16 dp up to an even pixel width so the bar centres exactly; this gives 34 at
        // density 2.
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
            setSelectValue(getValueFromLine(mousePos));
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        if(aCanvas==null || mainActivity.isInvisible()){return;}

        aCanvas.drawBitmap(bitmap,0,0, null);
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

    protected int getSelectLine(){
        int index=0;
        // Stops at the first entry not less than selectValue, so 45 lands on index 26, and values
        // above 1800 are clamped to index 36.
        while(index<values.length && values[index]<selectValue){
            index++;
        }
        if(index>=values.length){index=values.length-1;}
        // A zero would otherwise land on index 15, the first of the repeated zeros, so it is moved
        // to the middle index 18 under the centre marker.
        if(values[index]==0){index=(values.length-1)/2;}
        // Index 18 of 36 gives blank+(width-2*blank)/2-1, which is about width/2.
        return blank+(((width-blank*2)*index)/(values.length-1))-1;
    }

    protected int getValueFromLine(int mousePos){
        // Adds half a slot so that positions round to the nearest slot; with width 400 and blank
        // 19, x=200 gives (200+5-19)*36/362=18, which is value 0, and x=260 gives 24, which is
        // value 16.
        int ww = (mousePos+(((width-blank*2)/(values.length-1))/2)-blank)
                    * (values.length-1) / (width-blank*2);
        if(ww<0){ww=0;}
        if(ww>=values.length){ww=values.length-1;}
        return values[ww];
    }

    protected void updateBitmap(){
        int cRed = Color.rgb(255, 64, 64);
        int cYellow = Color.rgb(255, 255, 64);
        int cGreen = Color.rgb(64, 255, 64);
        int cLBlue = Color.rgb(64, 255, 255);
        int cBlue = Color.rgb(64, 64, 255);
        int cPurple = Color.rgb(255, 64, 255);
        // weight and stripeColors must be the same length, 35 here, because the same index i reads
        // both.
        final int[] weight = {5,6,7,8,9,10,11,12,13,14,16,18,20,22,26,32,40,
                140,40,32,26,22,20,18,16,14,13,12,11,10,9,8,7,6,5};
        // The weights sum to 678. The middle weight of 140 gives the white centre band about a
        // fifth of the diagonal, and the stripes narrow toward both ends as six hues cycle on each
        // side.
        final int[] stripeColors = {cBlue,cLBlue,cGreen,cYellow,cRed,cPurple,
                cBlue,cLBlue,cGreen,cYellow,cRed,cPurple,
                cBlue,cLBlue,cGreen,cYellow,cRed,
                baseColor,
                cRed,cYellow,cGreen,cLBlue,cBlue,cPurple,
                cRed,cYellow,cGreen,cLBlue,cBlue,cPurple,
                cRed,cYellow,cGreen,cLBlue,cBlue};
        if(bitmap==null){return;}
        int wSum=0; for(int w:weight){ wSum+=w; }
        // Each pixel reads index x+y, which stays below width+height, so the stripes run
        // diagonally.
        final int length=width+ height;
        int[] colorBuf = new int[length];
        double border = (weight[0] / (double)wSum) * length;
        // The first stripe is drawn in baseColor; stripeColors[i] takes effect only after border
        // i-1 is crossed.
        int stripeColor=baseColor;
        for(int i=0,j=0; j<length; j++){
            if(j>=border){
                i++;
                border+=(weight[i] / (double)wSum) * length;
                stripeColor=stripeColors[i];
            }
            colorBuf[j]=stripeColor;
        }

        int[] buf = new int[width * height];
        bitmap.getPixels(buf, 0, width, 0, 0, width, height);
        // Fills only the rows inside the hBlank margins; the margin rows keep what getPixels read.
        for(int y = hBlank; y< height -hBlank; y++){
            for(int x=0; x<width; x++){
                int yy=y+x; //常に縦width+height分取り出す場合は最後まで描画されない為ずらし
                buf[y*width+x]=colorBuf[yy];
            }
        }
        bitmap.setPixels(buf, 0, width, 0, 0, width, height);

        //ボーダー描画
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        canvas.drawRect(1,
                0+hBlank+1,
                width-1-1,
                height-hBlank-1-1,
                    p);
        p.setColor(Color.BLACK);
        canvas.drawRect(0,
                0+hBlank,
                width-1,
                height-hBlank-1,
                p);

        //中央の指標描画
        Path path = new Path();
        // Square marker at the horizontal centre, where the line of the zero slot falls.
        path.moveTo((width/2)-basePointSize, (height/2)-basePointSize);
        path.lineTo((width/2)+basePointSize, (height/2)-basePointSize);
        path.lineTo((width/2)+basePointSize, (height/2)+basePointSize);
        path.lineTo((width/2)-basePointSize, (height/2)+basePointSize);
        path.lineTo((width/2)-basePointSize, (height/2)-basePointSize);
        canvas.drawPath(path,p);

    }

    protected void updateBitmapSelect(){
        if(bitmapSelect==null){return;}
        int cRed = Color.rgb(255, 64, 64);
        int cYellow = Color.rgb(255, 255, 64);
        int cGreen = Color.rgb(64, 255, 64);
        int cLBlue = Color.rgb(64, 255, 255);
        int cBlue = Color.rgb(64, 64, 255);
        int cPurple = Color.rgb(255, 64, 255);
        int[] bandColors = {cRed,cYellow,cGreen,cLBlue,cBlue,cPurple};

        Paint p = new Paint();

        //セレクトバー描画
        p.setStyle(Paint.Style.FILL);
        p.setColor(baseColor);
        canvasSelect.drawRect(1,
                1,
                barWidth-1-1,
                height-1-1,
                p);
        // Any nonzero value gets a six-colour middle stripe; the integer edges height*i/6 tile the
        // bar with no gaps, so a height of 60 gives bands of 10 px.
        if(selectValue!=0) {
            for (int i = 0; i < bandColors.length; i++) {
                p.setColor(bandColors[i]);
                canvasSelect.drawRect(barWidth * 1 / 3, height * i / 6, barWidth * 2 / 3, height * (i + 1) / 6, p);
            }
        }

        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        canvasSelect.drawRect(1,1,barWidth-1-1,height-1-1,p);
        canvasSelect.drawRect(2,2,barWidth-1-2,height-1-2,p);
        p.setColor(Color.BLACK);
        canvasSelect.drawRect(0,0,barWidth-1,height-1,p);
    }

    public void setSelectValue(int aValue){
        // Avoids redrawing while a drag stays within one value, including across the repeated
        // zeros.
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
