/*
 * Stand-in for the ad service's banner view (the real ad SDK is not served here).
 * It is an empty View that layouts can hold: loadAd and destroy fetch and show nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
