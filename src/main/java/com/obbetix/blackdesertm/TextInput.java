/*
 * An activity that edits one string for its caller. It loads the "InputText" extra into a
 * CustomEditText and forces the soft keyboard up. Enter or the IME Done action finishes it with
 * RESULT_OK and the edited text under "InputText", unless the text is empty. Back, a tap on the
 * surrounding layout, or empty text finishes with RESULT_CANCELED. When the usable display is
 * narrower than the real screen, an orientation listener moves the field as the device rotates.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextInput extends Activity
{
    private CustomEditText    customEditText;
    private InputMethodManager imm;
    private LinearLayout       editTextView;
    private OrientationEventListener mOrientationEventListener;
    private boolean            _isHasVirtualKey;
    private int                _orientationIndex = -1;

    /**
     * Handles keys reported through the edit text's KeyImeChange hook. Only key-down counts, so
     * the matching key-up doesn't act a second time, and returning true consumes the key.
     */
    private CustomEditText.KeyImeChange onBackPressListener = new CustomEditText.KeyImeChange( )
    {
        @Override
        public boolean onKeyIme( int keyCode, KeyEvent event )
        {
            if( KeyEvent.KEYCODE_BACK == event.getKeyCode( ) && event.getAction( ) == KeyEvent.ACTION_DOWN )
            {
                setResult( RESULT_CANCELED );
                hideKeyboard( );
                finish( );
                return true;
            }
            else if( ( KeyEvent.KEYCODE_ENTER == event.getKeyCode( ) ||
                       KeyEvent.KEYCODE_NUMPAD_ENTER == event.getKeyCode( ) ) &&
                     event.getAction( ) == KeyEvent.ACTION_DOWN )
            {
                endActivitySetInputText( );
                return true;
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener( )
    {
        @Override
        public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
        {
            if( actionId == EditorInfo.IME_ACTION_DONE )
            {
                endActivitySetInputText( );
            }
            // Returning false leaves the editor's own Done handling in place after the text has
            // been submitted.
            return false;
        }
    };

    /**
     * A tap on the outer layout around the field cancels, in the same way Back does.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener( )
    {
        @Override
        public void onClick( View v )
        {
            setResult( RESULT_CANCELED );
            hideKeyboard( );
            finish( );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Immersive mode is set before the content view so the layout is laid out full screen from
        // the start.
        setImmersiveStickyMode( );
        setContentView( R.layout.inputtext );

        this.editTextView = ( LinearLayout ) findViewById( R.id.toplayoutinputtext );
        this.editTextView.setOnClickListener( onClickListener );

        this.customEditText = ( CustomEditText ) findViewById( R.id.inputtext );

        String inputText = getIntent( ).getStringExtra( "InputText" );
        this.customEditText.setText( inputText );
        this.customEditText.requestFocus( );
        this.customEditText.setImeOptions( EditorInfo.IME_ACTION_UNSPECIFIED );
        // This call replaces the options set on the previous line, so the field ends with only
        // IME_FLAG_NO_FULLSCREEN.
        this.customEditText.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN );
        this.customEditText.setKeyImeChangeListener( onBackPressListener );
        this.customEditText.setOnEditorActionListener( onEditorActionListener );

        this.imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
        // SHOW_FORCED opens the keyboard right away, without waiting for the user to tap the
        // field.
        this.imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );

        this._isHasVirtualKey = isHasVirtualHomeButton( );

        if ( true == this._isHasVirtualKey ) {
            mOrientationEventListener = new OrientationEventListener( this, SensorManager.SENSOR_DELAY_NORMAL ) {
                @Override
                public void onOrientationChanged( int orientation ) {
                    // The listener reports -1 when the device lies flat; this is clamped to 0.
                    // orientation / 90 then maps 0-89 to 0, 90-179 to 1, 180-269 to 2 and 270-359
                    // to 3.
                    orientation = orientation < 0 ? 0 : orientation;
                    int currentOrientationIndex = orientation / 90;

                    // _orientationIndex starts at -1, so the first reading always applies a
                    // layout; after that only a change of quadrant relays the field.
                    if ( TextInput.this._orientationIndex != currentOrientationIndex ) {
                        TextInput.this._orientationIndex = currentOrientationIndex;
                        changeTextFieldSizeForVirtualKey ( _orientationIndex );
                    }
                }
            };
            // Without orientation sensing the listener stays disabled and the field keeps its
            // layout.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }
    }

    /**
     * Only quadrants 0 and 2 move the field; 1 and 3 leave it where it is. It spans the usable
     * width, which leaves out the navigation bar, and sits at the bottom, aligned right for 0 and
     * left for 2. RelativeLayout params assume the field's parent is a RelativeLayout.
     */
    public void changeTextFieldSizeForVirtualKey( int orientation ) {
        if( orientation == 0 || orientation == 2) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if( orientation == 0 ) {
                lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            } else { // orientation == 2
                lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            }
            this.customEditText.setLayoutParams( lp );
        }
    }

    /**
     * Compares the real screen width with the usable width, e.g. 2340 against 2208 gives true.
     * Since only widths are compared, a difference in height alone gives false.
     */
    public boolean isHasVirtualHomeButton() {
        boolean rt = true;
        WindowManager windowManager = getWindowManager();
        Display defaultDisp = windowManager.getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();
        defaultDisp.getRealMetrics(realMetrics);

        int realWidth = realMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisp.getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;

        rt =  (realWidth - displayWidth) > 0;

        return rt;
    }

    @Override
    protected void onStart( )
    {
        super.onStart( );
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );
    }

    @Override
    protected void onPause( )
    {
        super.onPause( );
        // The keyboard is hidden on both pause and stop so it doesn't stay up over whatever comes
        // next.
        closeKeybaord( );
    }
    @Override
    protected void onStop( )
    {
        super.onStop( );
        closeKeybaord( );
    }


    @Override
    protected void onDestroy( )
    {
        // The listener exists only when a virtual key was detected, hence the null check before
        // stopping its sensor callbacks.
        if ( null != mOrientationEventListener ) {
            mOrientationEventListener.disable( );
        }
        super.onDestroy( );
    }

    public void closeKeybaord( )
    {
        imm.hideSoftInputFromWindow( customEditText.getWindowToken( ), 0 );
        customEditText.clearFocus( );
    }

    private void setImmersiveStickyMode( )
    {
        getWindow( ).getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    private void hideKeyboard( )
    {
        InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( customEditText.getWindowToken( ), 0 );
    }

    /**
     * Empty text is returned as a cancel. Otherwise the text goes back under the same "InputText"
     * key that onCreate read it from.
     */
    private void endActivitySetInputText( )
    {
        String inputTextLocal = customEditText.getText( ).toString( );
        if( null == inputTextLocal || 0 == inputTextLocal.length( ) )
        {
            setResult( RESULT_CANCELED );
        }
        else
        {
            Intent intent = new Intent( );
            intent.putExtra( "InputText", inputTextLocal );
            setResult( RESULT_OK, intent );
        }

        hideKeyboard( );
        finish( );
    }
}
