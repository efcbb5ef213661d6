package com.renvovo.sounds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ComponentName;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(SoundPlayerService.class);
        ComponentName component = new ComponentName(app, SoundPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                service.onBind(null));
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
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String type, String name) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private int background() {
        return shadowOf(view(R.id.main_layout).getBackground()).getCreatedFromResId();
    }

    private int buttonIcon(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    /** Asserts that sound N (1-based) is selected, shown by its background, and playing. */
    private void assertPlaying(int sound) {
        assertEquals(id("drawable", "d" + sound), background());
        assertTrue(player().isPlaying());
        assertEquals(id("raw", "s" + sound), shadowOf(player()).getSourceResId());
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static float volumeFor(int progress) {
        int max = ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (float) (1 - Math.log(max - progress) / Math.log(max));
    }

    @Test
    public void opensOnTheSavedSoundVolumeModeAndTimerOrOnTheFirstSoundInRepeatMode() {
        start();
        assertEquals(id("drawable", "d1"), background());
        assertEquals(R.drawable.repeat64_, buttonIcon(R.id.button_shuffle));
        controller.destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(StringUtils.SOUND_POSITION, 3)
                .putBoolean(StringUtils.IS_REPEAT, false).putInt(StringUtils.SOUND_VOLUME, 6)
                .putInt(StringUtils.TIMER_HOUR, 1).putInt(StringUtils.TIMER_MINUTE, 20).commit();
        start();
        assertEquals(id("drawable", "d4"), background());
        assertEquals(R.drawable.shuffle64_, buttonIcon(R.id.button_shuffle));
        assertEquals(6, ((SeekBar) view(R.id.seekingBar_volume)).getProgress());
        assertEquals("Timer off", ((TextView) view(R.id.timer_view)).getText().toString());
        click(R.id.pick_timer);
        TimePicker picker = latestDialog().findViewById(app.getResources().getIdentifier("timePicker", "id", "android"));
        assertEquals(1, picker.getHour());
        assertEquals(20, picker.getMinute());
    }
}
