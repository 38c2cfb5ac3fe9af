/*
 * Acts as the MIDlet entry point. The first startApp initialises Porting, runs
 * GetResource.androidDefence, then creates a GreatCanvas, makes it current and starts it. Later
 * startApp calls only show that canvas, and pauseApp hides it. destroyApp acts once, guarded by
 * bDestroyApp: it stops the canvas and calls Porting.pause with 5 when unconditional, else 10.
 */
package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;

public class aow2 extends MIDlet
{
	boolean enable_sound=false;

	private boolean bDestroyApp = false;
	
    GreatCanvas canv = null;
    Display display = null;
    
    public aow2() {
    }
    
    public void startApp() 
    {
        if (canv != null) {
            canv.show();
        } else {
            Porting.init(this);   
            GetResource.androidDefence();
            try {
                display = Display.getDisplay(this);
                canv = new GreatCanvas(this);
                display.setCurrent(canv);
                canv.start();
            } catch (Exception ex) {
            }        
        }
    }
    
    public void pauseApp() 
    {
        if (canv != null) canv.hide();
    }
    
    public void destroyApp(boolean unconditional) 
    {
        if(!bDestroyApp)
        {
                bDestroyApp = true;
                if(canv != null)
                {
                        canv.stop(null);
                        Porting.pause(unconditional ? 5 :10);
                }
        }
    }
    
    public boolean equals(Object obj) {
        try {
            // Null compares unequal, any other object is judged by
            // GreatCanvas.getTrialLogicResult, and if that throws the superclass equals decides.
            return (obj == null ? false : GreatCanvas.getTrialLogicResult(obj));
        } catch (Exception e) {
            return super.equals(obj);
        }
    }
    
}
