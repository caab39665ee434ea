/*
 * Stand-in for the Google Mobile Ads banner (not served here; ad services are not rebuilt).
 * A plain empty View that the layout inflates; loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This stub extends View, while the library's AdView is a ViewGroup that holds the loaded ad.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
