/*
 * A bound service that plays one raw sound at a time through a single MediaPlayer and keeps itself
 * in the foreground while a sound plays. Clients bind, get the instance through LocalBinder, and
 * call its public methods directly. playCommand wraps the index and calls initMediaPlayer, which
 * replaces any existing player. It then starts playback and posts an ongoing notification. When a
 * non-looping sound ends, the completion listener broadcasts the next index and plays it, so
 * playback steps through sounds_array and wraps to the first. stopCommand and onDestroy release
 * the player and null it, and the other methods check for that null.
 */
package com.renvovo.sounds.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class SoundPlayerService extends Service {
    
    private final IBinder mBinder = new LocalBinder();
    /**
     * Null whenever no sound is loaded; every method checks before use.
     */
    private MediaPlayer mMediaPlayer;
    
    //Notification related
    static final int NOTIFICATION_ID = 1955;
    
    public class LocalBinder extends Binder {//Binder, to get service instance
        public SoundPlayerService getService() {//Return this instance of SoundPlayerService to clients
            return SoundPlayerService.this;
        }
    }
    
    @Override //run every time the service is started
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, but the player
        // is not restored.
        return Service.START_STICKY;
    }

    @Override //this is always run once when binding
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override //this is run when the service is stopped
    public void onDestroy() {
        if (mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    /**
     * Wraps an index at or past the end of sounds_array to 0, so with 3 sounds pos 3 is sent as 0;
     * the broadcast is ordered and needs no permission.
     */
    private void sendPositionUpdate(int pos) {
        int number_of_sounds = getResources().getStringArray(R.array.sounds_array).length;
        if (pos >= number_of_sounds){
            pos = 0;
        }
        Intent mIntent = new Intent(WALLPAPER_UPDATE_EVENT);
        mIntent.putExtra(StringUtils.WALLPAPER_POSITION, pos);
        sendOrderedBroadcast(mIntent, null);
    }

    public static final String WALLPAPER_UPDATE_EVENT = "com.quanevex.office.workout.exercises.WALLPAPER_UPDATE_EVENT";

    /**
     * Play audiofile at a given position
     * 
     * @param pos
     * @param isRepeat
     * @param volume
     */
    public void playCommand(final int pos, final boolean isRepeat, final float volume) {
        
        // Only the upper end wraps: with 10 sounds, pos 10 plays index 0 while pos 9 plays the
        // last.
        int number_of_sounds = getResources().getStringArray(R.array.sounds_array).length;
        int new_pos = pos;
        if (new_pos >= number_of_sounds){
            new_pos = 0;
        }
        
        // The sound's entry in sounds_array becomes the notification text.
        String text = getResources().getStringArray(R.array.sounds_array)[new_pos];
        
        initMediaPlayer(new_pos, isRepeat, volume);
        // If MediaPlayer.create failed, nothing starts and no foreground notification is posted.
        if (mMediaPlayer != null){
            mMediaPlayer.start();
            
            // The PendingIntent to launch our activity if the user selects
            // this notification
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Set the icon, scrolling text and timestamp
            Notification notification = new Notification();
            notification.tickerText = getResources().getString(R.string.app_name);
            notification.icon = R.drawable.stat_sample;
            // The ongoing flag keeps the user from clearing the notification while the sound
            // plays.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name),
                    text, contentIntent);
            
            startForeground(NOTIFICATION_ID, notification);
        }
        
    }
    
    /**
     * With no player, it loads the sound without starting it, so the volume is set on a prepared
     * player; otherwise it changes the live player's volume.
     */
    public void changeVolume(final int pos, final boolean isRepeat, final float volume) {
        if (mMediaPlayer == null){
            // Past the end it wraps to 0, as playCommand does.
            initMediaPlayer(pos >= getResources().getStringArray(R.array.sounds_array).length ? 0 : pos, isRepeat, volume);
        }
        if (mMediaPlayer != null){
            mMediaPlayer.setVolume(volume, volume);
        }
    }
    

    /**
     * Stop audiofile
     */
    public void stopCommand() {
        if (mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Passing true also removes the notification posted by playCommand.
            stopForeground(true);
        }
    }

    /**
     * Load audiofile
     * 
     * @param pos
     * @param isRepeat if true the audiofile is repeated, else played once
     * @param volume
     */
    private void initMediaPlayer(final int pos, final boolean isRepeat, final float volume) {
        // Maps index 0 to raw resource s1 and index 4 to s5, so the raw files must follow that
        // naming and sounds_array's order.
        int resId = getResources().getIdentifier("s" + (pos+1), "raw", getPackageName());
        // Releases the old player first so only one MediaPlayer holds audio resources at a time.
        if (mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
        if (mMediaPlayer != null){
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.setLooping(isRepeat);
            // A partial wake lock keeps the CPU running while playing with the screen off, which
            // needs the WAKE_LOCK permission.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // pos is the already wrapped index captured here; with 3 sounds, when index 2
                    // finishes, sendPositionUpdate(3) broadcasts 0 and playCommand(3) plays index
                    // 0.
                    sendPositionUpdate(pos+1);
                    playCommand(pos+1, isRepeat, volume);
                }
            });
        }
    }
    
    public boolean isMediaPlayerPlaying(){
        // Reports false when no player is loaded instead of calling into a null player.
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }

}
