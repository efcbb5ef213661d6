/*
 * A help screen that wires five buttons to outgoing intents and shows a banner ad. onCreate
 * inflates the layout and attaches each listener. It then builds the shared AdRequest and loads
 * the AdView for the first time. Every listener reloads that same ad with the shared request
 * before it launches its intent, so clicks depend on onCreate having set request and adView. One
 * listener writes a prefilled mailto message carrying app and device details and offers it through
 * a chooser. The other four open a URI read from a string resource with ACTION_VIEW.
 */
package com.renvovo.sounds.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HelpUsActivity extends Activity {

    private Button suggestButton;
    private Button rateButton;
    private Button tryMoreButton;
    private Button evenMoreAppsButton;
    private AdRequest request;
    private AdView adView;
    private Button getRingtoneButton;

    /**
     * Builds the email body in order: four line separators, the suggestText resource, app label
     * and version, then device, SDK level, release, store resource and locale lines.
     */
    private OnClickListener suggestButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            adView.loadAd(request);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            final String chooserTitle = getResources().getString(R.string.chooserTitle);
            String suggestEmailTo = getResources().getString(R.string.suggestEmailTo);
            String suggestSubject = getResources().getString(R.string.suggestSubject);
            String text = getResources().getString(R.string.suggestText);
            // Uses the platform line separator, so the blank lines above the resource text match
            // the device's convention.
            String endl = System.getProperty("line.separator");
            String suggestText = endl+endl+endl+endl + text;

            PackageManager pm = getPackageManager();
            // If either package lookup fails, the app and version lines are left out and the mail
            // is still composed with the device lines.
            try {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
                suggestText += endl + "Application: " + pm.getApplicationLabel(ai) + endl
                        + "Version code: " + pi.versionCode + " Version name: " + pi.versionName;
            } catch (NameNotFoundException e) {
                // just ignore
            }
            suggestText += endl + "Device model: " + android.os.Build.MODEL + endl + "Firmware version: "
                    + android.os.Build.VERSION.SDK_INT + ". Android " + android.os.Build.VERSION.RELEASE + endl
                    + "Device: " + android.os.Build.DEVICE + ". Product: " + android.os.Build.PRODUCT + endl
                    + "Store: " + getResources().getString(R.string.store_market) + endl + "Locale: "
                    + getResources().getConfiguration().locale.getLanguage() + "-"
                    + getResources().getConfiguration().locale.getCountry();

            // Only spaces are replaced with %20; other characters in the subject and body are left
            // as they are before Uri.parse.
            String uriText = ("mailto:" + suggestEmailTo + "?subject=" + suggestSubject
                    + "&body=" + suggestText).replace(" ", "%20");

            Uri data = Uri.parse(uriText);
            emailIntent.setData(data);
            // The chooser lets the user pick which app handles the mailto URI, titled by the
            // chooserTitle resource.
            startActivity(Intent.createChooser(emailIntent, chooserTitle));
        }
    };

    /**
     * Opens the URI in market_rate_link with ACTION_VIEW, leaving the system to pick the app that
     * views it.
     */
    private OnClickListener rateButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            adView.loadAd(request);
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getResources().getString(R.string.market_rate_link)));
            HelpUsActivity.this.startActivity(marketIntent);
        }
    };

    /**
     * Same pattern as the rate button, with the leadboltads_app_link_1 resource as the URI.
     */
    private OnClickListener evenMoreAppsButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            adView.loadAd(request);
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getResources().getString(R.string.leadboltads_app_link_1)));
            HelpUsActivity.this.startActivity(marketIntent);
        }
    };

    /**
     * Same pattern, opening the toneshub_link resource URI.
     */
    private OnClickListener getRingtoneButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            adView.loadAd(request);
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getResources().getString(R.string.toneshub_link)));
            HelpUsActivity.this.startActivity(marketIntent);
        }
    };

    /**
     * Same pattern, opening the market_all_apps_link resource URI.
     */
    private OnClickListener tryMoreButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            adView.loadAd(request);
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            String allAppsLink = getResources().getString(R.string.market_all_apps_link);
            marketIntent.setData(Uri.parse(allAppsLink));
            HelpUsActivity.this.startActivity(marketIntent);
        }
    };

    /**
     * Every findViewById result is used without a null check, so the help_us layout must contain
     * all five button ids and adView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_us);

        suggestButton = (Button) findViewById(R.id.button_suggest);
        suggestButton.setOnClickListener(suggestButtonListener);

        rateButton = (Button) findViewById(R.id.button_rate);
        rateButton.setOnClickListener(rateButtonListener);

        tryMoreButton = (Button) findViewById(R.id.button_try_more);
        tryMoreButton.setOnClickListener(tryMoreButtonListener);
        
        evenMoreAppsButton = (Button) findViewById(R.id.button_even_more_app);
        evenMoreAppsButton.setOnClickListener(evenMoreAppsButtonListener);

        getRingtoneButton = (Button) findViewById(R.id.button_get_ringtone);
        getRingtoneButton.setOnClickListener(getRingtoneButtonListener);
        
        
        //view ads
        request = new AdRequest();
        // Marks the devices in StringUtils.TEST_DEVICES as test devices for this request, and
        // every later reload reuses it.
        request.setTestDevices(StringUtils.TEST_DEVICES);

        adView = (AdView) findViewById(R.id.adView);
        // First ad load; listeners repeat this call on each click.
        adView.loadAd(request);
    }

}
