/*
 * Application class that only defers onCreate to AnoApplication.
 */
package com.obbetix.blackdesertm.library;

import com.ano.gshell.AnoApplication;

public class GlobalApplication extends AnoApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
