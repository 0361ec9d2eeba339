// Part of the native engine stand-in (libBlackDesertM, not rebuilt here): see the class comment below.
package com.obbetix.blackdesertm.engine;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the engine stand-in: lets Robolectric clear the engine's call record before each test,
 * as it does for its own shadows. The shadows themselves are listed in robolectric.properties.
 */
public class EngineShadowProvider implements ShadowProvider
{
	@Override
	public void reset( ClassTracker classTracker )
	{
		ShadowJniExportClass.reset();
	}

	@Override
	public String[] getProvidedPackageNames()
	{
		return new String[ 0 ];
	}

	@Override
	public Collection< Map.Entry< String, String > > getShadows()
	{
		return Collections.emptyList();
	}
}
