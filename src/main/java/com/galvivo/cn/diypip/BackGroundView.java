/*
 * Shows a picture that fills its view and lets one finger pan it and two fingers pinch-zoom it,
 * keeping the picture covering the view at between 1x and 3x of the fit size. setValue gives the
 * view size and must come before set, because set divides by that size to get the cover scale,
 * then centers the picture and stores that start matrix. onTouchListener, which a caller feeds
 * with touch events, works from a snapshot matrix (curmatrix) into a working matrix (matrix), and
 * countEdge pulls the edges back to the view bounds. The shared values array and curw/curh carry
 * the current offset and displayed size between calls.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BackGroundView extends ImageView {

	/**
	 * Picture size in pixels, set by either set method and zero until then.
	 */
	private float imh=0;
	
	private float imw=0;
	
	/**
	 * Cover scale from set: the larger of the view/picture width and height ratios, so the picture
	 * fills the view on both axes.
	 */
	private float SCALE = 1.0f;
	
	private int width,height;
	
	private float strdis = 0;
	
	/**
	 * Scratch copy of a matrix's nine entries (index 0 x scale, 2 x offset, 5 y offset), shared by
	 * every method and returned by getMatrixValues.
	 */
	private float[] values = new float [9];
	
	/**
	 * Snapshot taken when a finger comes down; moves and zooms are computed from it rather than
	 * built up step by step.
	 */
	private Matrix curmatrix = new Matrix();
	
	/**
	 * Start matrix built by set; zoom resets and postStart go back to it.
	 */
	private Matrix strmatrix=new Matrix();
	
	private Matrix matrix=new Matrix();
	
	private PointF strpnt = new PointF();
	
	/**
	 * Displayed picture size in view pixels, used by the edge tests.
	 */
	private float curh,curw;
	
	/**
	 * 1 pans, 2 zooms, 0 follows a lift, -1 marks other actions; only 0 and up apply the working
	 * matrix after the switch.
	 */
	private int MODE = -1;
	
	private boolean ZOOM = false;
	
	@SuppressWarnings("deprecation")
	public BackGroundView(Context context) {
		super(context);
	}

	public BackGroundView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	public BackGroundView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void setValue(int width,int height){
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Not a framework override, so a caller must pass events in; it always returns false, leaving
	 * the event unconsumed.
	 */
	public boolean onTouchListener(MotionEvent event){

      try {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	
            	curmatrix.set(this.getImageMatrix());
            	curmatrix.getValues(values);
                strpnt.set(event.getX(), event.getY());
                MODE = 1;
                break;
            case MotionEvent.ACTION_UP:
            	MODE= 0;
            	break;
            case MotionEvent.ACTION_POINTER_UP:
            	ZOOM=false;
            	// With MODE 0 the finger still down does not pan until a new ACTION_DOWN.
            	MODE = 0;
            	break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // zoom from the matrix as it stands, with any pan made before this finger came down
                curmatrix.set(this.getImageMatrix());
                strdis = distance(event);
                MODE = 2;
                ZOOM=true;
                break;
            case MotionEvent.ACTION_MOVE:
            	
            	if(MODE==2&ZOOM){
            		float curdis = distance(event);
            		// strdis is not updated on moves, so scale is the ratio to the finger spread
            		// at touch-down: a spread going from 200 to 300 px gives 1.5.
            		float scale = curdis/strdis;
            		
            		// scale counts from the second finger's touch-down, so it applies to the size then
            		curmatrix.getValues(values);
            		float tempw = values[0]*imw*scale;
            		float temph = values[0]*imh*scale;
            		
            	// only zoom while the image still covers the view and is not yet at the 3x limit
            	if (curw >= width & curh >= height & (curw <= width * 3 | curh <= height * 3)) {
            		// The new size would drop below the view or pass 3x on both axes, so the zoom
            		// snaps to a fixed size instead of following the fingers.
            		if(tempw<width|(tempw/width>3&temph/height>3)|temph<height){
            			if(tempw>3*width&&temph>3*height){
                		scale = 3.0f;
                		matrix.set(strmatrix);
                		matrix.postScale(scale,scale,0.50f*width, 0.50f*height);
                		// Example: a 1080x1920 view and a 540x960 picture give SCALE 2, so the cap
                		// is 3240x5760.
                		tempw = SCALE*imw*scale;
                		temph = SCALE*imh*scale;
            		}else{
        			matrix.set(strmatrix);
        			tempw = SCALE*imw;
        			temph = SCALE*imh;
            		}
            		}else
            		{
            			// Within limits: scale the touch-down snapshot about the view center.
            			matrix.set(curmatrix);
            			matrix.postScale(scale,scale,0.50f*width, 0.50f*height);
            		}
            		
            		this.setImageMatrix(matrix);
            		matrix.getValues(values);
            		curw= tempw;
            		curh= temph;
            		
            		countEdge(0,0);
            	}
            		
            	}
            	
            	
                if(MODE==1){
                	// Offsets are measured from the touch-down point and applied to the touch-down
                	// snapshot, so each move replaces the last one instead of adding to it.
                	float x=event.getX()-strpnt.x;
                	float y=event.getY()-strpnt.y;
                	curmatrix.getValues(values);
                	// True when the shifted picture would leave a gap at the left, right, top or
                	// bottom of the view.
                	if(values[2] + x > 0 | curw - width+values[2] + x < 0 | values[5] + y > 0 | curh + values[5] - height + y < 0)
                	{
                		countEdge(x,y);
                	}else{
                	matrix.set(curmatrix);
                	
                	matrix.postTranslate(x, y);
                	}

                }
                 // A picture smaller than the view on either axis goes back to the start fit.
                 if(curh<height|curw<width){
                	matrix.set(strmatrix);
                }
                break;
            default:
            	MODE = -1;
            	break;
        }
        if (MODE >= 0) {
          this.setImageMatrix(matrix);
          this.invalidate();
          
          matrix.getValues(values);
          
        	// Each matrix built here scales both axes equally, so entries 0 and 4 match and
        	// curh/curw follow the applied matrix.
        	curh= values[0]*imh;
    		curw= values[4]*imw;
        }
        
      }catch(Exception e){
    	  e.getStackTrace();
      }
		
		return false;
	}
	
	// keeps the image edges clamped to the view bounds after a move or zoom
	private void countEdge(float x,float y){
			// Tests use values plus the offset (x, y). Each branch rebuilds a pure scale and pins
			// the crossing edge: 0 for left or top, width-curw or height-curh for right or bottom,
			// and both for corners. Example: an x offset of -100 plus x 150 gives 50 > 0, so x
			// becomes 0. If no branch matches, matrix keeps its value.
			if (values[2] + x > 0 && values[5] + y <= 0 && curh - height + values[5] + y >= 0) {
				 matrix.set(strmatrix);
				 matrix.setScale(values[0], values[4]);
				 	 matrix.postTranslate(0, values[5] + y);
            	 } else if (curw - width + values[2] + x < 0 && values[5] + y <= 0 && curh - height + values[5] + y >= 0) {
            		 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                     	 matrix.postTranslate(width - curw, values[5] + y);
                 } else if (values[2] + x <= 0 && curw - width + values[2] + x >= 0 && values[5] + y > 0) {
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                     	 matrix.postTranslate(values[2] + x, 0);
                 } else if (values[2] + x <= 0 && curw - width + values[2] + x >= 0 && curh - height+ values[5] + y < 0) {
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                     	 matrix.postTranslate(values[2] + x, height-curh);
                 } else if(values[2] + x > 0 && values[5] + y > 0){
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                     	 matrix.postTranslate(0, 0);
                 }else if(values[2] + x > 0 && curh  - height+ values[5] + y < 0){
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                       	 matrix.postTranslate(0, height-curh);	 
                 }
                 else if(curw - width+ values[2] + x < 0 && 0 + values[5] + y>0){
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                       	 matrix.postTranslate(width-curw, 0);
                 }
                 else if(curw - width+ values[2] + x < 0 && curh  - height+ values[5] + y < 0){
                	 matrix.set(strmatrix);
                     matrix.setScale(values[0], values[4]);
                    	 matrix.postTranslate(width-curw, height - curh);

                 }

	}
	
	
	
	/**
	 * Distance between the first two pointers, so the event needs a second pointer.
	 */
	protected float distance(MotionEvent event) {
		 float x = event.getX(1) - event.getX(0);
		    float y = event.getY(1) - event.getY(0);
		    return FloatMath.sqrt(x * x + y * y);
	 }
	 
	 /**
	  * Only outWidth/outHeight are read, so decoded bounds are enough. Example: a 1080x1920 view
	  * and a 1000x1000 picture give SCALE 1.92, a 1920x1920 size, dx -420 and dy 0.
	  */
	 public void set(BitmapFactory.Options imgopt){
		 
		  imw = imgopt.outWidth;
		  imh = imgopt.outHeight;
		 
    	float scalex = width/imw;
		float scaley = height/imh;
		
    	if(scalex>scaley){
    		SCALE = scalex;
    	}else{
    		SCALE= scaley;
    	}

    	curw = imw*SCALE;
    	curh = imh*SCALE;

    	strmatrix.setScale(SCALE,SCALE);
    	
        // Centering offsets are truncated to whole pixels.
        float dx = (int) ((width - curw) * 0.5);
        float dy = (int)((height-curh) * 0.5);
        strmatrix.postTranslate(dx, dy);
        
        matrix.set(strmatrix);
    	
        this.setImageMatrix(matrix);
        this.invalidate();
		 
	 }
	 
	 /**
	  * Same fit as the Options version, using the bitmap's own size.
	  */
	 public void set(Bitmap bm){
		 
		  imw = bm.getWidth();
		  imh = bm.getHeight();
		 
    	float scalex = width/imw;
		float scaley = height/imh;
		
    	if(scalex>scaley){
    		SCALE = scalex;
    	}else{
    		SCALE= scaley;
    	}

    	curw = imw*SCALE;
    	curh = imh*SCALE;

    	strmatrix.setScale(SCALE,SCALE);
    	
        float dx = (int) ((width - curw) * 0.5);
        float dy = (int) ((height-curh) * 0.5);
        strmatrix.postTranslate(dx, dy);

        matrix.set(strmatrix);
    	
        this.setImageMatrix(matrix);
        this.invalidate();
		 
	 }
	 
	 /**
	  * Returns the shared array, which later calls overwrite.
	  */
	 public float[] getMatrixValues(){
		 matrix.getValues(values);
		  return values;
	 }
	
	 public void postStart(){
	 // Shows the start fit but leaves matrix and curw/curh as they were.
	 this.setImageMatrix(strmatrix);
 	 this.invalidate();
	 }
}
