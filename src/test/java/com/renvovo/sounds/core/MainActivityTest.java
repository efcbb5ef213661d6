/*
 * Tests the single-sound player screen. The service is bound in @Before, and the activity is
 * started from an explicit launcher intent. State is observed through the StringUtils preference
 * keys, the drawable each view's background was created from, the service's private mMediaPlayer,
 * toasts and dialogs. Preferences committed before start() are what the activity opens with, and
 * destroying then restarting the controller shows what it saved. Time passes only by idling the
 * main looper. wait() advances the fake clock, so timer ticks and the end of each 1000 ms sound
 * run on demand.
 */
package com.renvovo.sounds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvovo.Host;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SoundPlayerService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void hostPart() {
        app = RuntimeEnvironment.getApplication();
        service = Host.bind(SoundPlayerService.class);
    }

    private MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
        // A non-null resolution shows that the manifest declares MainActivity for the launcher
        // intent.
        assertNotNull(app.getPackageManager().resolveActivity(launch, 0));
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int background(int id) {
        // The shadow records the resource each drawable was created from, which lets backgrounds
        // be compared by id.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        // This is null once the service has released its player, which is what the leave and timer
        // tests expect.
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    /** Asserts that sound N (1-based) is selected, its background shown, and that it plays when playing is set. */
    private void assertSound(int sound, boolean playing) {
        // Sound N pairs drawable dN with raw sN.
        assertEquals(Host.resource("drawable", "d" + sound), background(R.id.main_layout));
        assertEquals(playing, player() != null && player().isPlaying());
        if (playing) {
            assertEquals(Host.resource("raw", "s" + sound), shadowOf(player()).getSourceResId());
        }
    }

    /**
     * Presses at x 160, y 200, moves halfway, then lifts after 40 ms. A negative distance swipes
     * left, which selects the next sound (-200 goes from sound 1 to sound 2); a positive distance
     * goes back.
     */
    private void swipe(float distance) {
        long time = SystemClock.uptimeMillis();
        View layout = view(R.id.main_layout);
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 160 + distance / 2, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 160 + distance, 200, 0));
        Host.idle();
    }

    private static float volumeFor(int progress) {
        int max = ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Gives 0 at progress 0 and rises faster near the top. For example, if the maximum were
        // 15, progress 4 would give 1 - ln 11 / ln 15, about 0.11.
        return (float) (1 - Math.log(max - progress) / Math.log(max));
    }

    private TimePicker openTimer(int opener) {
        click(opener);
        // The picker's view is found by the framework's own "timePicker" id in the android
        // package, looked up by name.
        return Host.latestDialog().findViewById(app.getResources().getIdentifier("timePicker", "id", "android"));
    }

    private void startTimer(int hour, int minute) {
        TimePicker picker = openTimer(R.id.pick_timer);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button starts the countdown; the negative one stops it.
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void wait(Duration duration) {
        // Moves the fake clock forward by the duration and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void opensOnTheSavedSoundVolumeModeAndTimerOrOnTheFirstSoundInRepeatMode() {
        start();
        // With no saved preferences, the screen opens on sound 1 in repeat mode.
        assertSound(1, false);
        assertEquals(R.drawable.repeat64_, background(R.id.button_shuffle));
        // Destroyed so that the next start() builds a fresh activity that reads the preferences
        // written below.
        controller.destroy();

        // commit() writes synchronously, so the values are in place before start(). Position 3 is
        // 0-based and shows sound 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(StringUtils.SOUND_POSITION, 3)
                .putBoolean(StringUtils.IS_REPEAT, false).putInt(StringUtils.SOUND_VOLUME, 6)
                .putInt(StringUtils.TIMER_HOUR, 1).putInt(StringUtils.TIMER_MINUTE, 20).commit();
        start();
        assertSound(4, false);
        assertEquals(R.drawable.shuffle64_, background(R.id.button_shuffle));
        assertEquals(6, ((SeekBar) view(R.id.seekingBar_volume)).getProgress());
        // A saved timer only presets the picker; the text shows that no countdown is running.
        assertEquals("Timer off", text(R.id.timer_view));
        TimePicker picker = openTimer(R.id.pick_timer);
        assertEquals(1, picker.getHour());
        assertEquals(20, picker.getMinute());
    }

    @Test
    public void playStartsTheSoundAtTheBarsVolumeWithAnOngoingNotificationAndPauseStopsIt() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(StringUtils.SOUND_VOLUME, 4).commit();
        start();
        click(R.id.button_play);
        assertSound(1, true);
        assertTrue(player().isLooping());
        // The player's volume must follow the same curve as volumeFor, applied to the saved bar
        // value of 4.
        assertEquals(volumeFor(4), shadowOf(player()).getLeftVolume(), 1e-6);
        assertEquals(R.drawable.pause64_, background(R.id.button_play));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sounds", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sound 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.stat_sample, notification.icon);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        click(R.id.button_play);
        assertSound(1, false);
        assertEquals(R.drawable.play64_, background(R.id.button_play));
        // Pausing takes the service out of the foreground and removes its notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void inShuffleModeTheNextSoundAndItsBackgroundFollowWhenASoundEnds() {
        // Position 23 is the last sound, number 24.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(StringUtils.IS_REPEAT, false)
                .putInt(StringUtils.SOUND_POSITION, 23).commit();
        start();
        click(R.id.button_play);
        assertFalse(player().isLooping());
        // Each sound lasts 1000 ms. The end of sound 24 moves on to sound 1, and the next end
        // moves on to sound 2.
        wait(Duration.ofMillis(1000));
        assertSound(1, true);
        wait(Duration.ofMillis(1000));
        assertSound(2, true);
    }

    @Test
    public void buttonsAndSwipesStepThroughTheSoundsWrappingAndSwitchTheOneThatPlays() {
        start();
        // Stepping backward from sound 1 wraps to sound 24, and stepping forward from 24 wraps
        // back to 1.
        click(R.id.button_backward);
        assertSound(24, false);
        click(R.id.button_forward);
        assertSound(1, false);
        // Once a sound is playing, every step also switches which sound plays.
        click(R.id.button_play);
        click(R.id.button_backward);
        assertSound(24, true);
        click(R.id.button_forward);
        assertSound(1, true);
        swipe(-200);
        assertSound(2, true);
        swipe(200);
        assertSound(1, true);
    }

    @Test
    public void openListsTheSoundsWithTheCurrentOneCheckedAndSelectsThePickedOne() {
        start();
        click(R.id.button_forward);
        click(R.id.button_play);
        click(R.id.button_open);
        ListView list = Host.latestDialog().getListView();
        assertEquals(24, list.getCount());
        assertEquals("Sound 6", list.getItemAtPosition(5));
        // After one forward step the current sound is 2, so checked position 1 is selected. Items
        // are 0-based, which is why position 5 is "Sound 6".
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(5);
        Host.idle();
        // Picking an item closes the dialog, and because the player was playing, the picked sound
        // starts.
        assertFalse(Host.latestDialog().isShowing());
        assertSound(6, true);
    }

    @Test
    public void theModeButtonTogglesRepeatAndShuffleAndRestartsAPlayingSound() {
        start();
        click(R.id.button_play);
        // Switching to shuffle turns looping off while sound 1 keeps playing. Switching back to
        // repeat turns looping on again.
        click(R.id.button_shuffle);
        assertEquals(R.drawable.shuffle64_, background(R.id.button_shuffle));
        assertEquals("Shuffle mode", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isLooping());
        assertSound(1, true);
        click(R.id.button_shuffle);
        assertEquals(R.drawable.repeat64_, background(R.id.button_shuffle));
        assertEquals("Repeat mode", ShadowToast.getTextOfLatestToast());
        assertTrue(player().isLooping());
    }

    @Test
    public void theVolumeBarChangesThePlayingVolume() {
        // Calling the service directly, before any screen exists, creates its player, and the
        // assert shows it is loaded with raw s1.
        service.changeVolume(24, false, 0.5f);
        assertEquals(Host.resource("raw", "s1"), shadowOf(player()).getSourceResId());
        start();
        click(R.id.button_play);
        SeekBar bar = (SeekBar) view(R.id.seekingBar_volume);
        bar.setProgress(5);
        assertEquals(volumeFor(5), shadowOf(player()).getLeftVolume(), 1e-6);
        // Volume must grow with the bar, so progress 5 sits below progress 10.
        assertTrue(shadowOf(player()).getLeftVolume() < volumeFor(10));
        bar.setProgress(bar.getMax());
        // At the bar's maximum the player is at full volume, 1.0.
        assertEquals(1, shadowOf(player()).getLeftVolume(), 1e-6);
    }

    @Test
    public void theSleepTimerCountsDownThenStopsTheSoundAndClosesThePlayer() {
        // Shuffle mode: Robolectric's player never lets the clock pass a looping sound.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(StringUtils.IS_REPEAT, false).commit();
        start();
        click(R.id.button_play);
        startTimer(0, 2);
        // A two-minute timer shows 00:01:59 at once. After 61 more seconds it shows 58 seconds
        // left (119 - 61). The next 60 seconds pass 120 seconds in all, so the player is released
        // and the screen finishes.
        assertEquals("00:01:59", text(R.id.timer_view));
        wait(Duration.ofSeconds(61));
        assertEquals("00:00:58", text(R.id.timer_view));
        assertFalse(activity.isFinishing());
        wait(Duration.ofSeconds(60));
        assertNull(player());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopAndAZeroTimeCancelTheCountdown() {
        start();
        startTimer(0, 2);
        // Tapping the countdown text reopens the picker, and its negative button cancels the
        // countdown.
        openTimer(R.id.timer_view);
        Host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Timer off", text(R.id.timer_view));
        // Waiting past the original two minutes proves that the cancelled countdown never fires.
        wait(Duration.ofMinutes(3));
        assertFalse(activity.isFinishing());

        startTimer(0, 2);
        // Starting at 0:00 replaces the running two-minute countdown. It shows 00:00:00 and never
        // finishes the screen.
        startTimer(0, 0);
        assertEquals("00:00:00", text(R.id.timer_view));
        wait(Duration.ofMinutes(3));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMenuSetsTheCurrentSoundAsRingtoneAlarmAndItsBackgroundAsWallpaperAndOpensHowToAndHelpUs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // One forward step makes sound 2 current.
        click(R.id.button_forward);
        String[] directories = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT};
        int[] items = {R.id.menu_ringtone, R.id.menu_alarm};
        for (int i = 0; i < 2; i++) {
            Host.pickMenuItem(activity, items[i]);
            File file = Host.assertCopied(directories[i], "Sound 2.mp3", 2);
            // Insert statements accumulate, so the ringtone pick is statement 0 and the alarm pick
            // is statement 1. The file name here has no "Sounds_" prefix, unlike the list
            // screen's.
            ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(i).getContentValues();
            assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(i == 0, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
            assertEquals(i == 1, values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
            assertTrue(Settings.System.getString(app.getContentResolver(), settings[i]).startsWith("content://media/"));
            assertEquals(i == 0 ? "\"Sound 2\" is set as ringtone" : "\"Sound 2\" is set as alarm", ShadowToast.getTextOfLatestToast());
        }
        Host.pickMenuItem(activity, R.id.menu_wallpaper);
        // The wallpaper comes from drawable d2, the current sound's background.
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(Host.resource("drawable", "d2")));
        Host.pickMenuItem(activity, R.id.howto);
        Host.assertStarted(activity, HowToActivity.class);
        Host.pickMenuItem(activity, R.id.helpus);
        Host.assertStarted(activity, HelpUsActivity.class);
    }

    @Test
    public void afterShuffleMovesOnTheMenuSetsTheSoundNowSelected() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(StringUtils.IS_REPEAT, false).commit();
        start();
        click(R.id.button_play);
        // After 1000 ms shuffle has moved on to sound 2, and the ringtone pick copies that sound
        // rather than sound 1.
        wait(Duration.ofMillis(1000));
        Host.pickMenuItem(activity, R.id.menu_ringtone);
        Host.assertCopied(Environment.DIRECTORY_RINGTONES, "Sound 2.mp3", 2);
    }

    @Test
    public void withoutMountedStorageTheMenuOnlyShowsTheStorageToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();
        Host.pickMenuItem(activity, R.id.menu_alarm);
        assertEquals("External storage is not available", ShadowToast.getTextOfLatestToast());
        // With storage removed, no media row is inserted.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void theRateButtonOpensItsLink() {
        start();
        click(R.id.rate_button1);
        Host.assertStarted(activity, "https://example.com/apps");
    }

    @Test
    public void unpluggedHeadphonesOrARingingCallStopTheSound() {
        start();
        click(R.id.button_play);
        // The noisy broadcast, sent when headphones are unplugged, must pause playback and switch
        // the button back to play.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle();
        assertSound(1, false);
        assertEquals(R.drawable.play64_, background(R.id.button_play));

        click(R.id.button_play);
        // The phone-state broadcast is idled before the ringing call state is set, and the sound
        // must stop once the ringing state has been delivered.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.idle();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertSound(1, false);
        assertEquals(R.drawable.play64_, background(R.id.button_play));
    }

    @Test
    public void backAsksToExitAndLeavingSavesTheSettingsAndStopsTheSound() {
        start();
        Host.assertBackAsksToExit(activity);

        // A fresh instance is needed because the first was finished by the exit check.
        start();
        // Two forward steps select sound 3. Shuffle, volume 9 and a 0:30 timer are then set before
        // leaving.
        click(R.id.button_forward);
        click(R.id.button_forward);
        click(R.id.button_shuffle);
        ((SeekBar) view(R.id.seekingBar_volume)).setProgress(9);
        click(R.id.button_play);
        startTimer(0, 30);
        // Leaving releases the player, and the next start() must restore every value set above.
        controller.pause().stop().destroy();
        assertNull(player());

        start();
        assertSound(3, false);
        assertEquals(R.drawable.shuffle64_, background(R.id.button_shuffle));
        assertEquals(9, ((SeekBar) view(R.id.seekingBar_volume)).getProgress());
        TimePicker picker = openTimer(R.id.pick_timer);
        // The picker is preset to the saved 0:30, although no countdown is running.
        assertEquals(0, picker.getHour());
        assertEquals(30, picker.getMinute());
    }
}
