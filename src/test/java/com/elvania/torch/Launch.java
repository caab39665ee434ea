/*
 * Builds the activity that the manifest's launcher intent names, resolved by class name, then
 * prints the toggle state, MainActivity's static light_source and the first activity it started,
 * asserting nothing. It does not extend HostSetup, so no camera, media info or preferences are set
 * up. The launch therefore runs as a first start on a device with no camera.
 */
package com.elvania.torch;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the main screen
 * shows. Run by: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
	Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
		.getLaunchIntentForPackage("com.elvania.torch");
	// asSubclass fails if the launcher component is not an Activity, and a missing launcher intent
	// already fails one step earlier at getComponent.
	Activity main = Robolectric.buildActivity(
		Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
		.setup().get();
	// This is null when the launch started nothing, and then the output reads "nothing".
	Intent opened = shadowOf(main).getNextStartedActivity();
	System.out.println("Started " + main.getClass().getSimpleName()
		+ ": toggle " + (((ToggleButton) main.findViewById(R.id.btn_text)).isChecked() ? "on" : "off")
		+ ", light source " + MainActivity.light_source
		+ ", opened " + (opened == null ? "nothing" : opened.getComponent().getShortClassName()));
    }
}
