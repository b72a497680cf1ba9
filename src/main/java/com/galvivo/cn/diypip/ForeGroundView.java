/*
 * Shows a picture cut to the shape of a mask bitmap and lets the user pan and pinch-zoom the
 * picture inside that mask. setMaskLocate stores the mask and sets the view's own image matrix to
 * scale and place it on screen; setForeView then fits the picture to cover the mask and draws.
 * Touch events passed to onTouchListener update the working matrix in mask pixels, and countEdge
 * pulls the picture edges back to the mask bounds. A short delayed DrawView then rebuilds the
 * composite bitmap and copies matrix into curmatrix. The getters report the picture offset and
 * scale for later use.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvivo.cn.diypip.basic.LogControl;

public class ForeGroundView extends ImageView {
	private float imh = 0;
	private float imw = 0;
	/**
	 * Mask pixels to screen pixels, set by setMaskLocate.
	 */
	private float M_SCALE = 1.0f;
	/**
	 * Cover scale of the picture inside the mask, set by setForeView.
	 */
	private float B_SCALE = 1.0f;
	private int MODE=-1;
	private boolean ZOOM = false; 
	private float strdis = 0;
	private float[] values = new float [9];
	/**
	 * Mask size in pixels; the composite and all edge tests use this space.
	 */
	private int width,height;
	/**
	 * Image matrix of the view itself, which places the composite on screen.
	 */
	private Matrix maskmtx = new Matrix();
	private Matrix strmatrix=new Matrix();
	private Matrix matrix=new Matrix();
	/**
	 * Copy of matrix taken on touch-down and after each redraw; moves and zooms start from it.
	 */
	private Matrix curmatrix = new Matrix();
	private Bitmap mask,bmp;
	private float curh,curw;
	private PointF strpnt = new PointF();
	private Bitmap result = null;
	
	public ForeGroundView(Context context) {
		super(context);
	}

	public ForeGroundView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	public ForeGroundView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}

	
	
     public boolean onTouchListener(MotionEvent event){
    	 
    	 try {

		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_DOWN:
		            	
						// Snapshots the working matrix, not the view's image matrix, which holds
						// maskmtx.
						curmatrix.set(matrix);
						
		            	curmatrix.getValues(values);
		            	MODE=1;
		            	strpnt.set(event.getX(), event.getY());
		                break;
		            case MotionEvent.ACTION_UP:
		            	MODE=0;
		            	break;
		            case MotionEvent.ACTION_POINTER_UP:
		            	ZOOM=false;
		            	// Lifting a finger leaves MODE at 2 with ZOOM false, so the remaining
		            	// finger neither pans nor zooms until the next ACTION_DOWN. A picture
		            	// smaller than the mask goes back to the start fit.
		            	if(curh<height|curw<width){
		            		matrix.set(strmatrix);
		            	}
		            	break;
		            case MotionEvent.ACTION_POINTER_DOWN:
		            	
		            	strdis = distance(event);

		            	curmatrix.getValues(values);
		            	MODE = 2;
		                ZOOM=true;
		                break;
		            case MotionEvent.ACTION_MOVE:
		            	
		            	if(MODE==2&&ZOOM){
		            		float curdis = distance(event);
		            		float scale = curdis/strdis;
		            		// strdis moves with each step, so scale is the change since the
		            		// previous move and tempw/temph grow from the current size.
		            		strdis = curdis;
		            		float tempw = curw*scale;
		            		float temph = curh*scale;


		            	// The picture is already under the mask size (2 px slack) or past 3x on
		            	// both axes: break leaves the switch and skips this move, but the delayed
		            	// redraw below still runs.
		            	if (curw < width - 2 | curh < height - 2 | (curw > width * 3 + 2 & curh > height * 3 + 2))
		            	    break;
		            		if(tempw<width-2|(tempw>3*width&&temph>3*height)|temph<height-2){
		            			// Would pass 3x on both axes: rebuild at 3x the start fit about
		            			// the mask center.
		            			if(tempw>width*3&&temph>height*3){
		                		scale = 3.0f;
		                		LogControl.out("\ufffd\ufffd\ufffd");
		                		matrix.set(strmatrix);
		                		matrix.postScale(scale,scale,0.50f*width, 0.50f*height);
		                		tempw = imw*B_SCALE*scale;
		                		temph = imh*B_SCALE*scale;
		            		}else{	
		            			LogControl.out("\ufffd\ufffd\u0421");
		            			// Would shrink below the mask: go back to the start scale and add
		            			// the last recorded offset.
		            			matrix.set(strmatrix);
		            			matrix.postTranslate(values[2], values[5]);
		            			tempw=imw*B_SCALE;
		            			temph=imh*B_SCALE;
		            		}
		            		}else
		            		{
		            			LogControl.out("\ufffd\ufffd\ufffd\ufffd");
		            			matrix.getValues(values);
		            			matrix.set(curmatrix);
		            			// Within limits: scale curmatrix, which is resynced after each
		            			// redraw, about the mask center.
		            			matrix.postScale(scale,scale,0.50f*width, 0.50f*height);
		            		}
		            		curw= tempw;
		            		curh= temph; 
		            		matrix.getValues(values);
		            		countEdge(0,0);
		            	}
		            	
		                
		                if(MODE==1){
		                	
		                	matrix.getValues(values);
		                	
		                	float x=event.getX()-strpnt.x;
		                	float y=event.getY()-strpnt.y;
		                	// Moves the start point forward so the next move measures only the new
		                	// distance.
		                	strpnt.set(strpnt.x+x,strpnt.y+y);
		                	if(values[2] + x > 0 | curw - width+values[2] + x < 0 | values[5] + y > 0 | curh + values[5] - height + y < 0)
		                	{
		                		countEdge(x,y);
		                	}else{
		                	matrix.set(curmatrix);
		                	
		                	matrix.postTranslate(x, y);
		                	}
       
		                }

		        }
			// Runs for every action. The redraw comes 5 ms later on the thread that built the
			// Handler, and then curmatrix takes the working matrix for the next step.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					DrawView();
					curmatrix.set(matrix);
				}
				
			}, 5);

    	 }catch(Exception  e){
  		  
  		  e.getStackTrace();
  		  
  	  }
    	 
    	 return false;
     }
     
     // keeps the picture edges clamped to the mask bounds after a move or zoom
     public void countEdge(float x,float y){
    			// The same eight edge cases as in the background view: setScale replaces the whole
    			// matrix, then one translate pins the crossing edge or corner. When no case
    			// matches, only a log line is written and matrix keeps its value.
    			if (values[2] + x > 0 && values[5] + y <= 0 && curh - height + values[5] + y >= 0) {
    				 LogControl.out("\ufffd\ufffd");
    				 matrix.setScale(values[0], values[4]);
            			 matrix.postTranslate(0, values[5] + y);
            	 } else if (curw - width + values[2] + x < 0 && values[5] + y <= 0 && curh - height + values[5] + y >= 0) {
            		 LogControl.out("\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(width - curw, values[5] + y);
                 } else if (values[2] + x <= 0 && curw - width + values[2] + x >= 0 && values[5] + y > 0) {
                	 LogControl.out("\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(values[2] + x, 0);
                 } else if (values[2] + x <= 0 && curw - width + values[2] + x >= 0 && curh - height+ values[5] + y < 0) {
                	 LogControl.out("\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(values[2] + x, height-curh);
                 } else if(values[2] + x > 0 && values[5] + y > 0){
                	 LogControl.out("\ufffd\ufffd\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(0, 0);
                 }else if(values[2] + x > 0 && curh  - height+ values[5] + y < 0){
                	 LogControl.out("\ufffd\ufffd\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                       	 matrix.postTranslate(0, height-curh);	 
                 }
                 else if(curw - width+ values[2] + x < 0 && 0 + values[5] + y>0){
                	 LogControl.out("\ufffd\ufffd\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                       	 matrix.postTranslate(width-curw, 0);
                 }
                 else if(curw - width+ values[2] + x < 0 && curh  - height+ values[5] + y < 0){
                	 LogControl.out("\ufffd\ufffd\ufffd\ufffd");
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(width-curw, height - curh);

                 }else{             	
    LogControl.out("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
}
 
}
    	 
    
	 /**
	  * Spread between pointers 0 and 1 of the event.
	  */
	 protected float distance(MotionEvent event) {
         float x = event.getX(1) - event.getX(0);
         float y = event.getY(1) - event.getY(0);
         return FloatMath.sqrt(x * x + y * y);
     }
    
    /**
     * Must run before setForeView, which divides the mask size by the picture size. M_SCALE maps
     * mask pixels to the width the mask takes on screen. For example, a 1080 px wide window and a
     * 540 px mask give 2.
     */
    public void setMaskLocate(int mask_w,int mask_h,int mask_x,int mask_y,Bitmap mask_src){

           	mask = mask_src;
    	   M_SCALE = (float)mask_w/mask.getWidth();
    	   // From here on width and height are mask pixels, not the view size.
    	   width = mask.getWidth();
    	   height = mask.getHeight();

    	   // Scale first, then offset, so mask pixel (0,0) lands at (mask_x, mask_y).
    	   maskmtx.setScale(M_SCALE,M_SCALE);

    	   maskmtx.postTranslate(mask_x, mask_y);

           this.setImageMatrix(maskmtx);
           
           maskmtx.getValues(values);
    	
    	}
    
    public void setForeView(Bitmap bmp_src){
    	
    	bmp = bmp_src;
    	 imw = bmp.getWidth();
		 imh = bmp.getHeight();
		 
    	// Cover fit: the larger ratio wins and the other variable is set to it, so curw/curh use
    	// one scale. Example: a 540x960 mask and a 1080x1080 picture give 0.5 and 0.889, so 0.889
    	// and a 960x960 size.
    	float scalex = width/imw;
		float scaley = height/imh;

    	if(scalex>scaley){
    		B_SCALE = scalex;
    		scaley = B_SCALE;
    	}else{	B_SCALE= scaley;
    		scalex = B_SCALE;
    	}

    	curw = imw*scalex;
    	curh = imh*scaley;

    
    	strmatrix.setScale(B_SCALE,B_SCALE);
    	
        // Centers the picture, truncated to whole pixels; the example gives x -210 and y 0.
        float x = (int) ((width - curw) * 0.5);
        float y = (int) ((height-curh) * 0.5);
        strmatrix.postTranslate(x, y);

        matrix.set(strmatrix);
    	
    	 DrawView();
    }
    
    
    
    
   /**
    * Builds a new mask-sized ARGB bitmap on each call, draws the mask, then draws the picture
    * through matrix with SRC_IN, so picture pixels stay only where the mask has alpha. Any
    * exception, such as a zero size before setMaskLocate, skips setImageBitmap.
    */
   protected void DrawView(){
		try{
			Paint paint = new Paint();
			//强制生成一张新图

			result =
					Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				//Canvas画布开始绘制
					
				Canvas canvas = new Canvas(result);
				//绘制遮罩
				canvas.drawBitmap(mask, 0, 0, paint);
				//模式设置为SRC_IN
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				//绘制提取框
				canvas.drawBitmap(bmp, matrix, paint);

			setImageBitmap(result);

    }catch(java.lang.Exception e){}
}
   
public float getPointX(){
	matrix.getValues(values);
	
	// Picture x offset divided by its scale, in picture pixels: an offset of -200 at scale 2 gives
	// -100.
	return  values[2]/values[0];
}

public float getPointY(){
	matrix.getValues(values);
	
	return values[5]/values[0];
	
}

public float getB_SCALE(){
	matrix.getValues(values);
	// Picture scale in mask pixels times M_SCALE, which gives picture to screen: 1.5 times 2 gives
	// 3.
	return values[0]*M_SCALE;
}

public Bitmap getResult(){
	// Latest composite; null before the first successful DrawView.
	return result;
}

public float[] getMatrixValues(){
	 // maskmtx entries in the shared array, which later touch handling overwrites.
	 maskmtx.getValues(values);
	  return values;
}
     
}
