/*
 * Forwards straight to the set list screen and closes, so it never stays on the back stack.
 */
package com.solmedor.setdiyer.ChainActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmedor.setdiyer.Activities.SetListActivity;

public class RediractActivity extends Activity {

	@Override
	public void onCreate(Bundle s){
		super.onCreate(s);
		Intent intent = new Intent(RediractActivity.this, SetListActivity.class);
		startActivity(intent);
		finish();
	}
}
