/*
 * Gives subclasses static helpers that must be called in order. backCamera and prefs come first,
 * because MainActivity reads the camera and the preferences while it launches. launch comes next,
 * then the readers and the clock helpers. Scheduled work runs only when idle or untilChange move
 * the main looper's clock forward, and untilChange uses this to measure a phase length in
 * milliseconds. The helpers share global state: the default preferences, the camera list and
 * MainActivity's static mCamera.
 */
package com.elvania.torch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up the host only: a back camera, the click's media info, the preferences, and the launch
 * from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSetup {

    @Before
    public void knowTheClick() {
	// Every media source gets a 50 ms duration and no preparation delay, so the click sound
	// MainActivity loads can be prepared and started, since Robolectric's MediaPlayer needs such
	// info for any source it plays.
	ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    static Context app() {
	return RuntimeEnvironment.getApplication();
    }

    static void backCamera(String... flashModes) {
	Camera.CameraInfo info = new Camera.CameraInfo();
	info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	// Camera 0 is registered as facing back before it is opened, so Camera.open(0) finds it, both
	// here and in MainActivity.
	ShadowCamera.addCameraInfo(0, info);
	Camera camera = Camera.open(0);
	Camera.Parameters params = camera.getParameters();
	// The given modes become the supported flash modes: ("off", "torch") gives a usable torch and
	// ("off") alone does not, which MainActivityTest relies on.
	shadowOf(params).setSupportedFlashModes(flashModes);
	camera.setParameters(params);
	// Released so the camera is free when MainActivity opens it during launch.
	camera.release();
    }

    /** Stores key, value pairs and marks the first run as done. */
    static SharedPreferences prefs(String... pairs) {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
	// Pairs are read two at a time, so ("light_source", "2") writes one key. An odd count throws
	// at pairs[i + 1], and no pairs writes nothing, which makes prefs() a plain reader.
	for (int i = 0; i < pairs.length; i += 2) {
	    prefs.edit().putString(pairs[i], pairs[i + 1]).commit();
	}
	// Marking first_run in the "MainActivity" file keeps launch off the first-run path; tests that
	// skip prefs, such as the firstRun ones, take that path.
	app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
		.putInt("first_run", 1).commit();
	return prefs;
    }

    static ActivityController<MainActivity> launch() {
	// Builds the activity from the manifest's launcher intent, and setup drives it through create,
	// start and resume before returning.
	Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ToggleButton toggle(MainActivity main) {
	return (ToggleButton) main.findViewById(R.id.btn_text);
    }

    /**
     * Reads the static camera MainActivity holds, so this throws once that camera has been
     * released and set to null.
     */
    static String flashMode() {
	return MainActivity.mCamera.getParameters().getFlashMode();
    }

    static void idle(long millis) {
	// Advances the main looper's clock and runs every task that falls due in that span.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles a millisecond at a time until the state changes; returns how long it held. */
    static long untilChange(Supplier<Object> state) {
	Object before = state.get();
	long start = SystemClock.uptimeMillis();
	// The loop is capped at 5000 steps, so a state that never changes returns 5000 instead of
	// hanging. Each step moves the clock 1 ms, so a 300 ms strobe phase returns 300. The supplier
	// must never return null.
	for (int i = 0; i < 5000 && state.get().equals(before); i++) {
	    idle(1);
	}
	return SystemClock.uptimeMillis() - start;
    }
}
