/*
 * Base surface view that turns Android key and touch input into calls on the current game canvas
 * from AppCtrl, and keeps the drawable size and offsets that subclasses use when painting. Surface
 * callbacks rebuild four static prompt hit rectangles from the view size and run init() with
 * bStateReady cleared, so draw implementations skip frames until setup ends. Touches go first to
 * the sound prompt, then to the exit prompt, of the s1 or s2 GreatCanvas picked by AppCtrl.index,
 * and only otherwise to the canvas pointer methods. Keys pass through a fixed table and then the
 * optional runtime keyRemap before reaching keyPressed or keyReleased.
 */
package com.jalrorel.game.artofwar2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback { 
    
	private static final String DEBUG_TAG = "ROOT_MIDLVW"; 
    
    public int iWidth = 0, iHeight = 0;
    
    protected Paint paint = new Paint();
    
    /**
     * Offset of the game area inside the view: subtracted from touch coordinates before they reach
     * the canvas, and added by subclasses when clipping and translating their drawing.
     */
    public int iGlobalCanvasDX = 0;
    public int iGlobalCanvasDY = 0; 
    /**
     * Added to the view width and height in setCanvasSize; with iGlobalCanvasDW = -20, a
     * 480-pixel-wide view gives iWidth 460.
     */
    public int iGlobalCanvasDW = 0; 
    public int iGlobalCanvasDH = 0;
    /**
     * Zero marks a key with no canvas code; dispatchKeyEvent hands such keys to the framework
     * instead of the canvas.
     */
    private final int CANVAS_KEY_UNDEF = 0;
    
    /**
     * Pairs of Android key code and canvas key code, scanned in order by getCanvasKey; the first
     * matching row wins.
     */
    private final int[][] CANVAS_KEY_MAP = 
    { 
        // Android KeyEvent.KEYCODE_, canvas key code
        { KeyEvent.KEYCODE_0, 48 },
        { KeyEvent.KEYCODE_1, 49 },
        { KeyEvent.KEYCODE_2, 50 }, 
        { KeyEvent.KEYCODE_3, 51 },
        { KeyEvent.KEYCODE_4, 52 },
        { KeyEvent.KEYCODE_5, 53 },
        { KeyEvent.KEYCODE_6, 54 },
        { KeyEvent.KEYCODE_7, 55 },
        { KeyEvent.KEYCODE_8, 56 },
        { KeyEvent.KEYCODE_9, 57 },
        { KeyEvent.KEYCODE_STAR, 42 },
        { KeyEvent.KEYCODE_POUND, 35 },
        { KeyEvent.KEYCODE_DPAD_UP, 19 },
        { KeyEvent.KEYCODE_DPAD_DOWN, 20 },
        { KeyEvent.KEYCODE_DPAD_LEFT, 21 },
        { KeyEvent.KEYCODE_DPAD_RIGHT, 22 },
        { KeyEvent.KEYCODE_DPAD_CENTER, 23 },
        { KeyEvent.KEYCODE_BACK, 1048560 },
        { KeyEvent.KEYCODE_MENU, 1048561 },
        { KeyEvent.KEYCODE_A, 1048562 },
        { KeyEvent.KEYCODE_B, 1048563 },
        { KeyEvent.KEYCODE_X, 1048564 },
        { KeyEvent.KEYCODE_Y, 1048565 }
    };
    
    /**
     * Equalization table map. Cached external remapper table, that can be set at runtime.
     * Used to convert device key codes to MIDP key codes.
     */
    protected volatile static int[][] keyRemap = null;
    
    /**
     * True only from the end of surfaceCreated until the next surfaceDestroyed or destroy call;
     * draw implementations return early while it is false.
     */
    public boolean bStateReady = false;   
    boolean isbool;
    
    boolean isexitbool;
    
    /**
     * default constructor
     * @param context
     */
    public MidletView(Context context) { 
        super(context);              
        setFocusable(true);
        setFocusableInTouchMode(true);       
        // register our interest in hearing about changes to our surface    
        surfHolder = getHolder();     
        surfHolder.addCallback(this);        
    }
    
    public SurfaceHolder surfHolder;
    
    // Called once the holder is ready    
    public void surfaceCreated(SurfaceHolder holder) {    
    	
    	// The prompt rectangles are rebuilt from the view size each time the surface is created.
    	// For a 480x800 view: sound yes (0,750)-(50,800), sound no (430,750)-(480,800), exit no
    	// (400,720)-(480,800), exit yes (0,720)-(480,800), which also covers the whole exit-no
    	// area.
    	int w = this.getWidth();
    	int h = this.getHeight();
    	MidletView.Sound_yes_g10086 = new Rect(0, h-50,50,h);
    	MidletView.Sound_no_g10086 = new Rect(w-50, h-50,w,h);
    	MidletView.Exit_no_g10086 = new Rect(w-80, h-80,w,h);
    	MidletView.Exit_yes_g10086 = new Rect(0, h-80,w,h);
    	
        // The flag stays false while init() runs, so draw does nothing until setup has finished.
        bStateReady = false;
        init();         
        bStateReady = true;
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) { 
        bStateReady = false;
    }     
    
    // Called if the canvas changes (unused)
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {  
    	
    	
    }  
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {       
            super.onSizeChanged(w, h, oldw, oldh);
            // Feeds the new size into setCanvasSize, which also runs init() and repaints.
            setCanvasSize(w, h); 
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);           
            // Tells the current canvas whether the window has focus, then asks it to repaint.
            Canvas canv = AppCtrl.getCurrentCanvas();
            if (canv != null) canv.setStateCurrent(hasWindowFocus); 
            repaintCurrent();
    }
    
    protected void repaintCurrent() {
            // Exceptions from the canvas repaint are discarded, so they never propagate into the
            // focus and size callbacks that call this.
            try { 
                    Canvas amc = AppCtrl.getCurrentCanvas();
                    if (amc != null) amc.repaint(); 
            } catch (Exception e) { }
    }

    public abstract void draw(Canvas amc);
    
    protected abstract void init();
    
    public void destroy() {
        bStateReady = false;
    }
    
    /**
     * A width or height of -1 or lower means keep the view's current measure. The result, plus the
     * DW/DH adjustments, is written into the current canvas fields and passed to its sizeChanged
     * callback before init() and a repaint.
     */
    public void setCanvasSize(int width, int height) {         
        if (width<=-1) width = getWidth();
        iWidth = iGlobalCanvasDW+width;
        if (height<=-1) height = getHeight();  
        iHeight = iGlobalCanvasDH+height;
        Canvas canv = AppCtrl.getCurrentCanvas();
        if (canv != null) {
            canv.iWidth = iWidth;
            canv.iHeight = iHeight;
            canv.sizeChanged(iWidth, iHeight);
        }
        init();
        repaintCurrent();
    } 
    
    /**
     * Scratch fields reused by every getCanvasKey call instead of locals.
     */
    private int keyRet = 0, keyCond = 0;
    /**
     * Two-stage lookup: the fixed table first, then keyRemap, matched against the table result or,
     * when the key is not in the table, against the raw Android code. Example: KEYCODE_5 gives 53,
     * and a keyRemap row {53, 99} turns that into 99. An unmapped key with no matching remap row
     * returns 0.
     */
    private final int getCanvasKey(int keyCode) {         
        keyRet = CANVAS_KEY_UNDEF;
        int loop; 
        for(loop=0; loop < CANVAS_KEY_MAP.length; loop++) {
            if (CANVAS_KEY_MAP[loop][0] == keyCode) { keyRet = CANVAS_KEY_MAP[loop][1]; break; }
        }
        
        if (keyRemap != null) { 
            keyCond = keyRet != CANVAS_KEY_UNDEF ? keyRet: keyCode; 
            for (loop=0; loop < keyRemap.length; loop++) {
                if (keyRemap[loop][0] == keyCond) { 
                	keyRet = keyRemap[loop][1]; 
                	break; 
                }
            } 
        }
        
        return keyRet; 
    }
    
    private int dke_keyCodeKeyEvent = 0, dke_actionKeyEvent = KeyEvent.ACTION_DOWN,
                dke_keyCodeCanvas = 0;
    private Canvas dke_amc = null;        
    
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Auto-repeat events are consumed without reaching the canvas or the framework, so holding
        // a key gives one press and one release.
        if (event.getRepeatCount()>0) return true; 
    	dke_keyCodeKeyEvent = event.getKeyCode();
        dke_actionKeyEvent = event.getAction();
        // The assignments inside the condition run left to right and stop early: the key is looked
        // up only when the action is down or up and a current canvas exists.
        if ((dke_actionKeyEvent == KeyEvent.ACTION_DOWN || dke_actionKeyEvent == KeyEvent.ACTION_UP) &&
                (dke_amc = AppCtrl.getCurrentCanvas()) != null && 
                (dke_keyCodeCanvas = getCanvasKey(dke_keyCodeKeyEvent)) != CANVAS_KEY_UNDEF) {             
            if (dke_actionKeyEvent == KeyEvent.ACTION_DOWN) dke_amc.keyPressed(dke_keyCodeCanvas);
            else dke_amc.keyReleased(dke_keyCodeCanvas);           
            // Handled keys pause the input thread 10 ms; keys passed on to the framework pause it
            // 20 ms.
            SystemClock.sleep(10);
            return true;
        } else {
            SystemClock.sleep(20);
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * Reads the sound-prompt flag of the GreatCanvas chosen by the index, 1 or 2; any other index
     * returns the value stored by the previous call.
     */
    boolean getLister_State(int i)
    {
    	if(i == 2)
    	{
    		isbool = com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_Lister;
    	}else if(i == 1)
    	{
    		isbool = com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_Lister;
    	}
		return isbool;
    }
    
    /**
     * Same pattern as getLister_State, applied to the exit-prompt flag.
     */
    boolean getExit_state(int i)
    {
    	if(i == 2)
    	{
    		isexitbool = com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_exitstate;
    	}else if(i == 1)
    	{
    		isexitbool = com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_exitstate;
    	}
		return isexitbool;
    }
    /**
     * Both branches close the exit prompt of the chosen GreatCanvas; a yes answer also sets its
     * gotowebView flag.
     */
    void setExit_g10086_state(int i,boolean isGoingToWeb)
    {
    	if(isGoingToWeb)
    	{
    		if(i == 2)
    		{
    			com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_exitstate = false;
    			com.jalrorel.game.artofwar2.s2.GreatCanvas.gotowebView = true;
    		}
    		else if(i==1)
    		{
    			com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_exitstate = false;
    			com.jalrorel.game.artofwar2.s1.GreatCanvas.gotowebView = true;
    		}
    		
    	}else {
    		if(i == 2)
    		{
    			com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_exitstate = false;
    		}
    		else if(i==1)
    		{
    			com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_exitstate = false;
    		}
    	}
    }
    /**
     * Hit areas for the sound and exit prompts. They are static, so every view shares them, and
     * they stay null until surfaceCreated fills them.
     */
    public static Rect Sound_yes_g10086;
    public static Rect Sound_no_g10086;
    public static Rect Exit_no_g10086;
    public static Rect Exit_yes_g10086;
    // -111: asking whether to play music, -112: answer given
    void setLogo_state(int i,MotionEvent event)
    {
    	if(i == 2)
    	{
    		// Taps are checked only while the state is -111. A tap on either rectangle stores the
    		// music choice and moves the state to -112; a tap anywhere else changes nothing.
    		if(com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_state == -111)
        	{
        		 int x = (int)event.getX();
                 int y = (int)event.getY();
                 if(MidletView.Sound_no_g10086.contains(x, y))
                 {
                	 Log.d("Tag","点击了否");
                	 com.jalrorel.game.artofwar2.s2.GreatCanvas.logo_sound_play = false;
                	 com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_state = -112;
                 }else if(MidletView.Sound_yes_g10086.contains(x, y))
                 {
                	 Log.d("Tag", "点击了是");
                	 com.jalrorel.game.artofwar2.s2.GreatCanvas.logo_sound_play = true;
                	 com.jalrorel.game.artofwar2.s2.GreatCanvas.g10086_state = -112;
                 }
             }
    		
    	}else if(i == 1)
    	{
			// Same handling, applied to the s1 GreatCanvas.
			if (com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_state == -111) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (MidletView.Sound_no_g10086.contains(x, y)) {
					Log.d("Tag", "点击了否");
					com.jalrorel.game.artofwar2.s1.GreatCanvas.logo_sound_play = false;
					com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_state = -112;
				} else if (MidletView.Sound_yes_g10086.contains(x, y)) {
					Log.d("Tag", "点击了是");
					com.jalrorel.game.artofwar2.s1.GreatCanvas.logo_sound_play = true;
					com.jalrorel.game.artofwar2.s1.GreatCanvas.g10086_state = -112;
				}
		}
    		
    	}
    	
    }
    
    /**
     * Last reported pointer position in game coordinates; drag filtering compares new positions
     * against it.
     */
    private int iPointerX, iPointerY;
    private int action = 0;
    private boolean handleSurface  = false;
    private Canvas  amc = null;  
    private int moveX = 0, moveY = 0;    
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        action = event.getAction(); 
        // Prompts take priority over the game: while a prompt flag is set, the touch goes only to
        // the prompt logic and then to the framework, never to the canvas.
        if(getLister_State(AppCtrl.index))
        {
        	setLogo_state(AppCtrl.index,event);
        }else if(getExit_state(AppCtrl.index))
        {
        	int x = (int)event.getX();
        	int y = (int)event.getY();
        	// Exit no is tested first because exit yes spans the full bottom strip and also
        	// contains it.
        	if(Exit_no_g10086.contains(x, y))
        	{
        		setExit_g10086_state(AppCtrl.index,false);
        	}else if(Exit_yes_g10086.contains(x, y))
        	{
        		setExit_g10086_state(AppCtrl.index,true);
        	}
        	
        }else if ((amc = AppCtrl.getCurrentCanvas()) != null) {
            handleSurface = false;
            switch(action) { 
                    case MotionEvent.ACTION_DOWN:
                            // View coordinates minus the game-area offset: with iGlobalCanvasDX =
                            // 10, a touch at x = 110 reaches the canvas as x = 100.
                            iPointerX = (int)event.getX()-iGlobalCanvasDX;
                            iPointerY = (int)event.getY()-iGlobalCanvasDY;
                            amc.pointerPressed(iPointerX, iPointerY);
                            handleSurface = true;
                            break;
                    case MotionEvent.ACTION_UP:
                            // The stored position resets to 0,0 on release; the release
                            // coordinates are taken fresh from the event.
                            iPointerX = 0; iPointerY = 0;
                            amc.pointerReleased((int)event.getX()-iGlobalCanvasDX, 
                                            (int)event.getY()-iGlobalCanvasDY);
                            handleSurface = true;
                            break;
                    case MotionEvent.ACTION_MOVE:                                   
                            moveX = (int)event.getX()-iGlobalCanvasDX;
                            moveY = (int)event.getY()-iGlobalCanvasDY;
                            // Drags are reported only after the pointer moves more than 5 pixels
                            // on either axis from the last reported point. From (100,100), a move
                            // to (104,103) is dropped; a move to (106,100) is reported and becomes
                            // the new reference.
                            if (Math.abs(moveX-iPointerX)>5 || Math.abs(moveY-iPointerY)>5) {
                                    iPointerX = moveX;
                                    iPointerY = moveY;
                                    amc.pointerDragged(iPointerX, iPointerY);
                            }
                            handleSurface = true;
                            // Move events sleep here and again after the switch, 20 ms in total.
                            SystemClock.sleep(10);
                            break;
            }
            SystemClock.sleep(10);
            // Actions other than down, up and move leave handleSurface false, so the event is
            // reported as unhandled.
            return handleSurface;
        }else
        {
        	SystemClock.sleep(10);
        }

        return super.dispatchTouchEvent(event);                
    }
}
