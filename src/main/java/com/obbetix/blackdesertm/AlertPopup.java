package com.obbetix.blackdesertm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the "message" extra that Loader.alertNativePopup passes in an alert, and finishes once it
 * is confirmed.
 */
public class AlertPopup extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		new AlertDialog.Builder( this )
			.setMessage( getIntent().getStringExtra( "message" ) )
			.setCancelable( false )
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					finish();
				}
			} )
			.show();
	}
}
