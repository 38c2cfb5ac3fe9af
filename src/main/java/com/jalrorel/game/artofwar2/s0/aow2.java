/*
 * Application entry that builds a GreatCanvas on first start and shows it through Display, after
 * running Porting.init and GetResource.androidDefence. Later starts reshow the canvas, pause hides
 * it, and destroy stops it once and calls Porting.pause.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;

public class aow2 extends MIDlet {
	boolean enable_sound = false;
	
	/**
	 * Guards destroyApp so its body runs only on the first call.
	 */
	private boolean bDestroyApp = false;
	GreatCanvas canv = null;                        // Canvas Class which here runs like a Midlet Class
	Display display = null;
	
	@Override
	public void startApp() {
		if (canv != null) canv.show ();
		else {
			Porting.init (this);
			
			GetResource.androidDefence ();

    		try {
    			display = Display.getDisplay (this);
    			canv = new GreatCanvas (this);
    			display.setCurrent (canv);
				canv.start ();
    		} catch (Exception e) {}
		}
	}
	
	@Override
	public void pauseApp() {
	    if (canv != null) canv.hide ();
	}
	
	@Override
	public void destroyApp(boolean bNoSession) {
		if (!bDestroyApp) {
			bDestroyApp = true;
		    if (canv  != null) {
		    	canv.stop(null);
			    	// Passes 5 when bNoSession is true and 10 otherwise.
			    	Porting.pause (bNoSession ?  5 : 10);
		    } 
		}
	}
	
	@Override
	public boolean equals (final Object obj) {
		boolean rc = false;
		
		try {
			// A null argument gives false; if GreatCanvas.getTrialLogicResult throws, the result
			// falls back to Object identity equality.
			rc = (obj != null)  ?  GreatCanvas.getTrialLogicResult(obj)  :  false;
		} catch (Exception e) {
			rc = super.equals (obj);
		}		
		return rc;
	}	
}
