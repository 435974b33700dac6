/*
 * Adds an AdMogoLayout banner to a given layout, using the key stored as ADMOGO_KEY meta-data in
 * the app manifest. freeAD clears AdMogoManager state.
 */
package com.obsavia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoManager;

public class mogoAd {	
	public void startAD(ViewGroup layout,Activity act){
		// Does nothing if either argument is null.
		if(layout==null ||act==null)
			return;
		
		String mogoKey	= getString(act, "ADMOGO_KEY");
		//mogo网络广告
		AdMogoLayout adMogoLayout = new AdMogoLayout(act, mogoKey);
		// Full width, with height wrapped to the banner's content.
		RelativeLayout.LayoutParams mogoAdLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adMogoLayout, mogoAdLayoutParams);
	}
	
	public void freeAD(Activity act){		
		AdMogoManager.clear();
	}
	
	//读取AndroidManifest中的meta-data
	private static Object readKey(Context context, String key){
		// Returns null when the application has no meta-data, the key is absent or the package
		// lookup fails.
		Object keyObj = null;
		try {
		ApplicationInfo appi = context.getPackageManager()
		.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		Bundle bundle = appi.metaData;
		if (bundle != null) keyObj = bundle.get(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return keyObj;
	}
	
	public static String getString(Context context, String key){
		// A non-String meta-data value makes this cast throw ClassCastException.
		return (String) readKey(context, key);
	}

}
