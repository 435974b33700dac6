// Stand-in for the e-book reader's main activity (a renderer, not rebuilt here):
// it shows which book it was asked to open through the "BookPath" extra.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FBReader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("BookPath"));
		setContentView(text);
	}
}
