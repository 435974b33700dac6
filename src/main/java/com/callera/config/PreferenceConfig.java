package com.callera.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfig {
	public static void setPreferenceData(Context context,String key,String data)
	{		
		// Mode 0 is MODE_PRIVATE, and all keys share the one file named by Config.PREFERENCE_NAME.
		SharedPreferences myPreferences = context.getSharedPreferences(
				Config.PREFERENCE_NAME, 0);
		SharedPreferences.Editor myEditor = myPreferences.edit();
		
		myEditor.putString(key,data);
		
		// Writes synchronously before returning.
		myEditor.commit();
	}
	
	public static String getPreferenceData(Context context,String key,String defaultData)
	{		
		SharedPreferences mPreferences = context.getSharedPreferences(
				Config.PREFERENCE_NAME, 0);
		String ret = mPreferences.getString(key,defaultData);
		return ret;
	}
}
