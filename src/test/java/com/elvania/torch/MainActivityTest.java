/*
 * Covers MainActivity through the HostSetup helpers. It checks how the first start chooses
 * light_source from the back camera's flash modes, and how the toggle switches the torch and plays
 * a click. It also checks the no_flash warning, both sources at once, strobe timing on the flash
 * mode, and cleanup on destroy. Tests that skip prefs run the first-start path; the others store
 * first_run and choose the source themselves.
 */
package com.elvania.torch;

import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostSetup {

    /**
     * Null when light_source was never stored.
     */
    static String storedSource() {
	return PreferenceManager.getDefaultSharedPreferences(app()).getString("light_source", null);
    }

    @Test
    public void firstRunWithTorchStoresFlashAndLightsAtOnce() {
	backCamera("off", "torch");
	MainActivity main = launch().get();
	// On first start a torch mode makes the flash the source, and the light is already on after
	// launch.
	assertEquals("1", storedSource());
	assertTrue(toggle(main).isChecked());
	assertEquals("torch", flashMode());
	// The layout's adView inflates as the AdView class under stubs.
	assertTrue(main.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void firstRunWithoutUsableFlashStoresScreen() {
	backCamera("off");
	launch();
	// A camera that offers only "off" counts as having no usable flash.
	assertEquals("2", storedSource());
    }

    @Test
    public void firstRunWithoutCameraStoresScreen() {
	// With no camera at all, the screen source is stored, mCamera stays null and the lit screen
	// starts at once.
	MainActivity main = launch().get();
	assertEquals("2", storedSource());
	assertNull(MainActivity.mCamera);
	assertEquals(LitScreenActivity.class.getName(),
		shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleSwitchesTorchAndClicks() {
	backCamera("off", "torch");
	prefs("light_source", "1");
	MainActivity main = launch().get();
	// The launch lit the torch, so the first click turns it off and starts the click sound on the
	// player MainActivity keeps in mp.
	toggle(main).performClick();
	assertFalse(toggle(main).isChecked());
	assertEquals("off", flashMode());
	assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mp).getState());
	toggle(main).performClick();
	assertTrue(toggle(main).isChecked());
	assertEquals("torch", flashMode());
    }

    @Test
    public void noClickWhenSoundIsOff() {
	backCamera("off", "torch");
	// prefs returns the default preferences, so pref_sound can be set off before launch; mp then
	// stays null.
	prefs("light_source", "1").edit().putBoolean("pref_sound", false).commit();
	MainActivity main = launch().get();
	toggle(main).performClick();
	assertNull(main.mp);
    }

    @Test
    public void flashSourceWithoutFlashWarnsAndTurnsBackOff() {
	backCamera("off");
	prefs("light_source", "1");
	MainActivity main = launch().get();
	// A stored flash source with no torch mode shows the no_flash toast and leaves both the toggle
	// and bState off.
	assertEquals(main.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
	assertFalse(toggle(main).isChecked());
	assertFalse(MainActivity.bState);
    }

    @Test
    public void bothSourcesLightTorchAndScreen() {
	backCamera("off", "torch");
	prefs("light_source", "3");
	MainActivity main = launch().get();
	assertEquals("torch", flashMode());
	assertEquals(LitScreenActivity.class.getName(),
		shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void strobeFlashesTorchEachPhase() {
	backCamera("off", "torch");
	prefs("light_source", "1", "light_mode", "2", "strobe_freq", "1");
	MainActivity main = launch().get();
	assertEquals("torch", flashMode());
	// The first wait lines up with a switch; the second times a whole off phase, which is 300 ms
	// for strobe_freq "1".
	untilChange(HostSetup::flashMode);
	assertEquals("off", flashMode());
	assertEquals(300, untilChange(HostSetup::flashMode));
	assertEquals("torch", flashMode());
	toggle(main).performClick();
	// After switching off, two seconds pass and the flash stays off, so no strobe step keeps
	// running.
	idle(2000);
	assertEquals("off", flashMode());
    }

    @Test
    public void switchingOffAndOnKeepsOneStrobeLoop() {
	backCamera("off", "torch");
	prefs("light_source", "1", "light_mode", "2", "strobe_freq", "1");
	MainActivity main = launch().get();
	// The toggle is switched off and on 100 ms into a phase. Two whole 300 ms phases after that
	// show a single loop, since a second loop out of step would cut the phases short.
	idle(100);
	toggle(main).performClick();
	toggle(main).performClick();
	untilChange(HostSetup::flashMode);
	assertEquals(300, untilChange(HostSetup::flashMode));
	assertEquals(300, untilChange(HostSetup::flashMode));
    }

    @Test
    public void gameOverWarnsAndCloses() {
	MainActivity main = launch().get();
	// Called directly, with no camera set up; it shows the same no_flash text before finishing.
	main.gameOver();
	assertEquals(main.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
	assertTrue(main.isFinishing());
    }

    @Test
    public void closingReleasesCameraAndStopsStrobe() {
	backCamera("off", "torch");
	prefs("light_source", "1", "light_mode", "2");
	ActivityController<MainActivity> controller = launch();
	Camera camera = MainActivity.mCamera;
	// destroy alone must release the camera, clear mCamera and remove every scheduled strobe step;
	// ZERO from getNextScheduledTaskTime means nothing is queued on the main looper.
	controller.destroy();
	assertTrue(shadowOf(camera).isReleased());
	assertNull(MainActivity.mCamera);
	idle(3000);
	assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
