/*
 * Tests the sound list screen, which is launched through the package's launch intent after @Before
 * has bound SoundPlayerService through Host. The helpers find list rows by adapter position and
 * read which raw resource the service's private player is playing. They also drive the dialogs the
 * screen shows and idle the main looper after each action, so click handlers and posted work
 * finish before anything is asserted. Storage-dependent tests set the shadow external storage
 * state themselves before the screen starts.
 */
package com.renvovo.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovo.Host;
import com.renvovo.core.list.sounds.R;
import com.renvovo.sounds.core.HowToActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Bound before the screen starts, so the screen's own bindService call is answered with this
     * instance's binder.
     */
    private SoundPlayerService service;
    /**
     * Kept so that a test can drive pause, stop and destroy and watch what leaving the screen
     * does.
     */
    private ActivityController<MainScreen> controller;
    private MainScreen screen;

    @Before
    public void hostPart() {
        app = RuntimeEnvironment.getApplication();
        // Host.bind also makes every media source report a 1000 ms duration, and the pack test's
        // two-second waits depend on that.
        service = Host.bind(SoundPlayerService.class);
    }

    private MainScreen start() {
        // Asserting the launch intent's class also checks that the manifest makes MainScreen the
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainScreen.class, launch).setup();
        return screen = controller.get();
    }

    private View row(int position) {
        ListView list = screen.findViewById(R.id.myList);
        // getChildAt counts only the children currently laid out, so the adapter position is
        // offset by the first visible position. For example, with first visible 0 and position 2,
        // child 2 is returned. A row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void clickPlayIcon(int position) {
        row(position).findViewById(R.id.icon_image).performClick();
        Host.idle();
    }

    private int playingSound() {
        // Reads the service's private field by reflection. It returns 0 when there is no player or
        // the player is not playing, so 0 means silence and can never be confused with a real
        // resource id.
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        return player != null && player.isPlaying() ? shadowOf(player).getSourceResId() : 0;
    }

    private static int raw(String name) {
        return Host.resource("raw", name);
    }

    private void pickContextItem(int index) {
        AlertDialog menu = Host.latestDialog();
        assertTrue(menu.isShowing());
        // Clicks the context dialog's list item by index. The tests use 0 for ringtone, 1 for
        // alarm and 2 for notification.
        shadowOf(menu.getListView()).performItemClick(index);
        Host.idle();
    }

    private void tapRow(int position) {
        ListView list = screen.findViewById(R.id.myList);
        // The position is passed both as the item position and as the row id.
        list.performItemClick(row(position), position, position);
        Host.idle();
    }

    private void longPressRow(int position) {
        // The assert requires that the long click was consumed by a listener, not ignored.
        assertTrue(row(position).performLongClick());
        Host.idle();
    }

    /**
     * For sound 3 the file is "Sounds_Sound 3.mp3" and the toast reads "\"Sounds_Sound 3\" is set
     * as ringtone". Only the latest delete and insert are checked, because the shadow resolver
     * appends one of each per action within a test.
     */
    private void assertSetAs(int sound, String directory, String flag, String setting, String toast) throws Exception {
        String title = "Sounds_Sound " + sound;
        File file = Host.assertCopied(directory, title + ".mp3", sound);
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(app.getContentResolver()).getDeleteStatements();
        // The delete must select the copied file's absolute path, clearing any earlier media row
        // for that file before the new insert.
        assertArrayEquals(new String[] {file.getAbsolutePath()}, deletes.get(deletes.size() - 1).getSelectionArgs());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(title, values.getAsString(MediaStore.MediaColumns.TITLE));
        for (String column : new String[] {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION}) {
            // column.equals(flag) is true only for the chosen column. The other two flags must
            // therefore be stored as false; if they were absent, getAsBoolean would return null
            // and the check would fail.
            assertEquals(column, column.equals(flag), values.getAsBoolean(column));
        }
        String uri = Settings.System.getString(app.getContentResolver(), setting);
        // The setting must be a child of the inserted content URI, that is, the insert URI
        // followed by "/" and a row id.
        assertTrue(uri, uri.startsWith(inserts.get(inserts.size() - 1).getUri() + "/"));
        assertEquals("\"" + title + "\"" + toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithEverySoundTitleAPlayIconTheHeaderIconsAndTheBanner() {
        start();
        ListView list = screen.findViewById(R.id.myList);
        // There are 24 sounds, and adapter position i is titled "Sound i+1".
        assertEquals(24, list.getAdapter().getCount());
        for (int i = 0; i < 24; i++) {
            // Passing a null convertView inflates a fresh row for every position, so rows that are
            // not on screen are checked too.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("Sound " + (i + 1), ((TextView) row.findViewById(R.id.icon_title)).getText().toString());
            assertEquals(R.drawable.play64_, shadowOf(((ImageView) row.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
        }
        // row() relies on laid-out children, so the list must actually hold some.
        assertTrue(list.getChildCount() > 0);
        for (int id : new int[] {R.id.icon_image_sound, R.id.icon_image_games, R.id.adView}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }

    @Test
    public void aRowsPlayIconPlaysItsSoundStopsItWhenTappedAgainAndSwitchesToAnotherRow() {
        start();
        // Positions start at 0 and sound names at 1, so position 2 plays raw s3.
        clickPlayIcon(2);
        assertEquals(raw("s3"), playingSound());
        clickPlayIcon(2);
        assertEquals(0, playingSound());
        clickPlayIcon(2);
        // A click on another row while one is playing switches straight to that row's sound.
        clickPlayIcon(4);
        assertEquals(raw("s5"), playingSound());
    }

    @Test
    public void theContextMenuSetsTheTappedOrPressedRowAsRingtoneAlarmOrNotification() throws Exception {
        // Storage is set as mounted before the actions, because the copy checks the storage state
        // when it runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // A tap and a long press open the same context menu for their row, and the three picks
        // alternate between them to cover both.
        tapRow(2);
        pickContextItem(0);
        assertSetAs(3, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.Media.IS_RINGTONE, Settings.System.RINGTONE, " is set as ringtone");
        longPressRow(3);
        pickContextItem(1);
        assertSetAs(4, Environment.DIRECTORY_ALARMS, MediaStore.Audio.Media.IS_ALARM, Settings.System.ALARM_ALERT, " is set as alarm");
        tapRow(4);
        pickContextItem(2);
        assertSetAs(5, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.Media.IS_NOTIFICATION,
                Settings.System.NOTIFICATION_SOUND, " is set as notification");
    }

    @Test
    public void withoutMountedStorageOnlyTheStorageToastShows() {
        // With storage removed, the same pick must produce only the toast: no media insert and no
        // copied file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();
        tapRow(2);
        pickContextItem(0);
        assertEquals("External storage is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Sounds_Sound 3.mp3").exists());
    }

    @Test
    public void headerIconsAndTheOptionsMenuOpenTheirLinksAndHowTo() {
        start();
        screen.findViewById(R.id.icon_image_sound).performClick();
        // assertStarted takes the next started intent off the shadow's queue, so each check must
        // follow its own click.
        Host.assertStarted(screen, "https://example.com/ringtones");
        screen.findViewById(R.id.icon_image_games).performClick();
        Host.assertStarted(screen, "https://example.com/apps");
        int[] items = {R.id.ringtones, R.id.games, R.id.rateus, R.id.helpus};
        String[] links = {"https://example.com/ringtones", "https://example.com/apps",
                "market://details?id=com.quanevex.list.sounds.iphone5", "market://search?q=com.quanevex.list.sounds"};
        // Menu items and links are paired by index.
        for (int i = 0; i < items.length; i++) {
            Host.pickMenuItem(screen, items[i]);
            Host.assertStarted(screen, links[i]);
        }
        Host.pickMenuItem(screen, R.id.howto);
        Host.assertStarted(screen, HowToActivity.class);
    }

    @Test
    public void backAsksToExitAndLeavingStopsTheSound() {
        start();
        // The first instance is consumed by the exit check, so a fresh screen is started for the
        // leave test.
        Host.assertBackAsksToExit(screen);

        start();
        clickPlayIcon(0);
        assertEquals(raw("s1"), playingSound());
        controller.pause().stop().destroy();
        assertEquals(0, playingSound());
        // Exactly one service connection is unbound when the screen is destroyed, namely the
        // binding it made when it started.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aSoundPackPlaysItsSoundsAndAnnouncesTheNextPositionWhenOneEnds() {
        List<Integer> announced = new ArrayList<>();
        // Records the WALLPAPER_POSITION extra of each update broadcast, or -1 if the extra is
        // missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getIntExtra("WALLPAPER_POSITION", -1));
            }
        }, new IntentFilter(SoundPlayerService.WALLPAPER_UPDATE_EVENT));
        // The service is driven directly, without the screen; the assert shows that this first
        // command plays raw pack1s1.
        service.playCommand(7, 0, false);
        assertEquals(raw("pack1s1"), playingSound());
        // Each sound lasts 1000 ms under the provider Host.bind installs, so idling 2 s lets it
        // complete. The completion broadcasts the next position: 1 here, then 0 after the second
        // sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.playCommand(1, 0, false);
        assertEquals(raw("pack1s2"), playingSound());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(1, 0), announced);
    }
}
