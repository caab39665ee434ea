/*
 * Shows the settings list by inflating res/xml/preferences straight into the activity, with no
 * fragment, through PreferenceActivity's own loader.
 */
package com.elvania.torch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen below API 11, without fragments. It edits the same preferences as
 * setPrefActivity.
 */
public class prefAct_old extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// This call is deprecated on the activity since API 11, which is why onCreate carries the
	// suppression.
	addPreferencesFromResource(R.xml.preferences);
    }
}
