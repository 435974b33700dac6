/*
 * Stores and reads string values by key in the app's private shared-preferences file. A value
 * written by setPreferenceData is returned by getPreferenceData for the same key, and the given
 * default is returned when the key is absent.
 */
package com.callera.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfig {
	public static void setPreferenceData(Context context,String key,String data)
	{		
		// All keys share the one file named by Config.PREFERENCE_NAME.
		SharedPreferences myPreferences = context.getSharedPreferences(
				Config.PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = myPreferences.edit();
		
		myEditor.putString(key,data);
		
		myEditor.commit();
	}
	
	public static String getPreferenceData(Context context,String key,String defaultData)
	{		
		SharedPreferences mPreferences = context.getSharedPreferences(
				Config.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return mPreferences.getString(key,defaultData);
	}
}
