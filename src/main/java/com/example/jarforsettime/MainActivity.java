package com.example.jarforsettime;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.linux.basics.R;

/**
 * Activity that only sets a content view and inflates an options menu.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daemon);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_daemon, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
