/*
 * Clicks the options menu items on a launched MainActivity and checks the intents they start.
 * Settings opens setPrefActivity, whose fragment writes the keys MainActivity reads again on
 * resume. rate_us and more_apps open a yes/no dialog, where yes starts a market intent and no
 * starts nothing. Feedback wraps a mail intent in a chooser. menu and answer drop the launch's own
 * intent first, so the next intent comes from the click.
 */
package com.elvania.torch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends HostSetup {

    /** Clicks a menu item after the launch's own intents; returns the activity it started. */
    static Intent menu(MainActivity main, int item) {
	// Drops one intent queued by the launch, such as the lit screen started for source "2"; it is
	// null when none was queued.
	shadowOf(main).getNextStartedActivity();
	shadowOf(main).clickMenuItem(item);
	return shadowOf(main).getNextStartedActivity();
    }

    static Intent answer(MainActivity main, int item, int button) {
	menu(main, item);
	AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
	dialog.getButton(button).performClick();
	// Runs the work the button click posted on the main looper, such as closing the dialog, before
	// checking that the dialog is gone.
	idle(0);
	assertFalse(dialog.isShowing());
	// Null when the button starts nothing, as with BUTTON_NEGATIVE.
	return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsEditPreferencesReadOnResume() {
	prefs("light_source", "2");
	ActivityController<MainActivity> main = launch();
	Intent intent = menu(main.get(), R.id.settings);
	assertEquals(setPrefActivity.class.getName(), intent.getComponent().getClassName());
	setPrefActivity settings = Robolectric.buildActivity(setPrefActivity.class, intent).setup().get();
	PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
		.findFragmentById(android.R.id.content);
	// setValue stores each value in the default preferences, as a choice made in the list would.
	for (String key : new String[] { "light_source", "light_mode", "strobe_freq" }) {
	    ((ListPreference) fragment.findPreference(key)).setValue("2");
	}
	assertNotNull(fragment.findPreference("pref_sound"));
	// Pausing and resuming makes MainActivity read the preferences again, so light_mode reflects
	// the "2" just stored.
	main.pause().resume();
	assertEquals(2, (int) MainActivity.light_mode);
	assertEquals("2", prefs().getString("strobe_freq", null));
	// The pre-API 11 screen inflates the same XML, so pref_sound is found there too.
	assertNotNull(Robolectric.buildActivity(prefAct_old.class).setup().get()
		.findPreference("pref_sound"));
    }

    @Test
    public void rateUsYesOpensStorePage() {
	Intent intent = answer(launch().get(), R.id.rate_us, DialogInterface.BUTTON_POSITIVE);
	assertEquals(Intent.ACTION_VIEW, intent.getAction());
	assertEquals("market://details?id=com.elvania.torch", intent.getDataString());
    }

    @Test
    public void moreAppsYesSearchesDeveloper() {
	MainActivity main = launch().get();
	Intent intent = answer(main, R.id.more_apps, DialogInterface.BUTTON_POSITIVE);
	assertEquals("market://search?q=pub:" + main.getString(R.string.dev_name),
		intent.getDataString());
    }

    @Test
    public void dialogsNoOpenNothing() {
	MainActivity main = launch().get();
	assertNull(answer(main, R.id.rate_us, DialogInterface.BUTTON_NEGATIVE));
	// Each answer drops an intent before clicking, and here that intent is null because the
	// previous dialog started nothing.
	assertNull(answer(main, R.id.more_apps, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void feedbackOffersMailToContact() {
	MainActivity main = launch().get();
	Intent chooser = menu(main, R.id.feedback);
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	// The chooser carries the mail intent itself in EXTRA_INTENT.
	Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	assertEquals(Intent.ACTION_SEND, mail.getAction());
	assertArrayEquals(new String[] { main.getString(R.string.contact_mail) },
		mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	assertEquals("User feedback:Torch", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
