/*
 * Tells the UI script layer whether a system navigation bar sits on the right edge and how wide it
 * is. Three inputs feed it: system UI visibility changes, window focus changes reported through
 * onWindowFocusChanged, and an orientation sensor listener started in the constructor. Each input
 * ends in one of two private methods that build a script call for JniExportClass.runUIScript. The
 * bar width is measured at construction and measured again whenever it is not positive.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

public class NavigationBarChangeListener implements View.OnSystemUiVisibilityChangeListener
{
	private Activity _loaderActivity = null;
	private OrientationEventListener _orientationEventListener = null;
	private eNavigationBarPositionType _previousOrientation = eNavigationBarPositionType.Right;
	/**
	 * Starts at -1, so nothing is shown until a measurement gives a positive width.
	 */
	private int _navigationBarHeight = -1;

	public NavigationBarChangeListener( Activity loaderActivity )
	{
		_loaderActivity = loaderActivity;
		setNavigationBarHeight();
		setOrientationEventListener();
	}

	@Override
	public void onSystemUiVisibilityChange( int visibility )
	{
		// A cleared fullscreen flag means the system bars are visible.
		if ( 0 == ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) )
		{
			callScript_OnShowNavigationBarToRight();
		}
		else
		{
			callScript_OnHideNavigationBarFromRight();
		}
	}

	public void onWindowFocusChanged( boolean hasWindowFocus )
	{
		if ( true == hasWindowFocus )
		{
			callScript_OnHideNavigationBarFromRight();
		}
		else
		{
			callScript_OnShowNavigationBarToRight();
		}
	}

	public void disableOrientationEventListener()
	{
		_orientationEventListener.disable();
	}

	private void setOrientationEventListener()
	{
		_orientationEventListener = new OrientationEventListener( _loaderActivity, SensorManager.SENSOR_DELAY_NORMAL )
		{
			@Override
			public void onOrientationChanged( int orientation )
			{
				eNavigationBarPositionType currentOrientation;
				// The sensor reports degrees 0 to 359. Only the bands 60 to 120 and 240 to 300
				// change state. Any other value is ignored and the last state is kept, including
				// -1 when the device lies flat.
				if ( 60 < orientation && orientation < 120 )
				{
					currentOrientation = eNavigationBarPositionType.NotRight;
				}
				else if ( 240 < orientation && orientation < 300 )
				{
					currentOrientation = eNavigationBarPositionType.Right;
				}
				else
				{
					return;
				}

				// Only a change of band notifies, so readings within one band send nothing.
				// Because the state starts as Right, a first reading of about 90 is the first to
				// fire.
				if ( _previousOrientation != currentOrientation )
				{
					_previousOrientation = currentOrientation;

					boolean isShowingRightNavigationBar;
					if ( eNavigationBarPositionType.Right == currentOrientation )
					{
						isShowingRightNavigationBar = true;
					}
					else
					{
						isShowingRightNavigationBar = false;
					}

					// The script call runs on the main looper 300 ms later, not on the sensor
					// callback.
					new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
						@Override
						public void run()
						{
							if ( true == isShowingRightNavigationBar )
							{
								callScript_OnShowNavigationBarToRight();
							}
							else
							{
								callScript_OnHideNavigationBarFromRight();
							}
						}
					}, 300 );
				}
			}
		};

		if ( _orientationEventListener.canDetectOrientation() )
		{
			_orientationEventListener.enable();
		}
	}

	private void setNavigationBarHeight()
	{
		WindowManager windowManager = (WindowManager)_loaderActivity.getSystemService( Context.WINDOW_SERVICE );
		Display display = windowManager.getDefaultDisplay();

		Point usableSize = new Point();
		display.getSize( usableSize );

		Point realSize = new Point();
		display.getRealSize( realSize );

		if ( realSize.x >= 0 && usableSize.x >= 0 )
		{
			// With the bar on a side, the widths differ by the bar's thickness: a real width of
			// 2400 minus a usable width of 2274 gives 126. With the bar at the bottom, the
			// difference is 0.
			_navigationBarHeight = realSize.x - usableSize.x;
		}
		else
		{
			Log.i("NavigationBarHelper", "size is wrong. realSize.x: " + realSize.x + ", usableSize.x: " + usableSize.x );
		}
	}

	private void callScript_OnShowNavigationBarToRight()
	{
		// A non-positive width is measured again, since the bar may have moved. If it is still
		// non-positive, no script is sent.
		if ( _navigationBarHeight <= 0 )
		{
			setNavigationBarHeight();
		}

		if ( _navigationBarHeight <= 0 )
		{
			Log.i( "NavigationBarHelper", "navigation bar height is wrong. navigationBarHeight: " + _navigationBarHeight );
			return;
		}

		JniExportClass.runUIScript( "OnShowNavigationBarToRight(" + _navigationBarHeight + ");", true );
	}

	private void callScript_OnHideNavigationBarFromRight()
	{
		JniExportClass.runUIScript( "OnHideNavigationBarFromRight();", true );
	}

	// NavigationBarPositionType
	enum eNavigationBarPositionType
	{
		NotRight,
		Right
	};
}
