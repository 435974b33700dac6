// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): an empty view that shows no ads.
package com.admogo;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdMogoLayout extends FrameLayout {
	public AdMogoLayout(Activity activity, String key) {
		super(activity);
	}
}
