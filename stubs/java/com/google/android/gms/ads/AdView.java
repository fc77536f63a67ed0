/*
 * Stand-in for Google Mobile Ads' AdView (not served by any registry here). An ad service is not
 * rebuilt: this plain view only keeps the banner's place in the layout and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing here; the real AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest peticion) {
	}

	public void destroy() {
	}
}
