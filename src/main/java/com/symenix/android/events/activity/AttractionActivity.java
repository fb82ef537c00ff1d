/*
 * Displays the player grid page layout as soon as the activity is created, with no other setup of
 * its own.
 */
package com.symenix.android.events.activity;

import android.app.Activity;
import android.os.Bundle;

import com.symenix.android.events.R;

public class AttractionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_grid_page);
	}
	
	public void setUI(int size){
	
	}
}
