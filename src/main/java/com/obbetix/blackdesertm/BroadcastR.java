package com.obbetix.blackdesertm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires for the alarms that Loader.SetLocalPush schedules and posts the local notification.
 * Tapping it opens NotificationLoadActivity, which brings the game back to the front.
 */
public class BroadcastR extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String title = intent.getStringExtra( "title" );
		String message = intent.getStringExtra( "message" );
		int index = intent.getIntExtra( "index", 0 );

		Intent launchIntent = new Intent( context, NotificationLoadActivity.class );
		launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		PendingIntent pendingIntent = PendingIntent.getActivity( context, index, launchIntent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

		NotificationHelper.getInstance().showExpandableInBoxNotification( context, title, message, 0,
			new String[] { message }, pendingIntent );
	}
}
