/*
 * Shows an image covered by a bitmap that the user scratches away with a finger.
 * setScratchableBitmap marks the cover, and the next onDraw copies it once into a mutable
 * ARGB_8888 bitmap. Every draw then punches a blurred transparent circle at the last touch point
 * with a SRC_OUT paint and paints the result through the image matrix. Moves set the radius to 100
 * and redraw, a double tap paints the cover back, and the first finger lift after creation or
 * resetFirstScratch calls the ScratchListener.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Class that displays an Erasable Image View and handles scratches
 */

public class ErasableImageView extends ImageView{

    private static final String TAG = "ErasableImageView";

    private Bitmap scratchableBitmap;
    private Bitmap bitmap;

    private Paint mPaint;
    /**
     * Points at the off-screen bitmap once onDraw builds it; before that it is only drawn on when
     * bitmap is set.
     */
    private Canvas pcanvas = new Canvas();
    private GestureDetector gestureDetector;
    private boolean touchedOnce;
    private ScratchListener listener;

    private int x=0;
    private int y=0;
    /**
     * Stays 0 until the first move, and a double tap puts it back to 0.
     */
    private int r=0;

    private boolean isScratchSet=false;
    /**
     * Makes the off-screen copy get built on only one draw; later draws keep erasing into that
     * same bitmap.
     */
    private boolean isScratchDrawn=false;


    public ErasableImageView(Context context) {
        super(context);
        init();
    }

    public ErasableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setFocusable(true);

        //init paint
        mPaint = new Paint();
        mPaint.setAlpha(0);
        // With SRC_OUT and an alpha of 0, the pixels the circle covers come out transparent, which
        // uncovers the image beneath.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));//porter duff xfermode
        mPaint.setAntiAlias(true);
        // A blur of 15 softens the edge of each erased circle.
        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        //init gesture detector
        gestureDetector=new GestureDetector(getContext(),new DoubleTapListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        //check if gesture detector consumed it
        if (gestureDetector.onTouchEvent(event)){
            return true;
        }


        //controlling radius of touch
        if(event.getAction()== MotionEvent.ACTION_MOVE){

            //updating the co-ordinates
            x=(int)event.getX();
            y=(int)event.getY();
            r=100;//updating radius of touch ,can be any value
            invalidate();//redraw the canvas
            return true;

        } else if(event.getAction()==MotionEvent.ACTION_UP) {
            Log.d(TAG, "UP");
            // touchedOnce makes the listener hear only the first lift until resetFirstScratch
            // clears it.
            if(this.listener!=null && !this.touchedOnce){
                this.touchedOnce=true;
                this.listener.onFirstTouch();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //init
        if(isScratchSet && !isScratchDrawn){

            isScratchDrawn=true;
            // create a bitmap with the scratchable image
            bitmap = Bitmap.createBitmap(getDrawable().getIntrinsicWidth(), getDrawable()
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config
                    .ARGB_8888, true);

            pcanvas = new Canvas();
            pcanvas.setBitmap(bitmap);
            pcanvas.drawBitmap(scratchableBitmap, 0, 0, null);

        }

        if(bitmap!=null){
            // Shifts touches horizontally by half the width difference, e.g. a 1080-wide cover in
            // a 720-wide view gives dx = 180, so a touch at x 100 erases at 280.
            int dx=(scratchableBitmap.getWidth()-getWidth())/2;
            pcanvas.drawCircle(x+dx, y, r, mPaint);
            canvas.drawBitmap(bitmap, getImageMatrix(), null);
        }

    }

    public void setScratchableBitmap(Bitmap bm){
        this.scratchableBitmap=bm;
        this.isScratchSet=true;
    }

    public void setListener(ScratchListener listener){
        this.listener = listener;
    }

    public void resetFirstScratch(){
        this.touchedOnce=false;
    }

    public interface ScratchListener{
        void onFirstTouch();
    }

    /**
     * {@link android.view.GestureDetector.SimpleOnGestureListener} used to handle double taps
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the down point and redraws, so a tap erases there with the current radius.
            x= (int) e.getX();
            y= (int) e.getY();
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            r=0;
            // Draws the cover over the same bitmap again, filling every erased area, and the
            // radius reset stops the next draw from erasing.
            pcanvas=new Canvas();
            pcanvas.setBitmap(bitmap);
            pcanvas.drawBitmap(scratchableBitmap, 0, 0, null);
            return true;
        }
    }
}
