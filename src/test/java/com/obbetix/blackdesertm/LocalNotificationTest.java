/*
 * Drives Loader's local push scheduling against Robolectric's alarm and notification shadows.
 * SetLocalPush must set an RTC wakeup alarm and record the notification ID in the app's
 * SharedPreferences. When the alarm fires, it must post a notification whose tap goes through
 * NotificationLoadActivity back to Loader. The second test shows that a push reusing an ID
 * replaces the earlier alarm, and that resuming Loader cancels shown notifications, scheduled
 * alarms and the stored ID list. POST_NOTIFICATIONS is granted before each test.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class LocalNotificationTest
{
	/**
	 * Key under which Loader keeps the scheduled notification IDs, in the preferences file named
	 * after the package.
	 */
	private static final String IDS_KEY = "com.obbetix.blackdesertmLocalNotification";

	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void grantNotifications()
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf( app ).grantPermissions( Manifest.permission.POST_NOTIFICATIONS );
		alarms = shadowOf( (AlarmManager)app.getSystemService( Context.ALARM_SERVICE ) );
		notifications = shadowOf( (NotificationManager)app.getSystemService( Context.NOTIFICATION_SERVICE ) );
	}

	@Test
	public void localPushPostsNotificationThatBringsLoaderBack() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Read from the shadow clock before scheduling so the trigger time can be checked exactly:
		// a delay of 60 gives now plus 60000 ms, so the third argument is in seconds.
		long now = ShadowSystem.currentTimeMillis();

		loader.SetLocalPush( "Your boss respawned", "World Boss", 60, 5 );

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals( AlarmManager.RTC_WAKEUP, alarm.getType() );
		assertEquals( now + 60000, alarm.getTriggerAtMs() );
		// The list is stored as bracketed, comma-separated IDs; in these tests each ID is 30000
		// plus the last SetLocalPush argument, so 5 gives 30005.
		assertEquals( "[30005]", storedIds() );

		alarms.fireAlarm( alarm );
		// Firing delivers the alarm's broadcast; idling the main looper lets the posted work
		// create the notification before it is read.
		shadowOf( Looper.getMainLooper() ).idle();

		List< Notification > shown = notifications.getAllNotifications();
		assertEquals( 1, shown.size() );
		assertEquals( "World Boss", shown.get( 0 ).extras.getString( NotificationCompat.EXTRA_TITLE ) );
		assertEquals( "Your boss respawned", shown.get( 0 ).extras.getString( NotificationCompat.EXTRA_TEXT ) );

		// Sending the content PendingIntent only records the started activity on the application
		// shadow, so the test builds NotificationLoadActivity from that intent itself.
		shown.get( 0 ).contentIntent.send();
		Intent tapped = shadowOf( app ).getNextStartedActivity();
		assertEquals( NotificationLoadActivity.class.getName(), tapped.getComponent().getClassName() );

		NotificationLoadActivity opened = Robolectric.buildActivity( NotificationLoadActivity.class, tapped ).setup().get();
		Intent toLoader = shadowOf( opened ).getNextStartedActivity();
		assertEquals( Loader.class.getName(), toLoader.getComponent().getClassName() );
		// The whole flag value is compared, so no other flag may be set beside
		// FLAG_ACTIVITY_REORDER_TO_FRONT.
		assertEquals( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, toLoader.getFlags() );
		assertTrue( opened.isFinishing() );
	}

	@Test
	public void resumeCancelsShownNotificationsAndStoredAlarms()
	{
		ActivityController< Loader > controller = Robolectric.buildActivity( Loader.class ).setup();
		Loader loader = controller.get();

		loader.SetLocalPush( "old", "A", 60, 1 );
		loader.SetLocalPush( "new", "A", 120, 1 );
		loader.SetLocalPush( "other", "B", 300, 2 );
		// Both pushes with ID 1 share one alarm, so three calls leave two alarms and two stored
		// IDs.
		assertEquals( 2, alarms.getScheduledAlarms().size() );
		assertEquals( "[30001,30002]", storedIds() );

		// The earliest remaining alarm is ID 1's 120 s one, and its notification carries the
		// replacing text.
		alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "new", notifications.getAllNotifications().get( 0 ).extras.getString( NotificationCompat.EXTRA_TEXT ) );

		// Pausing and resuming runs Loader's resume path, which must remove every notification,
		// cancel both alarms and empty the stored list.
		controller.pause().resume();

		assertEquals( 0, notifications.getAllNotifications().size() );
		assertEquals( 0, alarms.getScheduledAlarms().size() );
		assertEquals( "", storedIds() );
	}

	private String storedIds()
	{
		// Returns an empty string when nothing is stored, the same value expected once the list is
		// cleared.
		return app.getSharedPreferences( app.getPackageName(), Context.MODE_PRIVATE ).getString( IDS_KEY, "" );
	}
}
