/*
 * Plays the app's sounds through a single MediaPlayer for clients bound via LocalBinder, which
 * hands back this instance for direct calls. Each playCommand resolves a string array and a raw
 * resource by name, clamps an out-of-range position to 0, replaces any previous player and starts
 * the new one. When a sound finishes, the service sends an ordered broadcast carrying the next
 * position, wrapped to 0 past the end of the array. soundsArrayId is written by playCommand and
 * read by that completion broadcast, so the broadcast uses the array of the most recent play.
 */
package com.renvovo.main;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.renvovo.sounds.core.StringUtils;

public class SoundPlayerService extends Service {

	public static final String WALLPAPER_UPDATE_EVENT = "com.quanevex.office.workout.exercises.WALLPAPER_UPDATE_EVENT";
	/**
	 * Returned from onBind to every client; getService exposes this service for in-process calls.
	 */
	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mMediaPlayer;
    static final int NOTIFICATION_ID = 1955;
    /**
     * Holds 0 until the first playCommand resolves an array; sendPositionUpdate relies on it being
     * set by then.
     */
    private int soundsArrayId = 0;
    
	public class LocalBinder extends Binder {
		public SoundPlayerService getService() {
	        return SoundPlayerService.this;
	    }
	}
	
	private void sendPositionUpdate(int position) {
		int i = position;
		// Wraps past the end: with 10 sounds, finishing index 9 yields 10, which is sent as 0.
		if(i >= getResources().getStringArray(soundsArrayId).length)
			i = 0;
		Intent mIntent = new Intent(WALLPAPER_UPDATE_EVENT);
	    mIntent.putExtra(StringUtils.WALLPAPER_POSITION, i);
	    sendOrderedBroadcast(mIntent, null);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		return START_STICKY;
	}
	
	/**
	 * soundPackNumber 0 selects array "sounds_array1" and, for position 2, raw resource "pack1s3";
	 * a position at or past the array length plays index 0.
	 */
	public void playCommand(int position, int soundPackNumber, boolean isRepeat) {
		soundsArrayId = getResources().getIdentifier("sounds_array" + (soundPackNumber+1), "array", getPackageName());
		initMediaPlayer((position>=getResources().getStringArray(soundsArrayId).length)?0:position, soundPackNumber, isRepeat);
		// MediaPlayer.create returns null when the resource cannot be played, leaving no player to
		// start.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
	
	/**
	 * Uses the single "sounds_array" array and raw resources named "s1", "s2", and so on; with 10
	 * entries, position 10 plays index 0.
	 */
	public void playCommand(int position, boolean isRepeat) {
		soundsArrayId = getResources().getIdentifier("sounds_array", "array", getPackageName());
		initMediaPlayer((position>=getResources().getStringArray(soundsArrayId).length)?0:position, isRepeat);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
	
	/**
	 * Releasing and nulling the player makes isMediaPlayerPlaying return false and lets the next
	 * playCommand build a fresh one.
	 */
	public void stopCommand() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void initMediaPlayer(final int pos, int packNumber, boolean isRepeat) {
		int resourceId = getResources().getIdentifier("pack" + (packNumber+1) + "s" + (pos+1), "raw", getPackageName()); 
		// Any earlier player is released before a new one is created, so at most one sound plays
		// at a time.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);

		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(false);
			// A partial wake lock keeps the CPU running while the sound plays.
			mMediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reports the following position when this sound ends; sendPositionUpdate
					// wraps it to 0 past the end.
					sendPositionUpdate(pos +1);
				}
			});
		}
	}
	
	private void initMediaPlayer(final int pos, boolean isRepeat) {
		int resourceId = getResources().getIdentifier("s" + (pos+1), "raw", getPackageName()); 
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);

		if (mMediaPlayer != null) {
			// Unlike the pack variant, this player also sets full volume on both channels.
			mMediaPlayer.setVolume(1.0f, 1.0f);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					sendPositionUpdate(pos +1);
				}
			});
		}
	}
	
	/**
	 * Returns false when no player exists, such as before the first play or after stopCommand.
	 */
	public boolean isMediaPlayerPlaying() {
		if(mMediaPlayer == null)
			return false;
		else
			return mMediaPlayer.isPlaying();
	}
 
}
