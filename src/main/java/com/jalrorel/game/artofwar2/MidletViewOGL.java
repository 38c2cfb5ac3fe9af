/*
 * Paints the current game canvas through OpenGL on a dedicated high-priority thread, while the
 * caller of draw blocks until its frame is painted. surfaceCreated stops any earlier drawing
 * thread and starts a new one. Its run loop sets up the GL context, waits for a canvas handed over
 * by draw, paints it between beginPaint and endPaint, and signals back. The two threads share the
 * runnable's bDraw, bMainThreadContinue and canvas fields, using the runnable's monitor for the
 * handoff and oDrawWaiter for the reply. destroy stops the loop and joins the thread, which tears
 * down the GL context as it exits.
 */
package com.jalrorel.game.artofwar2;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * OpenGL implementation with View surface handler
 */
public class MidletViewOGL extends MidletView {     
    
    private static final String DEBUG_TAG = "MIDLVW_OGL";
    
    private DrawThreadRunnable drawThreadRunnable = null;
    private Thread drawThread = null;
    
    public GraphicsOGL graphMain = null;
    
    public MidletViewOGL(Context context) {
        super(context);     
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        graphMain = new GraphicsOGL();     
    }        
    
    @Override
    protected void init() {}
    
    // request a GL reinit when the surface size no longer matches
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        init();
        // A size change only requests a reinit; the drawing thread performs the destroy and init
        // at the top of its next loop.
        if (GraphicsOGL.bStateReady && (GraphicsOGL.screenWidth != iWidth || GraphicsOGL.screenHeight != iHeight)) { 
            GraphicsOGL.bNeedReinitGL = true;
        }
    }  
    
    // Called once the holder is ready    
    public void surfaceCreated(SurfaceHolder holder) {    
        bStateReady = false;
        init();
        // Any existing drawing thread is stopped and joined first; destroy also clears
        // bStateReady, which is set again once the new thread has started.
        if (drawThreadRunnable != null) destroy();
        drawThreadRunnable = new DrawThreadRunnable();
        drawThread = new Thread(drawThreadRunnable);
        drawThread.setPriority(Thread.MAX_PRIORITY);
        drawThread.start();         
        bStateReady = true;
    }
    
    public void draw(Canvas midpCanvas) {
        if (!bStateReady || midpCanvas == null || AppCtrl.bStatePause) return;       
        // Locking the holder lets only one caller hand over a frame at a time.
        synchronized (surfHolder) {
            // previous drawing completed ?
            synchronized(drawThreadRunnable.oDrawWaiter) {
                // If the previous frame is still pending, wait for the drawing thread to signal
                // that it is free.
                if (drawThreadRunnable.bDraw)  
                    try { drawThreadRunnable.oDrawWaiter.wait();
                    } catch (Exception e) { }
            }
            
            synchronized(drawThreadRunnable) {
                // pass arguments to thread
                drawThreadRunnable.canvas = midpCanvas;
                drawThreadRunnable.bDraw = true;
                drawThreadRunnable.bMainThreadContinue = false;
                // notify draw thread that paint job has arrived
                drawThreadRunnable.notify();
            }
            
            // wait for draw thread to complete 
            synchronized(drawThreadRunnable.oDrawWaiter) {
                // The flag is tested under oDrawWaiter, the same lock the drawing thread uses to
                // set it, so a reply that arrives before this point is not missed.
                if (!drawThreadRunnable.bMainThreadContinue)
                        try { drawThreadRunnable.oDrawWaiter.wait();
                        } catch (Exception e) { }   
            }
        }
    } 
    
    /**
     * Drawing thread
     */
    private class DrawThreadRunnable implements Runnable {	    
    	
    	private static final String DEBUG_TAG = "DRAWTH_CLS";
		/**
		 * Cleared only by destroy, which ends the loop.
		 */
		public boolean bRun = true;
        public boolean bDraw = false;
        /**
         * Set by the drawing thread when the caller of draw may return; draw clears it on each
         * handoff.
         */
        public boolean bMainThreadContinue = false;
        public Object oDrawWaiter = new Object();
        public Canvas canvas = null;
        private long lDebugTime = 0;                
        public void run() { 
            GraphicsOGL.init(MidletViewOGL.this.getHolder(),
                     MidletViewOGL.this.iWidth, MidletViewOGL.this.iHeight);
            GraphicsOGL.bNeedReinitGL = false;
            while (bRun) {                   
            	// While paused, the thread polls every 100 ms and keeps releasing any caller
            	// waiting in draw, dropping the pending frame.
            	if (AppCtrl.bStatePause) {
                    try { Thread.sleep(100); } catch (Exception e) { }
                    synchronized(this) {
                        synchronized(oDrawWaiter) {
                            bMainThreadContinue = true;
                            canvas = null;
                            bDraw = false;
                            oDrawWaiter.notify();
                        }
                    }                    
                    continue;                    
                }else if (GraphicsOGL.bNeedReinitGL) { 
                    GraphicsOGL.destroy();
                    GraphicsOGL.init(MidletViewOGL.this.getHolder(),
                            MidletViewOGL.this.iWidth, MidletViewOGL.this.iHeight);
                    GraphicsOGL.bNeedReinitGL = false;
                }            	            	
                // wait for the main thread to pass a paint job
                synchronized(this) {
                    // Waits for draw or destroy to notify; both set their flags under this monitor
                    // first.
                    if (!bDraw) 
                        try { wait(); } catch (InterruptedException e) { }                    
                }
                // canvas notifies: now draw under OpenGL
                try {   
                    // After destroy, bRun is false, so the thread skips painting, runs the finally
                    // block and leaves the loop.
                    if (bRun) {
                        GraphicsOGL.beginPaint();
                        canvas.paint(graphMain);
                        // draw completed, notify main thread
                        synchronized(oDrawWaiter) {
                            // The caller is released as soon as paint returns, so endPaint may
                            // still be running when draw returns.
                            bMainThreadContinue = true;
                            oDrawWaiter.notify();
                        }
                        GraphicsOGL.endPaint();
                    }
                } finally {                      
                    // draw completed, notify main thread
                    synchronized(oDrawWaiter) {
                        // Runs even if paint throws, so the caller waiting in draw is still
                        // released and the next frame can be accepted.
                        canvas = null; // release canvas object
                        bDraw = false;
                        bMainThreadContinue = true;
                        oDrawWaiter.notify();
                    }
                }                    
            }
            // destroy OpenGL context
            GraphicsOGL.destroy();
        }
    };
    
    @Override
    public void destroy() {
    	super.destroy();
        if (drawThreadRunnable != null) {
            synchronized(drawThreadRunnable) {
            	drawThreadRunnable.bDraw = false;
            	drawThreadRunnable.bRun = false;
                drawThreadRunnable.notify();
            }
            // Joining waits until the thread has left its loop and destroyed the GL context.
            try { drawThread.join(); } catch (Exception e) { }
            drawThread = null;
            drawThreadRunnable = null;
        }
    }
}
