package com.renvovo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovo.core.list.sounds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private SoundPlayerService service;

    @Before
    public void hostPart() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(SoundPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundPlayerService.class),
                service.onBind(null));
    }

    private MainScreen start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainScreen.class, launch).setup().get();
    }

    @Test
    public void opensWithEverySoundTitleAPlayIconTheHeaderIconsAndTheBanner() {
        MainScreen screen = start();
        ListView list = screen.findViewById(R.id.myList);
        String[] titles = app.getResources().getStringArray(R.array.sounds_array);
        assertEquals(24, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("Sound " + (i + 1), ((TextView) row.findViewById(R.id.icon_title)).getText().toString());
            assertEquals(R.drawable.play64_, shadowOf(((android.widget.ImageView) row.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(list.getChildCount() > 0);
        for (int id : new int[] {R.id.icon_image_sound, R.id.icon_image_games, R.id.adView}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }
}
