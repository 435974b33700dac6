package com.callera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The shelf grid that BookShelf's layout inflates.
 */
public class BookShelfView extends GridView {
	public BookShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
