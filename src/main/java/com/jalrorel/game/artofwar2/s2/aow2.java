/*
 * Acts as the application entry point, as an aow2 MIDlet. The first startApp initialises Porting
 * and GetResource and creates, shows and starts the GreatCanvas. Later calls only reshow it, and
 * pauseApp hides it.
 */
package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;

public class aow2 extends MIDlet {
	
	boolean enable_sound = false;
	private boolean bDestroyApp = false;
	
	GreatCanvas canv = null;
	Display display = null;

	public void startApp() {			    
		if( canv != null )	canv.show();
		else {
			Porting.init(this);
			GetResource.androidDefence();
			try {
				display = Display.getDisplay(this); 
			    canv = new GreatCanvas(this);
			    display.setCurrent(canv);
		        canv.start();
			} catch(Exception e){ }
		}
	}
	public void pauseApp() {
	if( canv != null )canv.hide();
	}
	public void destroyApp(boolean unconditional) {
    	// The flag makes the shutdown run only once, even if destroyApp is called repeatedly.
    	if(bDestroyApp == false ) {
    		bDestroyApp = true;
    		if(canv != null) {
    			canv.stop(null);
    			Porting.pause(unconditional?5:10);
    		}
    		
    	}
	}    
	
	@Override
    public boolean equals(Object obj)
    {
        boolean res;
        try {
            if(obj == null)
            {
                res = false;
            } else
            {
                // Equality is decided by GreatCanvas.getTrialLogicResult. If that throws, the
                // default identity check is used instead.
                res = GreatCanvas.getTrialLogicResult(obj);
            }
        }
        catch(Exception e1) {
            res = super.equals(obj);
        }
        return res;
    }  
}
