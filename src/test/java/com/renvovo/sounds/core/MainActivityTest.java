package com.renvovo.sounds.core;

import static org.junit.Assert.assertArrayEquals;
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
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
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
        return ((TextView) view(id).getRootView().findViewById(id)).getText().toString();
    }

    private int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    /** Asserts that sound N (1-based) is selected, its background shown, and that it plays when playing is set. */
    private void assertSound(int sound, boolean playing) {
        assertEquals(Host.resource("drawable", "d" + sound), background(R.id.main_layout));
        assertEquals(playing, player() != null && player().isPlaying());
        if (playing) {
            assertEquals(Host.resource("raw", "s" + sound), shadowOf(player()).getSourceResId());
        }
    }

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
        return (float) (1 - Math.log(max - progress) / Math.log(max));
    }

    private TimePicker openTimer(int opener) {
        click(opener);
        return Host.latestDialog().findViewById(app.getResources().getIdentifier("timePicker", "id", "android"));
    }

    private void startTimer(int hour, int minute) {
        TimePicker picker = openTimer(R.id.pick_timer);
        picker.setHour(hour);
        picker.setMinute(minute);
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void opensOnTheSavedSoundVolumeModeAndTimerOrOnTheFirstSoundInRepeatMode() {
        start();
        assertSound(1, false);
        assertEquals(R.drawable.repeat64_, background(R.id.button_shuffle));
        controller.destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(StringUtils.SOUND_POSITION, 3)
                .putBoolean(StringUtils.IS_REPEAT, false).putInt(StringUtils.SOUND_VOLUME, 6)
                .putInt(StringUtils.TIMER_HOUR, 1).putInt(StringUtils.TIMER_MINUTE, 20).commit();
        start();
        assertSound(4, false);
        assertEquals(R.drawable.shuffle64_, background(R.id.button_shuffle));
        assertEquals(6, ((SeekBar) view(R.id.seekingBar_volume)).getProgress());
        assertEquals("Timer off", text(R.id.timer_view));
        TimePicker picker = openTimer(R.id.pick_timer);
        assertEquals(1, picker.getHour());
        assertEquals(20, picker.getMinute());
    }
}
