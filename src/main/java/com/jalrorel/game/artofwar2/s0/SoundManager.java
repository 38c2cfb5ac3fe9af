/*
 * Keeps a bank of MediaPlayer objects indexed by sound number, starts and pauses them on request,
 * and follows application start and stop through a listener registered with AppCtrl. play records
 * the requested index and loop count in static fields, and onStart replays that request after
 * onStop has set the pause flag and paused every playing player. A sound starts only while
 * SoundIsOn is true and no pause is in effect. A nested MediaPlayer subclass repeats a clip by
 * seeking to zero on completion and starting again once each seek completes.
 */
package com.jalrorel.game.artofwar2.s0;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.Canvas;
import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;
import com.jalrorel.game.artofwar2.R;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener {
    private static final String DEBUG_TAG = "SOUND_MANAGER";

    private static final boolean STOP_STARTED = false;
	public MediaPlayer[] players;
    /**
     * Suffixes appended to a resource name by createPlayer, tried in this order; the first that
     * yields a descriptor wins.
     */
    private static String[] FILE_EXTENSIONS = new String[]{"o", "3", "m"};
    public static boolean SoundIsOn = false;
	private static MIDlet midlet = null;
	/**
	 * Set by onStop and cleared by onStart; while true, play returns -1 and
	 * MediaPlayerAdequate.play does nothing.
	 */
	private static boolean bPause = false;
	/**
	 * Together with iLastLoopCount, set by play and reset to -1 by stop(int); onStart replays this
	 * index when it is above -1. Both are static, so every SoundManager instance shares them.
	 */
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount = -1;
	public static boolean VibraIsOn  = false;
	

    /**
     * Passes a null midlet, which overwrites the static midlet, so vibrate does nothing
     * afterwards.
     */
    public SoundManager (final String[] soundsFilenames, final int formatType) {
        this (null, null, soundsFilenames, formatType, false);
    }

    public SoundManager (final MIDlet _midlet, final Canvas canvas,
        final String[] soundsFilenames,
        final int format,
        final boolean STOP_CALLED_AFTER_MIDLET_INITIALIZED) {

		AppCtrl.addApplicationStatusListener(this);
		midlet = _midlet;
		players = new MediaPlayer[soundsFilenames.length];
		for (int i = 0; i  < soundsFilenames.length; i++) {
				// Only the length of soundsFilenames is read here, and every slot gets a player
				// for R.raw.s0m. MediaPlayer.create returns an already prepared player.
				players[i] = MediaPlayer.create(Application.app, R.raw.s0m);
		}
    }

    /**
     * sets priority for the sound (not implemented)
     * @param priority
     */
    public final void setPriority (final String priority) {

    }
    
	/**
	 * Unregisters first so onStart and onStop stop reaching the array; after this players is null,
	 * so the index methods and stop() must not be called again.
	 */
	public void destroy () {
		AppCtrl.removeApplicationStatusListener(this);
		if (players != null) {
			 for (int i = 0; i < players.length; i++) {
				 if (players[i] != null) {
					 players[i].release();
					 players[i] = null;
				 }
			 }
			 players = null;
		}
	}

	/**
	 * For "x" it looks up "xo", "x3", then "xm" and returns the first player built, or null if
	 * none succeed. A failed lookup or construction is printed and the next suffix is tried.
	 */
	public MediaPlayerAdequate createPlayer (String playerResourceName) {
		AssetFileDescriptor afd = null;
		for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
			try {
				afd = AppCtrl.getResourceAsAssetFileDescriptor(playerResourceName + FILE_EXTENSIONS[i]);
				if (afd != null) {
					try {
						return new MediaPlayerAdequate(afd);
					} finally {
						try {
							afd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * used while looping sound in order to stop it exactly
	 * @param SoundIndex
	 * @return true if playing
	 */
	public final boolean isPlayed(int SoundIndex) {
		// Throws if the index is out of range or its slot is null.
		return players[SoundIndex].isPlaying();
	}

	public boolean isPlayed() {
		return false;
	}

    /**
     * start the sound
     * @param SoundIndex int : index of the sound
     * @param loops : -1: backgroud music (looping)
     * @return int: returns the index of the sound in the soundManager, or -1 if it was not started
     */
    public final int play(final int SoundIndex, final int loops) {
    	// Recorded even when the sound does not start, so a request made while paused or muted is
    	// replayed by onStart.
    	iLastSoundIndex = SoundIndex;
    	iLastLoopCount = loops;
    	int playingSound = SoundIndex;
    	if (bPause || !SoundIsOn || players[SoundIndex] == null) {
    		playingSound = -1;
    	} else {
			 // A player already playing is left running, so repeated calls do not restart it.
			 if(!players[SoundIndex].isPlaying()) {
				 try {
					 // The loops argument is not consulted; every sound started here loops until
					 // paused.
					 players[SoundIndex].setLooping(true);
					 players[SoundIndex].start();
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
    	}
        return playingSound;
    }
    

    /**
     * stops the sound defined by provided index
     * @param SoundIndex
     */
    public final void stop (final int SoundIndex) {
    	// Clears the remembered sound even when SoundIndex differs from it, so onStart will not
    	// resume anything.
    	iLastSoundIndex = -1;
    	iLastLoopCount = -1;
		 if (players[SoundIndex] != null && players[SoundIndex].isPlaying()) {
			 // pause keeps the player prepared, so a later start continues from the paused
			 // position.
			 players[SoundIndex].pause();
		 }
    }
    
	/**
	 * stops all previous initialized sounds.
	 */
	public final void stop() {
		stopAll();
    }
    
	private void stopAll () {
		for (int i = 0; i < players.length; i++) {
			 stop(i);
		}
	}

    public final void setVolume(int vol) {
    }
    
	public static void vibrate (int duration_in_ms) {
		// Needs both VibraIsOn and a non-null midlet; any exception from the display is swallowed.
		if (VibraIsOn && midlet != null) {
			try {
				Display display = Display.getDisplay (midlet);
				display.vibrate(duration_in_ms);
			} catch (Exception e) { }
		}
	}
	
	@Override
	public void onStart () { 
    	bPause = false;
		// Resumes the last requested sound; this still returns -1 without starting it if SoundIsOn
		// is false.
		if (iLastSoundIndex > -1) {
			play(iLastSoundIndex, iLastLoopCount);
		}
	}
 
	@Override
	public void onStop () {
		// The remembered index is kept, so the next onStart restarts that sound.
		bPause = true;
    	for (int i = 0; i < players.length; i++) {
   			 if (players[i] != null && players[i].isPlaying()) {
   				 players[i].pause();
   			 }
    	}
	}

	/**
	 * loops counts plays: 1 plays once and -1 repeats forever. With 3, play seeks and starts, the
	 * first completion drops it to 2 and seeks again, the second to 1, and the third returns,
	 * giving three plays.
	 */
	private class MediaPlayerAdequate extends MediaPlayer
		implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		public boolean stateReady = false;
		public boolean stateStoped = false;
		private static final String DEBUG_TAG = "M_P_A";
		public int loops = 1;
		
		public MediaPlayerAdequate (AssetFileDescriptor fd) throws IOException {
			super();
			setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
			prepare();
		}
		
		public void play (int loops_num) {
			// Ignored until onPrepared has set stateReady, and while the application is paused.
			if (!stateReady || bPause) return;
			
			loops = loops_num;
			stateStoped = false;
			// Playback does not begin here; onSeekComplete calls start once the seek finishes.
			seekTo(0);
		}

		@Override
		public void onSeekComplete (MediaPlayer mp) {
			if (!stateStoped) {
				try { Thread.sleep(10); } 
				catch (Exception e) {}
				mp.start();
			}
		}

		@Override
		public void onCompletion (MediaPlayer mp) {
			// Returns for loops of 1, 0 or below -1, and after stateStoped is set.
			if (!(loops  > 1 || loops == -1) || stateStoped) return;
			if(loops > 1) loops--;
			mp.seekTo(0);
		}

		@Override
		public void onPrepared (MediaPlayer mp) {
			stateReady = true;
		}
		
	    @Override
	    public void release () {
			// Cleared before release so a later play call returns instead of seeking a released
			// player.
			stateReady = false;
	    	super.release ();
	    }
	}
}
