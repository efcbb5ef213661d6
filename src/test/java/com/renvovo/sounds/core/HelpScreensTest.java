/*
 * Tests the help and how-to screens that MainActivity's options menu opens. openFromPlayerMenu
 * binds the service, launches the player, picks the menu item, takes the intent the player
 * started, and builds the target screen from that intent, so each screen runs with what the player
 * actually sent. loadedUrl builds WebViewActivity from a given intent and reads the URL its shadow
 * WebView last loaded, without any network access. Each link check takes the next started intent
 * right after its click, which keeps links paired with their buttons.
 */
package com.renvovo.sounds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renvovo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /** Starts the player from its launcher entry and opens the screen that its menu item starts. */
    private static <T extends Activity> T openFromPlayerMenu(int item, Class<T> screen) {
        // Bound first, as in the other tests, so the player's bindService call is answered.
        Host.bind(SoundPlayerService.class);
        MainActivity player = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Host.pickMenuItem(player, item);
        // Host.assertStarted both checks the started component and returns the intent, which then
        // starts the target screen.
        return Robolectric.buildActivity(screen, Host.assertStarted(player, screen)).setup().get();
    }

    private static String loadedUrl(Intent intent) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void suggestOpensAnEmailChooserWithTheAddressSubjectAndDeviceLines() {
        HelpUsActivity help = openFromPlayerMenu(R.id.helpus, HelpUsActivity.class);
        help.findViewById(R.id.button_suggest).performClick();
        // The suggest button starts a chooser whose EXTRA_INTENT wraps the actual SENDTO email
        // intent.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send suggestion with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mailto data is URI-encoded, so it is decoded before comparing readable text. Line
        // breaks use the JVM's line separator, which gives four separators before "Your
        // suggestion:".
        String mail = Uri.decode(email.getDataString());
        String endl = System.getProperty("line.separator");
        assertTrue(mail, mail.startsWith("mailto:suggest@example.com?subject=Suggestion&body=" + endl + endl + endl + endl + "Your suggestion:"));
        assertTrue(mail, mail.contains(endl + "Application: Sounds" + endl + "Version code: 1 Version name: 1.0" + endl + "Device model: "));
        assertTrue(mail, mail.contains(endl + "Firmware version: 35. Android "));
        assertTrue(mail, mail.endsWith(endl + "Store: Google Play" + endl + "Locale: en-US"));
    }

    @Test
    public void rateTryMoreEvenMoreAppsAndGetRingtoneOpenTheirLinks() {
        HelpUsActivity help = openFromPlayerMenu(R.id.helpus, HelpUsActivity.class);
        int[] buttons = {R.id.button_rate, R.id.button_try_more, R.id.button_even_more_app, R.id.button_get_ringtone};
        String[] links = {"market://details?id=com.quanevex.list.sounds.iphone5", "market://search?q=com.quanevex.list.sounds",
                "https://example.com/apps", "https://example.com/ringtones"};
        for (int i = 0; i < buttons.length; i++) {
            help.findViewById(buttons[i]).performClick();
            Host.assertStarted(help, links[i]);
        }
    }

    @Test
    public void howToGuidesOpenInTheAppAndMusicTherapyOutsideIt() {
        HowToActivity howTo = openFromPlayerMenu(R.id.howto, HowToActivity.class);
        int[] buttons = {R.id.button_howtosleep, R.id.button_howtorelax, R.id.button_howtobreath};
        String[] guides = {"sleep", "relax", "breathe"};
        for (int i = 0; i < buttons.length; i++) {
            howTo.findViewById(buttons[i]).performClick();
            Intent web = Host.assertStarted(howTo, WebViewActivity.class);
            // Guides are numbered from 1 in button order, so the first button sends the extra
            // "howto1".
            assertEquals("howto" + (i + 1), web.getStringExtra(StringUtils.PARAM_HOWTO));
            // The started intent is handed to loadedUrl, so the URL checked is the one that
            // WebViewActivity derives from the extra.
            assertEquals("https://example.com/howto/" + guides[i], loadedUrl(web));
        }
        howTo.findViewById(R.id.button_howtomusictherapy).performClick();
        Host.assertStarted(howTo, "https://example.com/ringtones");
    }

    @Test
    public void theWebViewLoadsTheMusicTherapyGuideAndKeepsFollowedLinksInside() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(StringUtils.PARAM_HOWTO, StringUtils.HOWTO_4);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        assertEquals("https://example.com/howto/music-therapy", shadowOf(view).getLastLoadedUrl());
        // A false return from shouldOverrideUrlLoading means the WebView loads the followed link
        // itself rather than handing it to another app.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/next"));
    }
}
