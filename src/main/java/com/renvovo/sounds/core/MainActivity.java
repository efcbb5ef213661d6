/*
 * Runs the main screen of a sound player. It keeps one selected index, positionInList, in step
 * with a raw sound resource, a title and a background drawable, and sends play, stop and volume
 * commands to a bound SoundPlayerService. Buttons, swipes, a chooser dialog and a broadcast from
 * the service all move that index. A time picker starts a countdown that stops the service and
 * closes the activity, and menu items copy the current sound to external storage as an alarm or
 * ringtone, or set its drawable as wallpaper. Settings are read from default shared preferences in
 * onCreate and written back in onDestroy.
 */
package com.renvovo.sounds.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.edealya.lib.DeviceIdentifier;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The soundService reference is usable only after onServiceConnected has set isBound, so most
 * commands to it are wrapped in an isBound check.
 */
public class MainActivity extends Activity {
	// DialogID constants
	static final int TIME_DIALOG_ID = 0;
	static final int SOUNDS_DIALOG_ID = 1;	
	/**
	 * Static, so it is filled once by initBackgrounds and shared by later instances of the
	 * activity; it has one drawable per sounds_array entry and is indexed by positionInList.
	 */
	private static Drawable[] sBackground = null;
	private AdRequest request;
	private SoundCountDownTimer countDownTimer;
	private Button playButton;
	private Button openButton;
	private Button shuffleButton;
	private Button forwardButton;
	private Button backwardButton;
	private Button rateButton = null;
	private Button timerButton;
	private TimePickerDialog timePickerDialog;
	private int mHour;
	private int mMinute;
	private int mSecond;
	private SharedPreferences pref;
	private boolean isBound = false;
	private SoundPlayerService soundService;
	private RelativeLayout mainLayout;
	/**
	 * Passed to the service with every play or volume command; the shuffle button flips it, and it
	 * is saved as IS_REPEAT.
	 */
	private boolean isRepeat = true;
	private SeekBar volumeSeekBar;
	private TextView timerView;
	private AudioManager audioManager;
	/**
	 * One-second tick, so the countdown text updates once per second.
	 */
	private final long interval = 1 * 1000;
	// resource position in sounds[] array.
	private int positionInList = 0;
	// current id of sound resource.
	private int currentResId = 0;
	/**
	 * Holds the raw seek bar progress, from 0 to the stream maximum, not the gain; play, next,
	 * previous and shuffle all recompute the gain from it.
	 */
	private int currentVolume = 0;
	// label of current sound.
	private String currentSoundTitle = "";
	private AdView adView;
	private IntentFilter filter;
	private BroadcastReceiver receiver;

