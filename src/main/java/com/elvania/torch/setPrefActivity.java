/*
 * Fills the whole content view with one PreferenceFragment, and that fragment inflates the
 * settings list in its own onCreate.
 */
package com.elvania.torch;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Settings screen for API 11 and up. The fragment edits res/xml/preferences in the default
 * SharedPreferences, which MainActivity reads again in onResume.
 */
public class setPrefActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// replace removes any fragment already in android.R.id.content, such as one restored after
	// recreation, so only one settings list is ever shown.
	getFragmentManager().beginTransaction()
		.replace(android.R.id.content, new PrefFragment()).commit();
    }

    /**
     * Static with the implicit no-argument constructor, so the framework can recreate the fragment
     * by itself.
     */
    public static class PrefFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	}
    }
}
