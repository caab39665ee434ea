/*
 * Torch screen whose toggle button lights the camera flash, a full-bright screen
 * (LitScreenActivity) or both, either steadily or as a strobe. State is held in static fields
 * (mCamera, bState, light_source, light_mode) that LitScreenActivity also reads and changes.
 * onCreate opens the back camera, stores a first-run default light source based on flash
 * detection, reads preferences and lights up at once because bState starts true. Each click flips
 * bState and then calls light() or strobe(), or flash_off(). The flash strobe is a runnable that
 * re-posts itself while bState stays true. The options menu opens settings, store pages and a
 * feedback mail.
 */
package com.elvania.torch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppSDK;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

    final Context context = this;

    private Parameters mParams;
    /**
     * Shared with LitScreenActivity, which releases it and sets it to null on pause; null means no
     * camera is open.
     */
    public static Camera mCamera;
    private boolean mSwap = true;
    private Handler mHandler = new Handler();

    /**
     * 1 selects the flash, 2 the lit screen and 3 both, as dispatched in light() and strobe().
     */
    public static Integer light_source;
    public static Integer strobe_freq;
    /**
     * 1 selects a steady light and 2 a strobe.
     */
    public static Integer light_mode;
    public static boolean bState = false;
    MediaPlayer mp;
    /**
     * Flash strobe half-period in milliseconds, set by strobe_flash.
     */
    public Integer freq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
	setContentView(R.layout.activity_main);

	
    
	// Set ads
	AdView adView = (AdView) this.findViewById(R.id.adView);
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);

	findViewById(R.id.btn_text).setOnClickListener(this);
	
	// Set before turnOn so the light comes on as soon as the app starts.
	bState = true;
	// The camera has to be open before setDefault, because checkFlash returns false when mCamera
	// is null, and the default would then be the screen.
	mCamera = getCameraInstance();
	setDefault();
	readPref();
	turnOn();

    }

    /**
     * On the first run only, stores light_source "1" when a flash exists and "2" otherwise, then
     * marks first_run so later launches skip this.
     */
    private void setDefault() {
	if (firstRun()) {
	    SharedPreferences sharedPref;
	    SharedPreferences.Editor editor;

	    if (checkFlash()) {
		sharedPref = PreferenceManager
			.getDefaultSharedPreferences(this);
		editor = sharedPref.edit();
		editor.putString("light_source", "1");
		editor.commit();
	    } else {
		sharedPref = PreferenceManager
			.getDefaultSharedPreferences(this);
		editor = sharedPref.edit();
		editor.putString("light_source", "2");
		editor.commit();
	    }

	    sharedPref = getPreferences(Context.MODE_PRIVATE);
	    editor = sharedPref.edit();
	    editor.putInt("first_run", 1);
	    editor.commit();
	}
    }

    /*
     * Check for the first run
     */
    private boolean firstRun() {
	// first_run is kept in this activity's own preference file, apart from the default shared
	// preferences that readPref reads.
	SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
	Integer first_run = sharedPref.getInt("first_run", 0);

	return first_run == 0;
    }

    public void readPref() {
	SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);
	// Defaults to "3" (both sources) when no value is stored; the preferences are stored as
	// strings and parsed to Integer here.
	String source = sharedPref.getString("light_source", "3");
	light_source = Integer.parseInt(source);
	String mode = sharedPref.getString("light_mode", "1");
	light_mode = Integer.parseInt(mode);

    }

    public void turnOn() {
	ToggleButton btn;
	btn = (ToggleButton) findViewById(R.id.btn_text);
	btn.setChecked(bState);
	if (bState == true) {
	    // Values of light_mode other than 1 or 2 turn nothing on.
	    switch (light_mode) {
	    case 1:
		light();
		break;

	    case 2:
		strobe();
		break;
	    }
	}

    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onResume() {
	super.onResume();
	ToggleButton btn;
	btn = (ToggleButton) findViewById(R.id.btn_text);
	btn.setChecked(bState);
	readPref();
	// Reopens the camera when the source needs the flash and the camera was released, for example
	// by LitScreenActivity.onPause.
	boolean uses_flash = (light_source == 1 | light_source == 3);
	if ((uses_flash & (mCamera == null))) {
	    mCamera = getCameraInstance();
	}

    }

    @Override
    public void onClick(View v) {

	// Toggles first, so the light methods below see the new bState.
	toggle();
	playSound();
	if (bState) {
	    switch (light_mode) {
	    case 1:
		light();
		break;
	    case 2:
		strobe();
		break;
	    }
	} else {
	    flash_off();
	}

    }

    private void toggle() {

	bState = !bState;

	ToggleButton btn;
	btn = (ToggleButton) findViewById(R.id.btn_text);
	btn.setChecked(bState);

    }

    /**
     * Reports a usable flash only if a camera is open, its current flash mode is non-null, and the
     * supported modes are not empty and are not just "off". It also stores the parameters in
     * mParams, which flashOn, flash_on and flash_off then change, so it must run before them.
     */
    private boolean checkFlash() {
	boolean bCheck = false;

	if (mCamera == null) {
	    bCheck = false;
	} else {
	    mParams = mCamera.getParameters();

	    if (mParams.getFlashMode() == null) {
		bCheck = false;
	    } else {
		List<String> supported = mParams.getSupportedFlashModes();

		// Check if camera flash exists
		if ((supported == null) || (supported.isEmpty())
			|| (supported.size() == 1 && supported.get(0).equals(
				Parameters.FLASH_MODE_OFF))) {
		    bCheck = false;
		} else {
		    bCheck = true;
		}

	    }
	}
	return bCheck;
    }

    private void flashOn() {
	String sFlashMode;

	if (checkFlash()) {
	    if (mCamera != null) {
		if (bState) {
		    sFlashMode = Parameters.FLASH_MODE_TORCH;
		} else {
		    sFlashMode = Parameters.FLASH_MODE_OFF;
		}

		mParams.setFlashMode(sFlashMode);
		mCamera.setParameters(mParams);
	    }

	} else {
	    // With no flash, shows a message and toggles back so bState and the button show the light
	    // as off.
	    Toast.makeText(getApplicationContext(),
		    getResources().getString(R.string.no_flash),
		    Toast.LENGTH_LONG).show();
	    toggle();
	}

    }

    private void light() {
	switch (light_source) {
	case 1:
	    flashOn();
	    break;
	case 2:
	    litScreen();
	    break;
	case 3:
	    flashOn();
	    litScreen();
	    break;
	}
    }

    /**
     * Returns the first back-facing camera that opens; the c == null test skips later cameras once
     * one is open, and a failed open lets the loop try the next back camera. Returns null if none
     * opens.
     */
    public Camera getCameraInstance() {
	Camera.CameraInfo info = new Camera.CameraInfo();
	Camera c = null;
	for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
	    Camera.getCameraInfo(i, info);
	    if (c == null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
		try {
		    c = Camera.open(i); // attempt to get a Camera instance
		} catch (Exception e) {
		    // Camera is not available (in use or does not exist)
		    e.printStackTrace();
		}
	    }
	}
	return c;
    }

    private void litScreen() {

	// The lit screen starts only when the light is on.
	if (bState) {
	    Intent intent = new Intent(this, LitScreenActivity.class);
	    startActivity(intent);
	}
    }

    private void strobe() {

	switch (light_source) {
	case 1:
	    strobe_flash();
	    break;
	case 2:
	    litScreen();
	    break;
	case 3:
	    strobe_flash();
	    litScreen();
	    break;
	}
    }

    private void strobe_flash() {

	SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);

	String freqPref = sharedPref.getString("strobe_freq", "3");
	strobe_freq = Integer.parseInt(freqPref);
	// 1 gives 300 ms, 2 gives 700 ms, and 3 (the default) gives 1000 ms per half-cycle.
	switch (strobe_freq) {
	case 1:
	    freq = 300;
	    break;
	case 2:
	    freq = 700;
	    break;
	case 3:
	    freq = 1000;
	    break;
	}

	if (checkFlash()) {
	    // Removes any pending run before posting, so repeated taps do not start parallel loops
	    // that would toggle faster.
	    mHandler.removeCallbacks(mRunnable);
	    mHandler.post(mRunnable);
	}
    }

    private void flash_on() {

	if ((checkFlash()) && (mCamera != null)) {
	    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	    mCamera.setParameters(mParams);
	}
    }

    private void flash_off() {

	if ((checkFlash()) && (mCamera != null)) {
	    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    mCamera.setParameters(mParams);
	}
    }

    /**
     * Alternates torch and off every freq milliseconds while bState is true; once bState is false
     * it stops rescheduling, and onClick turns the flash off through flash_off.
     */
    private final Runnable mRunnable = new Runnable() {
	public void run() {
	    if (bState) {
		if (mSwap) {
		    flash_on();
		    mSwap = false;
		    mHandler.postDelayed(mRunnable, freq);
		} else {
		    flash_off();
		    mSwap = true;
		    mHandler.postDelayed(mRunnable, freq);
		}
	    }
	}
    };

    /**
     * Shows the no-flash message and closes the activity.
     */
    public void gameOver() {
	Toast.makeText(this, R.string.no_flash, Toast.LENGTH_LONG).show();
	finish();
    }

    @Override
    protected void onDestroy() {

	super.onDestroy();
	// Stops the strobe loop and releases the camera so it is not left open after this activity is
	// destroyed.
	mHandler.removeCallbacks(mRunnable);
	if (mCamera != null) {
	    mCamera.release();
	    mCamera = null;
	}
    }

    /**
     * Builds a new MediaPlayer for each click when "pref_sound" is on (default true); the
     * completion listener releases it once the sound ends.
     */
    private void playSound() {
	Boolean sound_on;
	SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);
	sound_on = sharedPref.getBoolean("pref_sound", true);

	if (sound_on) {
	    mp = MediaPlayer.create(this, R.raw.click);
	    mp.setOnCompletionListener(new OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
		    mp.release();
		}
	    });
	    mp.start();
	}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

	// Inflate the menu; this adds items to the action bar
	getMenuInflater().inflate(R.menu.action_bar_menu, menu);
	return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handled items return true to consume the selection; others go to the superclass.
	switch (item.getItemId()) {
	case R.id.settings:
	    settings();
	    return true;
	case R.id.rate_us:
	    callDialog();
	    return true;
	case R.id.more_apps:
	    callDialog_more();
	    return true;
	case R.id.feedback:
	    send_mail();
	    return true;
	default:
	    return super.onOptionsItemSelected(item);
	}

    }

    public void callDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	// "Yes" opens this app's store page through callStore_torch; "No" only dismisses the dialog.
	builder.setMessage(R.string.dialog_rate)
		.setPositiveButton(R.string.choice_yes,
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				callStore_torch();
			    }
			})
		.setNegativeButton(R.string.choice_no,
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    }
			}).setTitle(R.string.dialog_title);

	AlertDialog alertDialog = builder.create();
	alertDialog.show();
    }

    public void callStore_torch() {
	// The store link is built from the package_id string resource.
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
		+ this.getString(R.string.package_id)));
	startActivity(intent);

    }

    public void callDialog_more() {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	// "Yes" opens the developer's store search through callStore_andro; "No" only dismisses the
	// dialog.
	builder.setMessage(R.string.dialog_more)
		.setPositiveButton(R.string.choice_yes,
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				callStore_andro();
			    }
			})
		.setNegativeButton(R.string.choice_no,
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    }
			}).setTitle(R.string.more_apps);

	AlertDialog alertDialog = builder.create();
	alertDialog.show();

    }

    public void callStore_andro() {
	// The search query is built from the dev_name string resource.
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
		+ this.getString(R.string.dev_name)));
	startActivity(intent);

    }

    public void settings() {

	// ----- Call old or new activity depending on version----------
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    Intent intent = new Intent();

	    // API 11 and later use setPrefActivity, older versions use prefAct_old; onResume reads the
	    // preferences again when this activity returns to the front.
	    intent.setClass(this, setPrefActivity.class);

	    startActivityForResult(intent, 0);
	} else {
	    Intent intent = new Intent();
	    intent.setClass(this, prefAct_old.class);
	    startActivityForResult(intent, 0);

	}

    }

    public void send_mail() {
	Intent intent = new Intent(Intent.ACTION_SEND);
	// The recipient comes from a string resource; the chooser lets the user pick the mail app.
	String[] recipients = { this.getString(R.string.contact_mail) };
	intent.putExtra(Intent.EXTRA_EMAIL, recipients);
	
	intent.putExtra(
		Intent.EXTRA_SUBJECT,
		"User feedback:" + this.getString(R.string.app_name));

	intent.setType("text/html");
	startActivity(Intent.createChooser(intent, "Send mail"));
    }

}
