/*
 * Starts Loader with REORDER_TO_FRONT, so a running Loader comes forward instead of starting
 * again, then finishes itself.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationLoadActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Log.e("Abyss", "NotificationLoadActivity call");
		Intent launchToLoader = new Intent( this, Loader.class );

		launchToLoader.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		startActivity( launchToLoader );
		finish();
	}
}
