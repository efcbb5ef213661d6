/*
 * Shows a list of sounds named by a string array and lets the user play them or install one as the
 * phone's alarm, ringtone or notification sound. Playback goes through SoundPlayerService, which
 * this activity binds to in onCreate; the connection callback fills soundService and isBound, and
 * every play tap checks isBound first. Tapping or long-pressing a row opens a context menu whose
 * choice flows through setAs, copySoundToSD and setAlarmOrRingtone: the raw resource is copied to
 * public external storage, registered in MediaStore and made the default. Nearly every user action
 * also reloads the banner ad with the shared request.
 */
package com.renvovo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.renvovo.core.list.sounds.R;
import com.renvovo.sounds.core.HowToActivity;
import com.renvovo.sounds.core.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainScreen extends Activity {

	/**
	 * Banner view and the request built once in onCreate; most handlers reuse both to reload the
	 * ad.
	 */
	private AdView adView;
	private AdRequest request;
	private SoundPlayerService soundService;
	private ImageView ringtonesView;
	private ImageView gamesView;
	/**
	 * Set and cleared only by mConnection and onDestroy; soundService must not be used while this
	 * is false.
	 */
	private boolean isBound = false;
	private ListView list_main;
	/**
	 * Row whose sound was last started from its play icon, or -1 when the user stopped it by
	 * tapping that same row again.
	 */
	private int positionInList = -1;
	/**
	 * Row from the last plain tap, used by onContextItemSelected only when the menu item carries
	 * no AdapterContextMenuInfo.
	 */
	private int positionInContextMenu = -1;
	
	private View.OnClickListener ringtonesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(getResources().getString(R.string.toneshub_link)));
		    startActivity(i);
		}
	};
	
	private View.OnClickListener gamesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adView.loadAd(request);
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(getResources().getString(R.string.leadboltads_app_link_1)));
		    startActivity(i);
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);
		
        request = new AdRequest();
        request.setTestDevices(StringUtils.TEST_DEVICES);
        
		adView = (AdView) this.findViewById(R.id.adView);
        this.adView.loadAd(request);
        
        //AppBrain SDK
        AppBrain.init(this);
        
        ringtonesView = (ImageView) findViewById(R.id.icon_image_sound);
		ringtonesView.setOnClickListener(ringtonesListener);
		
		gamesView = (ImageView) findViewById(R.id.icon_image_games);
		gamesView.setOnClickListener(gamesListener);
		
		list_main = (ListView) findViewById(R.id.myList);
		// The adapter inflates one row per entry of sounds_array, so row positions match array
		// indexes and the raw resource numbers used by setAs and the service.
		list_main.setAdapter(new ListSoundAdapter(MainScreen.this));
		list_main.setOnItemClickListener(listListener);
		
		// Registering lets a long press open the same context menu that listListener opens on a
		// tap.
		registerForContextMenu(list_main);
		
		
		Intent intentBind = new Intent(this, SoundPlayerService.class);
		// BIND_AUTO_CREATE creates the service if needed; binding completes asynchronously, so
		// isBound stays false until onServiceConnected runs.
		bindService(intentBind, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Only onServiceConnected sets soundService; onServiceDisconnected clears just the flag.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
		        IBinder service) {
		    // Bound to SoundPlayerService, cast the IBinder and get the service instance
		    SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
		    soundService = binder.getService();
		    isBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			 isBound = false;
		}
	  };
	  
	 
	  
	  private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			adView.loadAd(request);
			// Opening the menu for the tapped row gives it that row's item info, as a long press
			// does; the tapped row is kept here too.
			positionInContextMenu = position;
			list_main.showContextMenuForChild(v);
		}
	}; 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		adView.loadAd(request);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		adView.loadAd(request);
		int localPosition;
		// A long press and a plain tap both supply AdapterContextMenuInfo for their row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(info != null)
			localPosition = info.position;
		else
			localPosition = positionInContextMenu;
		// Each menu entry pairs a RingtoneManager type with the matching public directory, so the
		// copied file lands where the system lists that kind of sound.
		if (item.getItemId() == R.id.context_menu_alarm) {
			// The RingtoneManager type is passed on as the default-sound type.
			setAs(localPosition, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
			return true;
		} else if (item.getItemId() == R.id.context_menu_ringtone) {
			setAs(localPosition, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
			return true;
		} else if (item.getItemId() == R.id.context_menu_notification) {
			setAs(localPosition, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS);
			return true;
		} 
		
		// Items other than the three sound types fall through to the default handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Expects a zero-based row index; position 0 maps to raw resource "s1" and to title prefix
	 * plus sounds_array[0], and the copied file is that title followed by the dot and mp3
	 * extension.
	 */
	private void setAs(int position, int type, String dir) { 
		adView.loadAd(request);
		
		int currentResId = getResources().getIdentifier("s" + (position+1), "raw", getPackageName()); 
		String currentSoundTitle = getResources().getString(R.string.prefix) + getResources().getStringArray(R.array.sounds_array)[position];
	
		String extStorageState = Environment.getExternalStorageState();
        // Without mounted external storage nothing is copied; only the sdcard toast is shown.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            File filePath = copySoundToSD(currentSoundTitle + StringUtils.DOT + StringUtils.FILE_EXT_MP3, currentResId, dir);
            
            // Each case sets exactly one of the ringtone, alarm and notification flags, matching
            // the type also passed on; the default case does nothing.
            switch (type) {
               case RingtoneManager.TYPE_RINGTONE:
                  setAlarmOrRingtone(currentSoundTitle, filePath, true, false, false, type);
                  break;
                  
               case RingtoneManager.TYPE_NOTIFICATION:
            	  setAlarmOrRingtone(currentSoundTitle, filePath, false, false, true, type);
            	  break;
            	  
               case RingtoneManager.TYPE_ALARM:
            	  setAlarmOrRingtone(currentSoundTitle, filePath, false, true, false, type);
            	  break;
               default:
                  break;
            }
        } else {
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_as_sdcard_text),
                    Toast.LENGTH_LONG).show();
        }
	}
	
	private void setAlarmOrRingtone(String fileName, File soundFile, boolean isRingtone, boolean isAlarm, boolean isNotification, int type) {
		
		// copySoundToSD returns null on failure, in which case nothing is written to MediaStore
		// and no default is changed.
		if (soundFile == null) {
			return;
		}
		ContentValues values = new ContentValues();
        // DATA is the absolute path of the copied file; the same path is the key for the delete
        // below.
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, StringUtils.MIME_TYPE_MP3);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
		
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
	    // Removing any earlier row for this path before inserting keeps a repeated setting of the
	    // same sound from leaving duplicate MediaStore entries.
	    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { soundFile.getAbsolutePath() });
	    Uri newUri = this.getContentResolver().insert(uri, values);

	    // The new row's URI becomes the system default for the given type (alarm, ringtone or
	    // notification).
	    RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
	    // The confirmation text follows the flags in order alarm, ringtone, then notification for
	    // anything else.
	    if(isAlarm) {
	    	Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.set_as_alarm_text),
			        Toast.LENGTH_LONG).show();
	    } else if (isRingtone) {
	    	Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.set_as_ringtone_text),
			        Toast.LENGTH_LONG).show();
	    } else {
	    	Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.set_as_notification_text),
			        Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Copies the raw resource into the public directory for dirType and returns the target file,
	 * or null when the copy fails; an existing file of that name is overwritten.
	 */
	private File copySoundToSD(String fileName, int resId, String dirType) { 

		// The target directory is created with mkdirs inside the try below, before the output
		// stream is opened.
		File musicDir = Environment.getExternalStoragePublicDirectory(dirType);
	    File newSoundFile = new File(musicDir, fileName);

	    // Addresses the raw resource through an android.resource URI so the content resolver can
	    // open it as a file descriptor.
	    Uri mUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + resId);

	    ContentResolver mCR = this.getContentResolver();
	    AssetFileDescriptor soundFile = null;
	    
	    try {
	    	soundFile = mCR.openAssetFileDescriptor(mUri, "r");
		} catch (FileNotFoundException e) {
		}
	    
	    try {
	        musicDir.mkdirs();
	        // Copies in 1024-byte chunks, writing only the i bytes each read returned, until read
	        // returns -1 at end of stream.
	        byte[] readData = new byte[1024];
	        FileInputStream fis = soundFile.createInputStream();
	        FileOutputStream fos = new FileOutputStream(newSoundFile);

	        int i = fis.read(readData);
	        while (i != -1)
	        {
	          fos.write(readData, 0, i);
	          i = fis.read(readData);
	        }
	        fos.close();
	        fis.close();
	        soundFile.close();
		} catch (IOException io)
		{        
		    // The error message is shown, and null is returned, so nothing is set.
		    io.printStackTrace();
		    Toast.makeText(getApplicationContext(), io.getMessage(),
			        Toast.LENGTH_SHORT).show();
		    return null;
		}

	    return newSoundFile;
	}
	
	/**
	 * Row views for the sound list; getItem and getItemId return the position itself, as rows need
	 * no other data.
	 */
	public class ListSoundAdapter extends BaseAdapter {
		Context mContext;
		
		public final int ICONS_CREATE = getResources()
				.getStringArray(R.array.sounds_array).length;

		public ListSoundAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count is reread from the resource array on each call, so it always equals the
			// array length.
			return getResources().getStringArray(R.array.sounds_array).length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is; only its title, icon and click listener are reset
			// below.
			if (v == null) {
				LayoutInflater li = getLayoutInflater();
				v = li.inflate(R.layout.icon, null);
			}
			
			TextView tv = (TextView)v.findViewById(R.id.icon_title);
			tv.setText(getResources().getStringArray(R.array.sounds_array)[position]);
			
			ImageView iv;
			iv = (ImageView) v.findViewById(R.id.icon_image);
			iv.setImageResource(R.drawable.play64_);
			
			// A new listener is set on every bind so the captured position is the row now shown,
			// not the one the recycled view held before.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					adView.loadAd(request);
					// Taps are ignored until the service is bound.
					if(isBound) {
						// Toggle rule: tapping the playing row stops it and clears positionInList;
						// tapping another row while one plays stops it and starts the new one;
						// with nothing playing, the tapped row starts, even if it was the last one
						// played.
						if (soundService.isMediaPlayerPlaying()) {
							
							soundService.stopCommand();
							if(positionInList == position) {
								positionInList = -1;
							} else {
								positionInList = position;
								soundService.playCommand(position, false);
							}
						} else {
							positionInList = position;
							soundService.playCommand(position, false);
						}
					}
				}
			});
			
			v.setBackgroundColor(MainScreen.this.getResources().getColor(android.R.color.darker_gray));

			return v;
		}

	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    adView.destroy();
	    // Unbind from the service
	    if (isBound) {
	    	soundService.stopCommand();
	        unbindService(mConnection);
	        isBound = false;
	    }
	}
	
	@Override
    public void onBackPressed() {
    	new AlertDialog.Builder(this)
        .setTitle(R.string.exit_dialog_title)
        .setMessage(R.string.exit_dialog_text)
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The interstitial is offered only when the store_market string equals the Google
				// Play value; the activity finishes either way once the user confirms.
				if(MainScreen.this.getResources().getString(R.string.store_market).equals(StringUtils.GOOGLE_PLAY)) {
					AppBrain.getAds().maybeShowInterstitial(MainScreen.this);
				}
				finish();
			}
		}).create().show();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		adView.loadAd(request);
		
		// The ringtones and games entries open the same links as the two header icons.
		if (item.getItemId() == R.id.howto) {
			showHowTo();
			return true;
		} else if (item.getItemId() == R.id.helpus) {
			showHelpUs();
			return true;
		} else if (item.getItemId() == R.id.ringtones) {
			ringtones();
			return true;
		} else if (item.getItemId() == R.id.games) {
			games();
			return true;
		} else if (item.getItemId() == R.id.rateus) {
			rateus();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

	private void ringtones() {
		adView.loadAd(request);
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(getResources().getString(R.string.toneshub_link)));
	    startActivity(i);
	}
	
	private void games() {
		adView.loadAd(request);
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(getResources().getString(R.string.leadboltads_app_link_1)));
	    startActivity(i);
	}
	
	private void rateus() {
		adView.loadAd(request);
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(getResources().getString(R.string.market_rate_link)));
	    startActivity(i);
	}

	private void showHelpUs() {
		adView.loadAd(request);
		Intent i = new Intent(Intent.ACTION_VIEW);
	    String link = getResources().getString(R.string.market_all_apps_link);
	    i.setData(Uri.parse(link));
	    startActivity(i);
	}

	private void showHowTo() {
		adView.loadAd(request);
		Intent i = new Intent(this, HowToActivity.class);
		startActivity(i);
	}
	
}
