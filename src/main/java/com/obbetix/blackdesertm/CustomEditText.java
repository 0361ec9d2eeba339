package com.obbetix.blackdesertm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text field of the inputtext layout. Keys that arrive before the IME sees them (back, escape,
 * enter) go to the listener first; a key the listener handles is consumed.
 */
public class CustomEditText extends EditText
{
	public interface KeyImeChange
	{
		boolean onKeyIme( int keyCode, KeyEvent event );
	}

	private KeyImeChange _keyImeChangeListener = null;

	public CustomEditText( Context context )
	{
		super( context );
	}

	public CustomEditText( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void setKeyImeChangeListener( KeyImeChange listener )
	{
		_keyImeChangeListener = listener;
	}

	@Override
	public boolean onKeyPreIme( int keyCode, KeyEvent event )
	{
		if ( null != _keyImeChangeListener && true == _keyImeChangeListener.onKeyIme( keyCode, event ) )
		{
			return true;
		}
		return super.onKeyPreIme( keyCode, event );
	}
}
