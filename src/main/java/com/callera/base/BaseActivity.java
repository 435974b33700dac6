package com.callera.base;

import android.app.Activity;
import android.widget.TextView;

import com.obrivan.bookshelf.R;

/**
 * Base of the app's screens: each draws its own bar, whose title is R.id.txtTitle.
 */
public class BaseActivity extends Activity {
	public void setBarTitle(String title) {
		((TextView) findViewById(R.id.txtTitle)).setText(title);
	}
}
