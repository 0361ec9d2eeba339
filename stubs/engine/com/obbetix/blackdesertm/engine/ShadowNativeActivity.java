// Stand-in for NativeActivity's native side (the engine is not loaded here): see the class comment below.
package com.obbetix.blackdesertm.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for NativeActivity's native side (the engine is not loaded here): onCreate runs the
 * plain Activity.onCreate instead of loading the engine library and handing it the window.
 */
@Implements( NativeActivity.class )
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity realNativeActivity;

	@Implementation
	protected void onCreate( Bundle savedInstanceState )
	{
		reflector( ActivityReflector.class, realNativeActivity ).onCreate( savedInstanceState );
	}

	@ForType( Activity.class )
	interface ActivityReflector
	{
		@Direct
		void onCreate( Bundle savedInstanceState );
	}
}
