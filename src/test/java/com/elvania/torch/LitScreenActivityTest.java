/*
 * Drives the screen light: it launches MainActivity with a stored light_source, takes the intent
 * it starts and builds LitScreenActivity from it. It then checks window brightness, fullscreen and
 * the background colour over looper time. It also checks what leaving the lit screen does to
 * MainActivity's static state and camera. Strobe timing is measured with untilChange on the
 * background colour.
 */
package com.elvania.torch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LitScreenActivityTest extends HostSetup {

    /** Launches the main screen and builds the lit screen from the intent it started. */
    static ActivityController<LitScreenActivity> litScreen(MainActivity main) {
	// Takes the first intent the launch queued, so it must run before anything else consumes
	// started intents; the class check fails a launch that opened something else.
	Intent intent = shadowOf(main).getNextStartedActivity();
	assertEquals(LitScreenActivity.class.getName(), intent.getComponent().getClassName());
	return Robolectric.buildActivity(LitScreenActivity.class, intent).setup();
    }

    static int colour(LitScreenActivity lit) {
	// Throws ClassCastException if the root background is not a plain colour.
	return ((ColorDrawable) lit.findViewById(R.id.rLayout).getBackground()).getColor();
    }

    @Test
    public void screenSourceShowsSteadyWhiteFullScreen() {
	prefs("light_source", "2");
	LitScreenActivity lit = litScreen(launch().get()).get();
	WindowManager.LayoutParams params = lit.getWindow().getAttributes();
	assertEquals(1f, params.screenBrightness, 0f);
	assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	// Two seconds of looper time pass to show that steady mode never swaps the colour.
	idle(2000);
	assertEquals(Color.WHITE, colour(lit));
    }

    @Test
    public void strobeSwapsWhiteAndBlackEachPhase() {
	String[] freqs = { "1", "2", "3" };
	// These are the phase lengths expected for each strobe_freq: "1" gives 300 ms, "2" gives 700
	// and "3" gives 1000.
	int[] millis = { 300, 700, 1000 };
	for (int i = 0; i < freqs.length; i++) {
	    prefs("light_source", "2", "light_mode", "2", "strobe_freq", freqs[i]);
	    LitScreenActivity lit = litScreen(launch().get()).get();
	    assertEquals(1f, lit.getWindow().getAttributes().screenBrightness, 0f);
	    assertEquals(Color.WHITE, colour(lit));
	    // The first wait only lines up with a white-to-black switch, since the white phase began
	    // during setup; the next wait times a whole black phase.
	    untilChange(() -> colour(lit));
	    assertEquals(Color.BLACK, colour(lit));
	    assertEquals(millis[i], untilChange(() -> colour(lit)));
	    assertEquals(Color.WHITE, colour(lit));
	}
    }

    @Test
    public void closedStrobeScreenStopsSwapping() {
	prefs("light_source", "2", "light_mode", "2");
	ActivityController<LitScreenActivity> lit = litScreen(launch().get());
	// The screen is closed through destroy before waiting, so any swap still scheduled would
	// change the colour during the 3000 ms below.
	lit.pause().stop().destroy();
	int closed = colour(lit.get());
	idle(3000);
	assertEquals(closed, colour(lit.get()));
    }

    @Test
    public void leavingClearsStateAndReopensCameraForFlash() {
	backCamera("off", "torch");
	prefs("light_source", "3");
	ActivityController<MainActivity> main = launch();
	Camera camera = MainActivity.mCamera;
	// Pausing only the lit screen clears MainActivity.bState and releases the camera MainActivity
	// opened for source "3".
	litScreen(main.get()).pause();
	assertFalse(MainActivity.bState);
	assertTrue(shadowOf(camera).isReleased());
	// Main's own resume then shows the toggle off and opens a new camera, since source "3" still
	// uses the flash.
	main.pause().resume();
	assertFalse(toggle(main.get()).isChecked());
	assertNotNull(MainActivity.mCamera);
    }

    @Test
    public void leavingScreenOnlyLeavesCameraClosed() {
	backCamera("off", "torch");
	prefs("light_source", "2");
	ActivityController<MainActivity> main = launch();
	litScreen(main.get()).pause();
	main.pause().resume();
	// With source "2", resume opens no camera, so mCamera stays null.
	assertNull(MainActivity.mCamera);
    }
}
