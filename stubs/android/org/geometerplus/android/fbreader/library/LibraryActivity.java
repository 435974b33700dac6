// Stand-in for the e-book reader's library screen (not rebuilt here): a plain screen.
package org.geometerplus.android.fbreader.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LibraryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Library");
		setContentView(text);
	}
}
