/*
 * Keeps one MediaPlayer per sound slot, starts and pauses them by index, and follows the
 * application's start and stop events. The constructor registers the instance as a status
 * listener, and destroy unregisters it and releases every player. onStop sets the static pause
 * flag and pauses all playing slots. onStart clears the flag and replays the slot last passed to
 * play, unless stop cleared it. createPlayer builds a self-looping player from an asset file,
 * looping by seeking back to zero on completion.
 */
package com.jalrorel.game.artofwar2.s2;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.Canvas;
import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.MIDlet;
import com.jalrorel.game.artofwar2.R;

import java.io.IOException;

public final  class SoundManager implements AppCtrl.ApplicationStatusListener {
	private static final String DEBUG_TAG = "SOUND_MANAGER";
	private static final boolean STOP_STARTED = false;
	/**
	 * Suffixes that createPlayer appends to a resource name, tried in this order.
	 */
	private static String[] FILE_EXTENSIONS = new String[] { "o", "3", "m" };
	public static boolean SoundIsOn = false;
	private static MIDlet midlet = null;
	/**
	 * These fields are static, so the pause flag and the last requested slot and count are shared
	 * by all instances.
	 */
	private static boolean bPause = false;
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount = -1;
	public static boolean VibraIsOn = false;
	public MediaPlayer players[];
	
	public SoundManager(String[] res, int w_h) {
		this(null, null, res, w_h, STOP_STARTED );
	}
	
	public SoundManager(MIDlet m, Canvas c, String[] res, int w_h,
			boolean stopStarted) {
		AppCtrl.addApplicationStatusListener(this);
		midlet = m;

		players = new MediaPlayer[res.length];
		for (int i = 0; i < res.length; i++) {				
			// every slot plays the same raw resource
			// MediaPlayer.create returns an already prepared player
			players[i] = MediaPlayer.create(Application.app, R.raw.s0m);
		}
	}

	public void setPriority(String priority) {
	}

	public void destroy() {
		AppCtrl.removeApplicationStatusListener(this);
		if(players != null) {
			for(int i = 0; i < players.length; i++ )
				if(players[i] != null) {								
					players[i].release();
					players[i] = null;
				}
			players = null;
		}
	}

	/**
	 * Returns a player for the first suffix whose descriptor opens and whose player constructs, or
	 * null if none do. An exception for one suffix is printed and the next suffix is tried.
	 */
	public MediaPlayerAdequate createPlayer(String res) {
		for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
			try {
				AssetFileDescriptor afd = AppCtrl.
						getResourceAsAssetFileDescriptor(res + FILE_EXTENSIONS[i]);		
				Log.i("name + FILE_EXTENSIONS[i] = ",res + FILE_EXTENSIONS[i]);
				Log.i("afd == null", String.valueOf(afd == null));
				if (afd != null) {
					try {
						return new MediaPlayerAdequate(afd);
					} finally {
						try {
							// Runs whether the constructor returned or threw, so the descriptor is
							// closed either way.
							afd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
			}
		}
		return null;
	}

	public boolean isPlayed(int index) {
		return players[index].isPlaying();
	}

	public boolean isPlayed() {
		return false;
	}

	/**
	 * The index and count are recorded before the checks, so a request made while paused or muted
	 * is still replayed by onStart. Returns the index when the slot exists and play is allowed,
	 * otherwise -1. A slot that is already playing is left as it is.
	 */
	public int play(int index, int loopCount) {
		int r_val = -1;
		iLastSoundIndex = index;
		iLastLoopCount = loopCount;		
		if ( (bPause == false) && (SoundIsOn) && (players[index] != null) ) {
			r_val = index;
			if (players[index].isPlaying() == false) {
				try {
					players[index].setLooping(true);
					players[index].start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return r_val;
	}

	/**
	 * Clears the last request so onStart will not restart it. It pauses rather than stops, so a
	 * later start can reuse the prepared player.
	 */
	public void stop(int index) {
		iLastSoundIndex = -1;
		iLastLoopCount = -1;
		if (players[index] != null)
			if (players[index].isPlaying())
				players[index].pause();
	}
	
	public void stop() {
		stopAll();
	}
	
	
	private void stopAll() {	
		for(int i = 0; i < players.length; i++ ) 
			stop(i);	
	}
	
	
	
	public void setVolume(int vol) {
	}

	/**
	 * Does nothing while VibraIsOn is false or the static midlet is null, as the short constructor
	 * leaves it. Exceptions are swallowed.
	 */
	public static void vibrate(int duration_in_ms) {
		if( VibraIsOn && midlet != null ) {
			try {
				Display.getDisplay(midlet).vibrate(duration_in_ms);
			} catch(Exception e) {
			}
		}
	}

	private class MediaPlayerAdequate extends MediaPlayer implements
			MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener {
		private static final String DEBUG_TAG = "M_P_A";
		public int loops = 1;
		public boolean stateReady = false;
		public boolean stateStoped = false;
		
		public MediaPlayerAdequate(AssetFileDescriptor afd) throws IOException {
			super();
					
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);	
				
			prepare();			
		}

		/**
		 * Only seeks here. Playback starts in onSeekComplete, and only if stop has not been
		 * flagged since.
		 */
		public void play(int loops_num) {
			if (stateReady && (bPause == false)) {
					loops = loops_num;
					stateStoped = false;
					this.seekTo(0);
			}
		}
		
		public void onSeekComplete(MediaPlayer mp) {
			if (!stateStoped){
				try {
					Thread.sleep(10);
				} catch (Exception e) {				
				}
				mp.start();
			}
		}

		// restarts playback while loops remain; -1 loops forever
		public void onCompletion(MediaPlayer py) {
			// With loops = 3, the first completion makes it 2 and seeks, the second makes it 1 and
			// seeks, and the third ends playback, so the sound plays three times.
			if (((loops > 1) || (loops == -1))&&(!stateStoped)) {
				if (loops > 1)
					loops--;
				py.seekTo(0);
			}
		}

		public void onPrepared(MediaPlayer arg0) {
			stateReady = true;
		}

		@Override
		public void release(){
			stateReady = false;
			super.release();
		}
	}

	/**
	 * Slots paused by onStop come back only through this replay of the last requested index.
	 */
	public void onStart() {
		bPause = false;
		if (iLastSoundIndex > -1) {
			play(iLastSoundIndex, iLastLoopCount);
		}
	}

	public void onStop() {
		bPause = true;
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					if (players[i].isPlaying()) {
						players[i].pause();
					}
				}
			}
	}
}
