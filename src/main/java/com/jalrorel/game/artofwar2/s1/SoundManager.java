/*
 * Plays background sounds through Android MediaPlayers, one slot per constructor entry, and
 * follows the application lifecycle. play records the requested slot in static fields before
 * starting it, and stop clears that record. onStop sets the shared pause flag and pauses every
 * playing slot; onStart clears the flag and replays the recorded slot. Starting a slot also needs
 * SoundIsOn to be set.
 */
package com.jalrorel.game.artofwar2.s1;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.Canvas;
import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;
import com.jalrorel.game.artofwar2.R;

import java.io.IOException;

public final class  SoundManager implements AppCtrl.ApplicationStatusListener
{
	private static final String DEBUG_TAG = "SOUND_MANAGER";
    private static final boolean STOP_STARTED = false;	
	private static String [] FILE_EXTENSIONS = new String [] { "o", "3", "m"}; // ogg, mp3, mid
	public static boolean SoundIsOn = false;
	public MediaPlayer[] players;
	/**
	 * Static, like the pause flag and the last-sound record, so every SoundManager shares them and
	 * each construction overwrites midlet.
	 */
	private static MIDlet midlet = null;

	private static boolean bPause = false; // calls stop or usual pause music
	
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount  = -1;
	
    public static boolean VibraIsOn = false;

  public SoundManager(String[] sounds,  int type) {
		// Passes no MIDlet, which also clears any MIDlet an earlier instance stored, so vibrate
		// returns early afterwards.
		this(null, null, sounds, type, false);
	}

  public SoundManager(MIDlet m, Canvas c, String[] Files, int type, boolean bStopStartedSound) {
		AppCtrl.addApplicationStatusListener(this);
		midlet = m;		
		players = new MediaPlayer[Files.length];
	
		//TODO: Replace Resource for sound
	    int n = 0;
	    for(int i=0; i<Files.length; i++)
	    {
		    
	    	// Every slot is filled from R.raw.s0m; Files only decides how many players are built.
	    	// MediaPlayer.create returns an already prepared player
	    	players[n] = MediaPlayer.create(Application.app, R.raw.s0m);
	    	n++;
	    }
    									
	}


    public void setPriority(String s) {
    }

    public void destroy() {
		AppCtrl.removeApplicationStatusListener(this);
		if (players != null) {
			for (int i=0; i<players.length; i++)
				if (players[i] != null) {
					players[i].release();
					players[i] = null;
				}
			players = null;
		}
    }
        

    public MediaPlayerAdequate createPlayer(String path) {
    	// Tries path with each suffix in turn, e.g. "s0" gives "s0o", "s03", then "s0m". The first
    	// that opens yields a player; an exception is printed and the next suffix is tried, and
    	// null comes back when none works.
    	for (int i=0; i<FILE_EXTENSIONS.length; i++) try {
    		AssetFileDescriptor descriptor = AppCtrl.getResourceAsAssetFileDescriptor(path+FILE_EXTENSIONS[i]);
    		if (descriptor != null) try { return new MediaPlayerAdequate(descriptor); } finally { descriptor.close(); }
    	} catch (Exception e) { e.printStackTrace(); }
    	return null;
	}

	public boolean isPlayed(int num)
	{
		return players[num].isPlaying();
	}
	
	public boolean isPlayed()
	{
		return false;
	}
	
	public int play(int num, int loopCount)
	{ 
        iLastSoundIndex = num;
        iLastLoopCount  = loopCount;
        
		// The slot and loop count are recorded before this check, so a request refused while
		// paused is still replayed by onStart. Looping is turned on whatever loopCount holds, and
		// a slot already playing is left running. The result is num, or -1 when the request was
		// refused.
		if (!bPause && SoundIsOn && players[num] != null) {
		    if (!players[num].isPlaying()){
				try {
					players[num].setLooping(true);
					players[num].start();
				} catch (Exception e) { e.printStackTrace(); }
		    }
		} else
		    num = -1;

        return num;
	}

	public void stop(int num)
	{
        // Stopping any slot forgets the recorded one, so onStart will not restart it; pause rather
        // than stop keeps the position for the next start.
        iLastSoundIndex = -1;
		iLastLoopCount  = -1;
		
		if (players[num] != null && players[num].isPlaying()) {
				players[num].pause();
		}
	}
	
	public void stop()
	{	
		stopAll();	
	}

	private void stopAll()
	{			
		for(int i = 0; i < players.length; i++)
		{
			stop(i);
		}   	    				
	}

    public void setVolume(int val) {}

    public static void vibrate(int len)
    {
        if (!VibraIsOn || midlet == null)
            return;

        try {
            Display.getDisplay(midlet).vibrate(len);
        } catch (Exception e) { }
    }

	@Override
	public void onStart() {
		bPause = false;
        if (iLastSoundIndex > -1)
            play(iLastSoundIndex, iLastLoopCount);
	}

	@Override
	public void onStop() {
		// Set first, so play calls made while stopped return -1; the recorded slot is kept for
		// onStart.
		bPause = true;
		for (MediaPlayer player : players) if (player != null && player.isPlaying()) player.pause();
	}

	/**
	 * Counts loops by hand: play seeks to 0, onSeekComplete starts playback, and onCompletion
	 * seeks back while loops is above 1 or equals -1, which repeats without end. With loops 3,
	 * completions take it to 2 then 1, so the sound plays three times.
	 */
	private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		private static final String DEBUG_TAG = "M_P_A";
		public int loops = 1;
		public boolean stateReady = false;
		public boolean stateStoped = false;
		public MediaPlayerAdequate(AssetFileDescriptor descriptor) throws IOException {
			setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
			prepare();
		}
		public void play(int loops_num) {
			if (stateReady && !bPause) {
				loops = loops_num;
				stateStoped = false;
				seekTo(0);
			}
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (stateStoped) return;
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			mp.start();
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			if ((loops > 1 || loops == -1) && !stateStoped) {
				if (loops > 1) loops--;
				mp.seekTo(0);
			}
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			stateReady = true;
		}
		@Override
		public void release() {
			stateReady = false;
			super.release();
		}
	}	
}
