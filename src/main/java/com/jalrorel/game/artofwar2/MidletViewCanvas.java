/*
 * Draws the current game canvas directly on the view's surface, on the thread that calls draw.
 * Each frame locks the surface, clips and translates to the game area, lets the canvas paint
 * through the shared GraphicsCanvas wrapper, then unlocks and posts.
 */
package com.jalrorel.game.artofwar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Region;
import android.view.SurfaceHolder;

/**
 * Canvas implementation with View surface handler
 */
public class MidletViewCanvas extends MidletView {     
    
    private static final String DEBUG_TAG = "MIDLVW_CANVAS"; 
    
    private GraphicsCanvas graphMain = null;
    
    private android.graphics.Canvas canvasBackbuffer = null;
    private Bitmap bitmapBackbuffer = null; 
    public MidletViewCanvas(Context context) {
        super(context);        
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        graphMain = new GraphicsCanvas();
    }    
    
    @Override
    protected void init() {
    }    
    
    long lastTime = System.currentTimeMillis();    
    
    @Override
    public void draw(Canvas midpCanvas) {
        // Frames are skipped until the surface is ready, when no canvas is given, and while the
        // app is paused.
        if (!bStateReady || midpCanvas == null || AppCtrl.bStatePause) {
        	  return;
        }
        android.graphics.Canvas sfcCanvas = null;
        
        try {                        
            sfcCanvas = surfHolder.lockCanvas();
            if (sfcCanvas != null) {     
                synchronized(surfHolder) {
                    sfcCanvas.save(android.graphics.Canvas.ALL_SAVE_FLAG); 
                    // REPLACE clipping limits drawing to the game area shifted by the offsets:
                    // with offset 10,0 and width 480, the clip spans x 10 to 490.
                    sfcCanvas.clipRect(0+iGlobalCanvasDX, 0+iGlobalCanvasDY, 
                            iWidth+iGlobalCanvasDX, iHeight+iGlobalCanvasDY, 
                            Region.Op.REPLACE);
                    sfcCanvas.translate(graphMain.iTranslateX+iGlobalCanvasDX, 
                    		graphMain.iTranslateY+iGlobalCanvasDY);
                    
                    graphMain.canvas = sfcCanvas;
                    midpCanvas.paint(graphMain);
                    
                    sfcCanvas.restore();
                }                
            }
            
        } finally {
        	// The surface is unlocked only if the lock succeeded, and this still runs when paint
        	// throws.
        	if (sfcCanvas!=null){
        		surfHolder.unlockCanvasAndPost(sfcCanvas);                
        	}
        }             
    }
}
