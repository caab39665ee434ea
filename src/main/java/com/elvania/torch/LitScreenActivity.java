/*
 * Shows a full-screen, title-less layout with the window brightness forced to maximum, either as a
 * steady light or as a white/black strobe, chosen in onCreate from MainActivity.light_mode. The
 * strobe is a runnable that re-posts itself on mHandler every freq milliseconds and flips mSwap
 * each time. onStart sets freq from the "strobe_freq" preference, and onDestroy removes the
 * pending runnable. onPause sets MainActivity.bState to false and releases MainActivity's static
 * camera.
 */
package com.elvania.torch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LitScreenActivity extends Activity {
    private RelativeLayout rLayout;
    WindowManager.LayoutParams layoutParams;
    /**
     * True means the next run of mRunnable paints white; false means it paints black.
     */
    private boolean mSwap = true;
    private Handler mHandler = new Handler();
    
     /**
      * Strobe half-period in milliseconds, set in onStart and read by mRunnable each time it
      * reschedules itself.
      */
     Integer freq;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.activity_lit_screen);

	rLayout = (RelativeLayout) findViewById(R.id.rLayout);
	layoutParams = getWindow().getAttributes();
	// A light_mode of 1 gives a steady white screen; any other value starts the strobe.
	if (MainActivity.light_mode == 1) {
	    fullBright();
	} else {
	    strobe();
	}

    }
        
    @Override
    public void onStart() {
	super.onStart();

	SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);

	String freqPref = sharedPref.getString("strobe_freq", "3");
	Integer strobe_freq = Integer.parseInt(freqPref);
	// Maps the preference to a delay: 1 gives 300 ms, 2 gives 700 ms, and 3 (the default) gives
	// 1000 ms; any other value leaves freq unchanged.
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
    }

    public void fullBright() {
	layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
	getWindow().setAttributes(layoutParams);
    }

    public void strobe() {
	layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
	getWindow().setAttributes(layoutParams);

	mHandler.post(mRunnable);

    }

    /**
     * Each run paints one colour and schedules the next, so a full white-then-black cycle takes 2
     * × freq, for example 2000 ms at the default of 1000.
     */
    private final Runnable mRunnable = new Runnable() {
	public void run() {
	    if (mSwap) {
		rLayout.setBackgroundColor(Color.WHITE);
		mSwap = false;
		mHandler.postDelayed(mRunnable, freq);
	    } else {
		rLayout.setBackgroundColor(Color.BLACK);
		mSwap = true;
		mHandler.postDelayed(mRunnable, freq);
	    }
	}
    };
 
/**
 * Clears the shared on flag and frees the camera while this screen is away; MainActivity.onResume
 * reopens the camera if the chosen source needs the flash.
 */
@Override 
protected void onPause() {
         super.onPause();
         MainActivity.bState = false;
         if ( MainActivity.mCamera != null) {
            MainActivity. mCamera.release();
            MainActivity. mCamera = null;
         }     
     }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Stops the self-rescheduling loop so it no longer runs against a destroyed activity.
	mHandler.removeCallbacks(mRunnable);
    }
}
