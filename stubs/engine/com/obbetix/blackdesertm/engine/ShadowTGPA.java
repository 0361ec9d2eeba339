// Stand-in for the engine's TGPA native (not rebuilt here): see the class comment below.
package com.obbetix.blackdesertm.engine;

import com.obbetix.blackdesertm.library.TGPA.TGPA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's TGPA native (not rebuilt here): records the call beside the
 * JniExportClass calls and answers a plain id.
 */
@Implements( TGPA.class )
public class ShadowTGPA
{
	@Implementation
	protected static String getTgpaId()
	{
		ShadowJniExportClass.record( "getTgpaId" );
		return "tgpa-stand-in";
	}
}
