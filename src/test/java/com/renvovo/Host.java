package com.renvovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the host does for the app in the tests, and the user's steps they share. */
public final class Host {
    private Host() {
    }

    /** Registers every sound with the player and binds the service as Android would. */
    public static <T extends Service> T bind(Class<T> serviceClass) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(serviceClass);
        ComponentName component = new ComponentName(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                service.onBind(new Intent()));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity's options menu and picks the item that it shows under that id. */
    public static void pickMenuItem(Activity activity, int itemId) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(itemId));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    /** Back shows the exit dialog: No keeps the screen; Yes asks for the interstitial and finishes it. */
    public static void assertBackAsksToExit(Activity activity) {
        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AppBrain").get(0).msg.contains(activity.getClass().getSimpleName()));
    }

    /** Asserts that the public folder holds the file with exactly the bytes of raw sN, and returns it. */
    public static File assertCopied(String directory, String fileName, int sound) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
        try (InputStream raw = RuntimeEnvironment.getApplication().getResources().openRawResource(resource("raw", "s" + sound))) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        return file;
    }

    public static int resource(String type, String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** Asserts that the activity's next start is a VIEW of the link, or of the given class. */
    public static void assertStarted(Activity activity, String link) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }

    public static Intent assertStarted(Activity activity, Class<? extends Activity> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
