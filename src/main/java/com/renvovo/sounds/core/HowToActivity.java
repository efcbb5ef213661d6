/*
 * A menu screen with four buttons and a banner ad. Three buttons start WebViewActivity with a
 * PARAM_HOWTO extra set to HOWTO_1, HOWTO_2 or HOWTO_3. The fourth opens the toneshub_link
 * resource URI with ACTION_VIEW. Each click first reloads the banner with the request and adView
 * that onCreate creates last, so no click may arrive before onCreate finishes.
 */
package com.renvovo.sounds.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HowToActivity extends Activity {

	private Button howtoSleepButton;
	private Button howtoRelaxButton;
	private Button howtoBreathButton;
	private Button howtoMusicTherapyButton;
	private AdRequest request;
	private AdView adView;

	
	
	
	private OnClickListener howtoSleepButtonListener = new OnClickListener() { 
		
		@Override
		public void onClick(View v) { 
			adView.loadAd(request);
			// An explicit intent to WebViewActivity; only the PARAM_HOWTO extra differs between
			// the three page buttons.
			Intent webIntent = new Intent(HowToActivity.this, WebViewActivity.class);
			webIntent.putExtra(StringUtils.PARAM_HOWTO, StringUtils.HOWTO_1);
			HowToActivity.this.startActivity(webIntent);
		}
	};
	private OnClickListener howtoRelaxButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			Intent webIntent = new Intent(HowToActivity.this, WebViewActivity.class);
			webIntent.putExtra(StringUtils.PARAM_HOWTO, StringUtils.HOWTO_2);
			HowToActivity.this.startActivity(webIntent);
		}
	};
	private OnClickListener howtoBreathListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			Intent webIntent = new Intent(HowToActivity.this, WebViewActivity.class);
			webIntent.putExtra(StringUtils.PARAM_HOWTO, StringUtils.HOWTO_3);
			HowToActivity.this.startActivity(webIntent);
		}
	};
	/**
	 * It opens the toneshub_link URI with ACTION_VIEW rather than WebViewActivity, the same link
	 * that HelpUsActivity's ringtone button uses.
	 */
	private OnClickListener howtoMusicTherapyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getResources().getString(R.string.toneshub_link)));
            HowToActivity.this.startActivity(marketIntent);
			
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The how_to layout must hold the four button ids and adView, since the lookups below are
		// not null-checked.
		setContentView(R.layout.how_to);
		
		howtoSleepButton = (Button) findViewById(R.id.button_howtosleep);
		howtoSleepButton.setOnClickListener(howtoSleepButtonListener);
		
		howtoRelaxButton = (Button) findViewById(R.id.button_howtorelax);
		howtoRelaxButton.setOnClickListener(howtoRelaxButtonListener);
		
		howtoBreathButton = (Button) findViewById(R.id.button_howtobreath);
		howtoBreathButton.setOnClickListener(howtoBreathListener);
		
		howtoMusicTherapyButton = (Button) findViewById(R.id.button_howtomusictherapy);
		howtoMusicTherapyButton.setOnClickListener(howtoMusicTherapyListener);
		
		//banner
		request = new AdRequest();
        // Uses the same test device set as the help screen's ad request.
        request.setTestDevices(StringUtils.TEST_DEVICES);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(request);
	}

}
