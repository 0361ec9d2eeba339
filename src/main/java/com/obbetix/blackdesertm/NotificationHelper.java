/*
 * Builds and posts status bar notifications through one shared instance returned by getInstance.
 * Each show method creates the notification channel on first use and takes the next ID from its
 * kind's counter. It then posts the notification and returns a NotificationHolder that pairs the
 * builder with that ID. Callers keep the holder: updateProgressNotification and
 * finishProgressNotification post again under the same ID, and a destroy method cancels by it. The
 * counters and the channel flag are instance state shared by every caller.
 */
package com.obbetix.blackdesertm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public final class NotificationHelper
{

	/**
	 * IDs of each kind start just above its base, so the first simple notification is 1001 and the
	 * first progress one is 3001. The kinds stay apart only while fewer than 1000 of one kind have
	 * been posted.
	 */
	static final int SIMPLE_TYPE_ID_BASE = 1000;
	static final int DEFAULT_TYPE_ID_BASE = 2000;
	static final int PROGRESS_TYPE_ID_BASE = 3000;
	static final int EXPENDABLE_TYPE_ID_BASE = 4000;
	static final int BIGTEXT_TYPE_ID_BASE = 5000;
	static final int BIGPICTURE_TYPE_ID_BASE = 6000;

	final static String _key_Title = "Title";
	final static String _key_Body = "Body";

	private static final String CHANNEL_ID = "com.obbetix.blackdesertm.notification.channel";

	final static String _key_UseSound = "UseSound";
	final static String _key_UseBadge = "UseBadge";

	/**
	 * Each counter is incremented before each post and lives only in memory, so it starts again at
	 * its base in a new process. showSimpleNotification and showSimpleMessageNotification share
	 * the simple counter, so their IDs never collide with each other.
	 */
	private int _notifySimpleUniqueID = SIMPLE_TYPE_ID_BASE;
	private int _notifyDefaultUniqueID = DEFAULT_TYPE_ID_BASE;
	private int _notifyProgressUniqueID = PROGRESS_TYPE_ID_BASE;
	private int _notifyExpendableUniqueID = EXPENDABLE_TYPE_ID_BASE;
	private int _notifyBigTextUniqueID = BIGTEXT_TYPE_ID_BASE;
	private int _notifyBigPictureUniqueID = BIGPICTURE_TYPE_ID_BASE;

	/**
	 * Returned so a caller can post the same notification again with new content, which replaces
	 * it because the ID is the same, or can cancel it. As an inner class, each holder also keeps a
	 * reference to the helper.
	 */
	public class NotificationHolder
	{
		public NotificationCompat.Builder builder;
		public int notifyUniqueID;

		public NotificationHolder( NotificationCompat.Builder builder, int notifyUniqueID )
		{
			this.builder = builder;
			this.notifyUniqueID = notifyUniqueID;
		}
	}

	private NotificationManager _notificationManager = null;
	/**
	 * Set once the channel exists. Below Android O it is set straight away. Every show method
	 * checks it before building.
	 */
	private boolean _isIntializeChannel = false;

	private NotificationCompat.Builder _progressNotificationBuilder = null;

	private NotificationHelper()
	{
	}

	/**
	 * Holder-class idiom: the JVM creates the instance once, when getInstance first touches
	 * Singleton.
	 */
	public static NotificationHelper getInstance()
	{
		return Singleton.instance;
	}

	private static class Singleton
	{
		private static final NotificationHelper instance = new NotificationHelper();
	}

	public void initChannels( Context context )
	{
		// Android before O has no channel API, and builders ignore the channel ID there, so the
		// flag is only marked.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
		{
			_isIntializeChannel = true;
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		// Creating a channel with an ID that already exists does not add a second one, so a
		// repeated call does no harm. Default importance means sound without heads-up display on O
		// and later.
		NotificationChannel channel = new NotificationChannel( CHANNEL_ID, "com.obbetix.blackdesertm.notification", NotificationManager.IMPORTANCE_DEFAULT );

		String description = "BlackDesertM Notification";
		channel.setDescription( description );

		notificationManager.createNotificationChannel( channel );

		_isIntializeChannel = true;
	}

	/**
	 * Posts a notification that dismisses itself when tapped. If context is null, it returns null
	 * without posting.
	 */
	public NotificationHolder showSimpleNotification( Context context, String title, String body )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifySimpleUniqueID++;

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );

		builder.setSmallIcon( R.drawable.ic_notification ).setPriority( NotificationCompat.PRIORITY_DEFAULT ).setDefaults( Notification.DEFAULT_SOUND )
			   .setCategory( "msg" ).setAutoCancel( true ).setContentTitle( title ).setContentText( body );

		// On Lollipop and later, the category "msg" set above is replaced by "event" and the
		// notification is fully visible on the lock screen.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			builder.setCategory( "event" ).setPriority( Notification.PRIORITY_DEFAULT ).setVisibility( Notification.VISIBILITY_PUBLIC );
		}

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.notify( _notifySimpleUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifySimpleUniqueID );
	}

	// Head-up Notification
	public NotificationHolder showSimpleMessageNotification( Context context, String title, String body )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifySimpleUniqueID++;

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );

		// PRIORITY_MAX is what sets this apart from showSimpleNotification before Android O. From
		// O on, the priority is ignored and the channel's importance applies.
		builder.setSmallIcon( R.drawable.ic_notification ).setPriority( NotificationCompat.PRIORITY_MAX ).setDefaults( Notification.DEFAULT_SOUND )
			   .setCategory( "msg" ).setAutoCancel( true ).setContentTitle( title ).setContentText( body );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			builder.setCategory( "event" ).setPriority( Notification.PRIORITY_MAX ).setVisibility( Notification.VISIBILITY_PUBLIC );
		}

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.notify( _notifySimpleUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifySimpleUniqueID );
	}

	public void destroySimpleNotification( Context context, NotificationHolder holder )
	{
		if ( null == context )
		{
			return;
		}

		int destroyID = 0;

		if ( null != holder )
		{
			destroyID = holder.notifyUniqueID;
		}

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.cancel( destroyID );
	}

	public NotificationHolder createProgressNotification( Context context, String title, String body )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifyProgressUniqueID++;

		// Tapping opens Loader. Request code 0 makes every progress notification share one
		// PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
		Intent notificationIntent = new Intent( context, Loader.class );
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );
		// Starts as a determinate bar at 0 of 100.
		builder.setSmallIcon( R.drawable.ic_notification ).setCategory( "progress" ).setContentTitle( title ).setContentText( body )
			   .setTicker( "Progress notification created" ).setProgress( 100, 0, false ).setContentIntent( pendingIntent );

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.notify( _notifyProgressUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifyProgressUniqueID );
	}

	public void updateProgressNotification( Context context, NotificationHolder progressNotificationHolder, String title, String body, int percent )
	{
		if ( null == context )
		{
			return;
		}

		if ( null == progressNotificationHolder )
		{
			return;
		}

		// Reuses the holder's builder, so settings not changed here, such as the content intent,
		// carry over.
		NotificationCompat.Builder builder = progressNotificationHolder.builder;
		if ( null == builder )
		{
			return;
		}

		int _updatePrgressID = progressNotificationHolder.notifyUniqueID;
		// percent is on a 0 to 100 scale; for example, 45 fills 45% of the bar. Posting under the
		// existing ID replaces the shown notification instead of adding one.
		builder.setContentTitle( title ).setCategory( "progress" ).setContentText( body ).setProgress( 100, percent, false ).setSmallIcon( R.drawable.ic_notification );

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.notify( _updatePrgressID, builder.build() );
	}

	public void finishProgressNotification( Context context, NotificationHolder progressNotificationHolder, String title, String body )
	{
		if ( null == context )
		{
			return;
		}

		if ( null == progressNotificationHolder )
		{
			return;
		}

		NotificationCompat.Builder builder = progressNotificationHolder.builder;
		if ( null == builder )
		{
			return;
		}

		int _updatePrgressID = progressNotificationHolder.notifyUniqueID;
		// A max and progress of 0 remove the bar, and auto-cancel lets a tap dismiss the finished
		// notification.
		builder.setContentTitle( title ).setCategory( "progress" ).setContentText( body ).setAutoCancel( true ).setProgress( 0, 0, false )
			   .setSmallIcon( R.drawable.ic_notification );

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.notify( _updatePrgressID, builder.build() );
	}

	public void destroyProgressNotification( Context context, NotificationHolder progressNotificationHolder )
	{
		if ( null == context )
		{
			return;
		}

		if ( null == progressNotificationHolder )
		{
			return;
		}

		int _updatePrgressID = progressNotificationHolder.notifyUniqueID;
		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.cancel( _updatePrgressID );
	}

	public NotificationHolder showExpandableInBoxNotification( Context context, String title, String summaryText, int largeResourceid, String[] lineItems, PendingIntent pendingIntent )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifyExpendableUniqueID++;

		Bitmap largeIcon = null;
		NotificationCompat.InboxStyle inbox = null;

		// A resource ID of 0 falls back to the app's notification icon for the large icon.
		if ( 0 == largeResourceid )
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_notification );
		}
		else
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), largeResourceid );
		}

		inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle( title );

		// A null lineItems array gives an inbox that shows only its title.
		if ( null != lineItems )
		{
			for ( String item : lineItems )
			{
				inbox.addLine( item );
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );

		builder.setTicker( title ).setPriority( NotificationCompat.PRIORITY_DEFAULT ).setLargeIcon( largeIcon ).setSmallIcon( R.drawable.ic_notification )
			   .setContentTitle( title ).setContentText( summaryText ).setStyle( inbox );

		if ( null != pendingIntent )
		{
			builder.setContentIntent( pendingIntent );
		}

		// This method and the two after it post through NotificationManagerCompat rather than the
		// framework manager. Cancelling by the same ID still works through either manager.
		NotificationManagerCompat _notificationManager = NotificationManagerCompat.from( context );
		_notificationManager.notify( _notifyExpendableUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifyExpendableUniqueID );
	}

	public NotificationHolder showBigTextNotification( Context context, String title, String summaryText, int largeResourceid, String subTitle, String expandableText,
													   PendingIntent pendingIntent )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifyBigTextUniqueID++;

		Bitmap largeIcon = null;
		NotificationCompat.BigTextStyle bigText = null;

		if ( 0 == largeResourceid )
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_notification );
		}
		else
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), largeResourceid );
		}

		// expandableText appears when the notification is expanded, and subTitle is the summary
		// line.
		bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText( expandableText );
		bigText.setSummaryText( subTitle );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );

		builder.setSmallIcon( R.drawable.ic_notification ).setPriority( NotificationCompat.PRIORITY_DEFAULT ).setContentTitle( title ).setLargeIcon( largeIcon )
			   .setStyle( bigText );

		if ( null != pendingIntent )
		{
			builder.setContentIntent( pendingIntent );
		}

		NotificationManagerCompat _notificationManager = NotificationManagerCompat.from( context );
		_notificationManager.notify( _notifyBigTextUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifyBigTextUniqueID );
	}

	public NotificationHolder showBigPictureNotification( Context context, String title, String summaryText, int largeResourceid, Bitmap bigImageBitmap,
														  PendingIntent pendingIntent )
	{
		if ( null == context )
		{
			return null;
		}

		if ( false == _isIntializeChannel )
		{
			initChannels( context );
		}

		_notifyBigPictureUniqueID++;

		Bitmap largeIcon = null;
		NotificationCompat.BigPictureStyle bigPicture = null;

		if ( 0 == largeResourceid )
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_notification );
		}
		else
		{
			largeIcon = BitmapFactory.decodeResource( context.getResources(), largeResourceid );
		}

		// bigImageBitmap appears when the notification is expanded; largeIcon shows in the
		// collapsed form.
		bigPicture = new NotificationCompat.BigPictureStyle();
		bigPicture.bigPicture( bigImageBitmap );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );

		builder.setSmallIcon( R.drawable.ic_notification ).setPriority( NotificationCompat.PRIORITY_DEFAULT ).setContentTitle( title ).setLargeIcon( largeIcon )
			   .setContentIntent( pendingIntent ).setStyle( bigPicture );

		if ( null != pendingIntent )
		{
			builder.setContentIntent( pendingIntent );
		}

		NotificationManagerCompat _notificationManager = NotificationManagerCompat.from( context );
		_notificationManager.notify( _notifyBigPictureUniqueID, builder.build() );

		return new NotificationHolder( builder, _notifyBigPictureUniqueID );
	}

	/**
	 * Cancels by the holder's ID alone, so it works for a notification of any kind. A null context
	 * or holder does nothing.
	 */
	public void destroyNotification( Context context, NotificationHolder notificationHolder )
	{
		if ( null == context )
		{
			return;
		}

		if ( null == notificationHolder )
		{
			return;
		}

		int destroyNotificationID = notificationHolder.notifyUniqueID;

		NotificationManager _notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		_notificationManager.cancel( destroyNotificationID );
	}

}