	// Listener on seekBar
	private SeekBar.OnSeekBarChangeListener seekBarChangeListenerOn = new SeekBar.OnSeekBarChangeListener() {

		// Track the progress and modifies the sound.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			currentVolume = progress;
			// Maps the linear seek bar position onto a logarithmic gain in 0..1, so equal bar
			// steps sound more even. With a stream maximum of 15: progress 0 gives 1 - log 15 /
			// log 15 = 0, progress 5 gives 1 - log 10 / log 15 ≈ 0.15, and progress 14 gives 1 - 0
			// = 1. Progress 15 would take log 0, so the gain is held at 1.
			float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math.log(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
			if (isBound) {
				// The service is given the position and repeat flag along with the new gain.
				soundService.changeVolume(positionInList, isRepeat, volume);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	private IntentFilter wallpaperFilter;
	/**
	 * Lets the service move the selection: the position in the broadcast's extras becomes the
	 * current sound and background.
	 */
	private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SoundPlayerService.WALLPAPER_UPDATE_EVENT)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					int position = extras.getInt(StringUtils.WALLPAPER_POSITION);
					// Positions outside the background array are ignored, so a bad extra cannot
					// move the selection out of range.
					if (sBackground != null && position >= 0 && position < sBackground.length) {
						positionInList = position;
						// Raw resources are named from the one-based index: position 2 maps to
						// "s3".
						currentResId = getResources().getIdentifier("s" + (positionInList + 1), "raw", getPackageName());
						mainLayout.setBackgroundDrawable(sBackground[positionInList]);
					}
				}
			}
			// Stops receivers of lower priority from seeing the same ordered broadcast once this
			// screen has handled it.
			this.abortBroadcast();
		}
	};

	/**
	 * onTick refreshes the timer text on each interval, and onFinish stops playback and closes the
	 * screen when the chosen time runs out.
	 */
	public class SoundCountDownTimer extends CountDownTimer {
		public SoundCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			adView.loadAd(request);
			soundService.stopCommand();
			MainActivity.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// With 3,725,000 ms left the text reads "01:02:05".
			timerView.setText(convertMillisToTimer(millisUntilFinished));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must run before the background is set from sBackground further down, because that array
		// is filled here.
		initBackgrounds();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Retrieve the timer minutes - default is 20
		mMinute = pref.getInt(StringUtils.TIMER_MINUTE, 20);
		mHour = pref.getInt(StringUtils.TIMER_HOUR, 0);
		// get previous position of sound resource, default 0
		positionInList = pref.getInt(StringUtils.SOUND_POSITION, 0);
		isRepeat = pref.getBoolean(StringUtils.IS_REPEAT, true);
		// With no saved volume, the seek bar starts at the current music stream volume.
		currentVolume = pref.getInt(StringUtils.SOUND_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// With the default position 0 this looks up the raw resource "s1".
		currentResId = getResources().getIdentifier("s" + (positionInList + 1), "raw", getPackageName());
		setTitle("");

		request = new AdRequest();
		// The ad request carries the list of test devices held in StringUtils.
		request.setTestDevices(StringUtils.TEST_DEVICES);
		// Initiate the bannerAd
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(request);
		AppBrain.init(this);
		
		String appayableId = getResources().getString(R.string.appayable_id);
		// Built with the string resource appayable_id and updated once per creation of the screen.
		DeviceIdentifier edDevice = new DeviceIdentifier(getApplicationContext(), appayableId);
		edDevice.update();

		playButton = (Button) findViewById(R.id.button_play);
		playButton.setOnClickListener(playButtonListener);
		shuffleButton = (Button) findViewById(R.id.button_shuffle);
		shuffleButton.setOnClickListener(shuffleButtonListener);
		// The shuffle button shows the icon of the mode that is currently active.
		if (isRepeat) {
			shuffleButton.setBackgroundResource(R.drawable.repeat64_);
		} else {
			shuffleButton.setBackgroundResource(R.drawable.shuffle64_);
		}
		openButton = (Button) findViewById(R.id.button_open);
		openButton.setOnClickListener(openButtonListener);
		rateButton = (Button) findViewById(R.id.rate_button1);
		rateButton.setOnClickListener(rateButtonListener);
		
		forwardButton = (Button) findViewById(R.id.button_forward);
		forwardButton.setOnClickListener(forwardButtonListener);
		backwardButton = (Button) findViewById(R.id.button_backward);
		backwardButton.setOnClickListener(backwardButtonListener);

		timerButton = (Button) findViewById(R.id.pick_timer);
		timerButton.setOnClickListener(timerListener);

		volumeSeekBar = (SeekBar) findViewById(R.id.seekingBar_volume);
		// The bar spans the stream's volume steps, the same maximum the log mapping in the seek
		// bar listener divides by.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(currentVolume);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarChangeListenerOn);

		timerView = (TextView) findViewById(R.id.timer_view);
		timerView.setText(R.string.text_timer_off);
		// Tapping the countdown text behaves like tapping the timer button.
		timerView.setOnClickListener(timerViewClickListener);

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		// The saved position indexes sBackground, so it must be below the number of sounds.
		mainLayout.setBackgroundDrawable(sBackground[positionInList]);

		// A right swipe goes to the previous sound and a left swipe to the next.
		mainLayout.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				previousSound();
			}

			@Override
			public void onSwipeLeft() {
				nextSound();
			}
		});

		// BroadCast Receiver for wallpaper update.
		wallpaperFilter = new IntentFilter(SoundPlayerService.WALLPAPER_UPDATE_EVENT);
		// Priority sets this receiver's place among ordered-broadcast receivers of the same
		// action.
		wallpaperFilter.setPriority(5);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// BroadCast Receiver for noisy audio and phone state
		filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		receiver = new MyMusicIntentReceiver();
		// onDestroy later casts this field to MyMusicIntentReceiver to reach its phoneListener, so
		// it must stay that type.
		registerReceiver(receiver, filter);

		// Bind to SoundPlayerService
		Intent intent = new Intent(this, SoundPlayerService.class);
		// Binding finishes asynchronously, and isBound only turns true in onServiceConnected. Any
		// check of isBound right after this call sees the value from before the bind, so
		// onServiceConnected shows the pause state of a sound that is already playing.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if (isBound) {
			if (soundService.isMediaPlayerPlaying()) {
				playButton.setBackgroundResource(R.drawable.pause64_);
			}
		}
	}

	// Set on exitDialog listener
	@Override
	public void onBackPressed() {
		// Confirms exit; "no" only closes the dialog, and "yes" may show an interstitial before
		// finishing.
		new AlertDialog.Builder(this).setTitle(R.string.exit_dialog_title).setMessage(R.string.exit_dialog_text)
				.setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The interstitial is offered only when the store_market string equals the
						// GOOGLE_PLAY constant.
						if(getResources().getString(R.string.store_market).equals(StringUtils.GOOGLE_PLAY)){
							AppBrain.getAds().maybeShowInterstitial(MainActivity.this);
						}
						MainActivity.this.finish();
					}
				}).create().show();
	}

	/**
	 * Reads and writes the static sBackground through reflection; for a static field the instance
	 * passed to get and set is ignored. Drawables are loaded only while the array is null, so
	 * later instances reuse them. Any exception is printed, and the field keeps whatever value it
	 * had, because it is assigned only after every drawable has loaded.
	 */
	private void initBackgrounds() {
		try {
			Field field = this.getClass().getDeclaredField("sBackground");
			field.setAccessible(true);
			Drawable[] drawableArray = (Drawable[]) field.get(this);
			if (drawableArray == null) {
				Drawable[] tempArray = new Drawable[getResources().getStringArray(R.array.sounds_array).length];
				// With three sounds in sounds_array this loads the drawables d1, d2 and d3 into
				// slots 0 to 2.
				for (int i = 0; i < getResources().getStringArray(R.array.sounds_array).length; i++) {
					tempArray[i] = getResources().getDrawable(
							getResources().getIdentifier("d" + (i + 1), "drawable", getPackageName()));
				}
				field.set(this, tempArray);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Own menu items report handled; any other item is passed to the superclass.
		boolean handled = true;
		if (item.getItemId() == R.id.howto) {
			showHowTo();
		} else if (item.getItemId() == R.id.helpus) {
			showHelpUs();
		} else if (item.getItemId() == R.id.menu_alarm) {
			setAsAlarm();
		} else if (item.getItemId() == R.id.menu_ringtone) {
			setAsRingtone();
		} else if (item.getItemId() == R.id.menu_wallpaper) {
			setAsWallpaper();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void setAsWallpaper() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// Drawable names are one-based like the sounds: position 4 gives "d5".
		int currentWallpaperId = getResources().getIdentifier("d" + (positionInList + 1), "drawable",
				getPackageName());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Log.d("debug", "widthPixels X heightPixels : " + width + "X" + height);
		try {
			// Asks for a wallpaper the size of the current display, then sets the resource; an
			// IOException only shows an error toast.
			wallpaperManager.suggestDesiredDimensions(width, height);
			wallpaperManager.setResource(currentWallpaperId);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_as_wallpaper_error), Toast.LENGTH_SHORT).show();
		}

	}

	private void setAsAlarm() {
		adView.loadAd(request);
		// The sound is copied only while external storage is mounted; otherwise a toast explains
		// that the card is needed.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			currentSoundTitle = getResources().getStringArray(R.array.sounds_array)[positionInList];
			// The file is named from the sound title plus the dot and mp3 extension constants,
			// inside the public alarms directory.
			File soundFile = copySoundToSD(currentSoundTitle + StringUtils.DOT + StringUtils.FILE_EXT_MP3, currentResId,
					Environment.DIRECTORY_ALARMS);
			// Flags: not a ringtone, is an alarm, with the alarm type for the system default.
			setAlarmOrRingtone(currentSoundTitle, soundFile, false, true, RingtoneManager.TYPE_ALARM);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_as_sdcard_text), Toast.LENGTH_LONG).show();
		}
	}

	private void setAsRingtone() {
		adView.loadAd(request);
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			currentSoundTitle = getResources().getStringArray(R.array.sounds_array)[positionInList];
			File soundFile = copySoundToSD(currentSoundTitle + StringUtils.DOT + StringUtils.FILE_EXT_MP3, currentResId,
					Environment.DIRECTORY_RINGTONES);
			// Same copy into the ringtones directory, flagged as a ringtone and not an alarm.
			setAlarmOrRingtone(currentSoundTitle, soundFile, true, false, RingtoneManager.TYPE_RINGTONE);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_as_sdcard_text), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Registers the copied file in the media store and makes it the system default sound of the
	 * given type.
	 */
	private void setAlarmOrRingtone(String fileName, File soundFile, boolean isRingtone, boolean isAlarm, int type) {
		if (soundFile == null) {
			// A null file means the copy failed and a toast was already shown, so nothing is
			// registered.
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, fileName);
		values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, StringUtils.MIME_TYPE_MP3);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
		values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
		// Any existing media row for the same path is deleted first, so setting the same sound
		// again does not add a second entry.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { soundFile.getAbsolutePath() });
		Uri newUri = getContentResolver().insert(uri, values);
		// The URI of the newly inserted row becomes the default for the type, alarm or ringtone.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
		// The confirmation text is chosen by isAlarm alone; false means the ringtone text.
		if (isAlarm) {
			Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.set_as_alarm_text), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.set_as_ringtone_text), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Read the requested raw resource as a stream and copy it into the public
	 * external storage directory of the given type. Errors while copying are
	 * shown in a toast.
	 */
	private File copySoundToSD(String fileName, int resId, String dirType) {
		File path = Environment.getExternalStoragePublicDirectory(dirType);
		File newSoundFile = new File(path, fileName);

		// Builds an android.resource URI from the package name and numeric resource id to open the
		// raw sound.
		Uri mUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + resId);
		ContentResolver contentResolver = getContentResolver();
		AssetFileDescriptor soundFile = null;

		try {
			soundFile = contentResolver.openAssetFileDescriptor(mUri, "r");
		} catch (FileNotFoundException e) {
		}

		try {
			// Creates the public directory if it does not yet exist before writing into it.
			path.mkdirs();
			// Copies in 1024-byte chunks and writes only the bytes actually read: a 2500-byte
			// sound takes reads of 1024, 1024 and 452 before -1 ends the loop.
			byte[] readData = new byte[1024];
			FileInputStream fis = soundFile.createInputStream();
			FileOutputStream fos = new FileOutputStream(newSoundFile);
			int i = fis.read(readData);

			while (i != -1) {
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}

			// Both streams and the descriptor are closed once the loop has reached end of stream.
			fos.close();
			fis.close();
			soundFile.close();
		} catch (IOException io) {
			io.printStackTrace();
			Toast.makeText(getApplicationContext(), io.getMessage(), Toast.LENGTH_SHORT).show();
			// A failed copy returns null, so the caller sets nothing.
			return null;
		}
		return newSoundFile;
	}

	private void showHelpUs() {
		Intent intent = new Intent(this, HelpUsActivity.class);
		startActivity(intent);
	}

	private void showHowTo() {
		Intent intent = new Intent(this, HowToActivity.class);
		startActivity(intent);
	}

	/**
	 * Advances the selection with wrap-around, updates id, title and background, and restarts
	 * playback at the new sound only if something is already playing.
	 */
	private void nextSound() {
		adView.loadAd(request);
		positionInList++;
		// Wraps past the end: with 10 sounds, position 9 becomes 0.
		if (positionInList >= getResources().getStringArray(R.array.sounds_array).length) {
			positionInList = 0;
		}
		currentResId = getResources().getIdentifier("s" + (positionInList + 1), "raw", getPackageName());
		currentSoundTitle = getResources().getStringArray(R.array.sounds_array)[positionInList];
		mainLayout.setBackgroundDrawable(sBackground[positionInList]);
		// When stopped, only the selection changes; the next play click uses the new
		// positionInList.
		if (isBound) {
			if (soundService.isMediaPlayerPlaying()) {
				float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math.log(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
				soundService.playCommand(positionInList, isRepeat, volume);
			}
		}
	}

	/**
	 * Mirror of nextSound that steps backwards with the same restart rule.
	 */
	private void previousSound() {
		adView.loadAd(request);
		positionInList--;
		// Wraps below the start: position 0 becomes the last index, count minus one.
		if (positionInList < 0) {
			positionInList = getResources().getStringArray(R.array.sounds_array).length - 1;
		}
		currentResId = getResources().getIdentifier("s" + (positionInList + 1), "raw", getPackageName());
		currentSoundTitle = getResources().getStringArray(R.array.sounds_array)[positionInList];
		mainLayout.setBackgroundDrawable(sBackground[positionInList]);
		if (isBound) {
			if (soundService.isMediaPlayerPlaying()) {
				float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math.log(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
				soundService.playCommand(positionInList, isRepeat, volume);
			}
		}
	}

	private View.OnClickListener rateButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the link held in the string resource through a generic view intent.
			intent.setData(Uri.parse(getResources().getString(R.string.leadboltads_app_link_1)));
			startActivity(intent);
		}
	};

	/**
	 * Toggles playback: playing stops and shows the play icon, stopped starts the current sound
	 * with the gain from currentVolume and shows the pause icon. When not bound, the click only
	 * reloads the ad.
	 */
	private View.OnClickListener playButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			if (isBound) {
				if (soundService.isMediaPlayerPlaying()) {
					playButton.setBackgroundResource(R.drawable.play64_);
					soundService.stopCommand();

				} else {
					playButton.setBackgroundResource(R.drawable.pause64_);
					float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math.log(audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
					soundService.playCommand(positionInList, isRepeat, volume);
				}
			}
		}
	};

	private View.OnClickListener forwardButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextSound();
		}
	};

	private View.OnClickListener backwardButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			previousSound();
		}
	};

	/**
	 * Flips between repeat and shuffle, updates the icon and toast, and if a sound is playing
	 * restarts it with the new flag at the same position.
	 */
	private View.OnClickListener shuffleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			if (isRepeat) {
				isRepeat = false;
				shuffleButton.setBackgroundResource(R.drawable.shuffle64_);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_shuffle), Toast.LENGTH_LONG).show();
			} else {
				isRepeat = true;
				shuffleButton.setBackgroundResource(R.drawable.repeat64_);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_repeat), Toast.LENGTH_LONG).show();
			}
			if (isBound) {
				if (soundService.isMediaPlayerPlaying()) {
					float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math.log(audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
					soundService.playCommand(positionInList, isRepeat, volume);
				}
			}
		}
	};

	private View.OnClickListener openButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			String[] items = getResources().getStringArray(R.array.sounds_array);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// The chooser opens with the current sound checked; picking an entry closes it and
			// applies the same updates as next and previous, with no wrap needed since the index
			// comes from the list.
			builder.setSingleChoiceItems(items, positionInList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					positionInList = item;
					currentResId = getResources().getIdentifier("s" + (item + 1), "raw", getPackageName());
					currentSoundTitle = getResources().getStringArray(R.array.sounds_array)[item];
					mainLayout.setBackgroundDrawable(sBackground[item]);
					if (isBound) {
						if (soundService.isMediaPlayerPlaying()) {
							float volume = (float) Math.min(1, 1 - (Math.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - currentVolume) / Math
									.log(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
							soundService.playCommand(positionInList, isRepeat, volume);
						}
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	private View.OnClickListener timerListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Goes through onCreateDialog for TIME_DIALOG_ID; a managed dialog is built on first
			// use and reused on later calls.
			MainActivity.this.showDialog(TIME_DIALOG_ID);
		}
	};

	private View.OnClickListener timerViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Delegates so both views open the same time picker.
			timerButton.performClick();
		}
	};

	// Listener on TimeDialog.
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			adView.loadAd(request);

			timePickerDialog.setTitle(R.string.set_timer);
			long time = convertTimerToMillis(mHour, mMinute);
			// Implement the counter
			if (countDownTimer != null) {
				// Cancelling first keeps a single countdown running when a new time is set.
				countDownTimer.cancel();
			}
			if (time != 0) {
				countDownTimer = new SoundCountDownTimer(time, interval);
				countDownTimer.start();
			}
			// Shows the chosen hours and minutes, with mSecond for the seconds, until the first
			// tick overwrites the text.
			updateDisplay();
		}
	};

	// Stop the timer
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			adView.loadAd(request);
			if (countDownTimer != null) {
				countDownTimer.cancel();
				timerView.setText(R.string.text_timer_off);
			}
		}
	};

	/**
	 * Builds the timer dialog from the saved hour and minute in 24-hour mode; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// make sure that load the saved hour and minute at start up
			timePickerDialog = new MyTimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			timePickerDialog.setTitle(R.string.set_timer);
			// The dialog is given as its own positive-button listener, so its click handling
			// reports the picked time to mTimeSetListener.
			timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_start_timer),
					timePickerDialog);
			timePickerDialog
					.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_stop_timer), cancelListener);
			timePickerDialog.setCanceledOnTouchOutside(true);
			return timePickerDialog;
		}
		return null;
	}

	// convert hour and minutes to milliseconds
	private long convertTimerToMillis(int hour, int minutes) {
		// One hour and 20 minutes gives 80 * 60 * 1000 = 4,800,000 ms; the sum is computed in int
		// before widening to long.
		return (((hour * 60) + minutes) * 60 * 1000);
	}

	// convert millisecond in Timer format
	private String convertMillisToTimer(long millisUntilFinished) {
		// Splits whole seconds into h:m:s and drops the remaining milliseconds: 3,725,999 ms
		// becomes 3725 s, then 1 h, 2 min and 5 s, shown as "01:02:05".
		int seconds = (int) (millisUntilFinished / 1000);
		int hours = seconds / (3600);
		int minutes = (seconds - (hours * 3600)) / 60;
		seconds = seconds - (hours * 3600) - (minutes * 60);
		return pad(hours) + ":" + pad(minutes) + ":" + pad(seconds);
	}

	// update the main activity
	private void updateDisplay() {
		timerView.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)).append(":").append(pad(mSecond)));
	}

	private static String pad(int value) {
		// Single digits get a leading zero: 7 gives "07" and 12 stays "12".
		return (value >= 10) ? String.valueOf(value) : "0" + String.valueOf(value);
	}

	// Service Connection to manage the state Bound/Not_Bound
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Because we have bound to an explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
			// The service reference is set before isBound turns true, so guarded code never sees a
			// bound flag without a service.
			soundService = binder.getService();
			isBound = true;
			// If the service is already playing when the screen binds, the button shows pause to
			// match.
			if (soundService.isMediaPlayerPlaying()) {
				playButton.setBackgroundResource(R.drawable.pause64_);
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			// Once false, every isBound-guarded command is skipped.
			isBound = false;
		}
	};

	// AudioManager broadcast receiver
	public class MyMusicIntentReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				playButton.setBackgroundResource(R.drawable.play64_);
				soundService.stopCommand();
			}
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(TELEPHONY_SERVICE);

				// Each phone-state broadcast registers the same listener, which then gets
				// call-state changes directly from the telephony service.
				telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

		private final PhoneStateListener phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// On ringing the sound is stopped and the play icon shown; any exception from
					// this is ignored.
					try {
						playButton.setBackgroundResource(R.drawable.play64_);
						soundService.stopCommand();
					} catch (Exception ex) {
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Store the timer and sound settings
		pref.edit().putInt(StringUtils.TIMER_MINUTE, mMinute).commit();
		pref.edit().putInt(StringUtils.TIMER_HOUR, mHour).commit();
		pref.edit().putInt(StringUtils.SOUND_POSITION, positionInList).commit();
		pref.edit().putInt(StringUtils.SOUND_VOLUME, currentVolume).commit();
		pref.edit().putBoolean(StringUtils.IS_REPEAT, isRepeat).commit();
		// Detach from the banner ad.
		if (adView != null) {
			adView.destroy();
		}

		if (isBound) {
			// Playback is stopped before unbinding, so the sound ends with the screen.
			soundService.stopCommand();
			unbindService(mConnection);
			isBound = false;
		}
		if (mainLayout.getBackground() != null) {
			// The background comes from the static array, so clearing its callback stops the
			// shared drawable from referencing this destroyed layout.
			mainLayout.getBackground().setCallback(null);
		}
		mainLayout.removeAllViews();
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(receiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(((MyMusicIntentReceiver) receiver).phoneListener, PhoneStateListener.LISTEN_NONE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	// Main Swipe Listener class
	public class OnSwipeTouchListener implements View.OnTouchListener {
		private final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

		public boolean onTouch(View view, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		public void onSwipeRight() {
		}

		public void onSwipeLeft() {
		}

		public void onSwipeTop() {
		}

		public void onSwipeBottom() {
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
			/**
			 * A fling counts as a swipe only if it moves more than 100 pixels on its main axis at
			 * more than 100 pixels per second.
			 */
			private static final int SWIPE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector keep the gesture and later report the
				// fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// The larger movement picks the axis: diffX 150, diffY 40 and velocityX 300 is
					// horizontal, and since diffX is positive it calls onSwipeRight.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
						}
					} else {
						if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffY > 0) {
								onSwipeBottom();
							} else {
								onSwipeTop();
							}
						}
					}
				} catch (Exception exception) {
					// Any exception while reading the events is printed and the fling is left
					// unhandled.
					exception.printStackTrace();
				}
				// Always false, since result is never changed after its declaration.
				return result;
			}
		}
	}
}
