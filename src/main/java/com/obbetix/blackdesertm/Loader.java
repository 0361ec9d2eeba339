/*
 * Hosts the native game engine in a NativeActivity and connects it to Android services. A static
 * initializer loads the native libraries before any instance exists. onCreate then builds the
 * helpers, the background download processor, the volume, battery and input-device listeners, and
 * immersive full-screen mode. Lifecycle callbacks and most public entry points are forwarded to
 * AndroidHelper, ThirdPartyManager or AOSVideoRecorderHelper, and results go back to native code
 * through static JniExportClass calls. Shared state includes the device-state int array, filled by
 * the battery receiver and the network threads, and a list of scheduled local-notification ids
 * kept in shared preferences.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obbetix.blackdesertm.library.ThirdPartyManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements OnRequestPermissionsResultCallback so that runtime permission answers arrive in
 * onRequestPermissionsResult below. There they are turned into a permission-type index for the
 * native side.
 */
public class Loader extends NativeActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Built in a field initializer with this activity, so it exists before onCreate runs. Its own
	 * onCreate is called from Loader.onCreate.
	 */
	public AndroidHelper _androidHelper = new AndroidHelper( this );
	/**
	 * Stays null until onCreate. The analytics and login-authority wrappers check for null, but
	 * most other delegating methods use it directly, so they must only be called after onCreate.
	 */
	public ThirdPartyManager _thirdPartyManager = null;
	public ProfileHelper _profileHelper = null;

	private static final String TAG = "Loader";
	private static final String TAG_LOCALNOTIFICATION = "LocalNotification";
	/**
	 * Offset added to every caller tag in SetLocalPush. Tag 5 becomes 30005, and that value is
	 * both the PendingIntent request code and the id stored for cancelAllAlarms.
	 */
	private static final int LOCAL_NOTIFICATION_ID_START = 30000;
	private FileDownloadProcessService.Processor _fileDownloadProcessor = null;
	private int _orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Edit field inside the current keyboard dialog. The key listeners read it for the entered
	 * text, and the home and enter paths reset it to null.
	 */
	private CustomEditText _customEditText = null;
	/**
	 * At most one keyboard dialog is kept. openKeyboardPopup reuses it while it is non-null, and
	 * each close path dismisses it and sets it back to null.
	 */
	public BottomSheetDialog _keyboardDialog = null;
	/**
	 * Holds -1 when no controller is tracked. Only one id is kept: if controller A and then B
	 * connect, the field holds B, and removing A later sends no disconnect callback.
	 */
	private int _connectedGameControllerID = -1;
	/**
	 * Holds -1 when no external keyboard is tracked. It follows the same single-id rule as the
	 * controller field above.
	 */
	private int _connectedKeyboardID = -1;
	private NavigationBarChangeListener _navigationBarChangeListener = null;
	/**
	 * Static, so it is shared by every instance of this class. onStop, onDestroy and exitService
	 * call stopService with it only when it is non-null.
	 */
	private static Intent _patchIntent;
	/**
	 * Set by startVideoRecorderService. The stop paths reuse it, so stopping the service depends
	 * on the intent from the last successful start.
	 */
	private static Intent _bdmVideoRecorderIntent;
	private final boolean _useManualGC = false;
	
	/**
	 * Created with this activity before onCreate. It receives onCreate, every onActivityResult,
	 * and the video-recording permission result.
	 */
	public AOSVideoRecorderHelper _bdmVideoRecorderHelper = new AOSVideoRecorderHelper( this );
	/**
	 * Callers pass these as int ordinals (SocialLogin, requestLoginAuthority index values()
	 * directly). Reordering or inserting entries changes what each int sent from native code
	 * means.
	 */
	public enum LoginType
	{
		eLoginType_Guest,
		eLoginType_Google,
		eLoginType_Facebook,
		eLoginType_Line,
		eLoginType_Twitter,
		eLoginType_Apple,
		eLoginType_QQ,
		eLoginType_Wechat,
		eLoginType_ChinaGuest,
		eLoginType_ChinaApple,

		eLoginType_Count,
	}
	/**
	 * Runs once when the class is loaded, before any Loader instance or onCreate, so the native
	 * libraries are present when the activity starts.
	 */
	static
	{
		loadLibraryForService();
	}

	/**
	 * Loads the libraries in the listed order. If System.loadLibrary fails for the first or the
	 * last two, it throws UnsatisfiedLinkError, which is an Error, not an Exception, and so class
	 * initialization fails.
	 */
	private static void loadLibraryForService()
	{
		System.loadLibrary("gcloudcore");
		loadPluginByReflection("itophttpdns");
		loadPluginByReflection("TDataMaster");
		loadPluginByReflection("gcloud");
		loadPluginByReflection("MSDKCore");
		loadPluginByReflection("tersafe");
		loadPluginByReflection("HttpDnsPlugin");
		loadPluginByReflection("GVoice");
		loadPluginByReflection("CrashSightPlugin");
		loadPluginByReflection("CrashSight");
		System.loadLibrary("BlackDesertM");
		System.loadLibrary("bink2android");
	}
	
	/**
	 * Looks up a static loadLibrary(String) on the plugin utility class by name and invokes it.
	 * The receiver argument is ignored for a static method. On any Exception (class or method not
	 * found, or the call failed and was wrapped in InvocationTargetException), it falls back to
	 * System.loadLibrary with the same name.
	 */
	private static void loadPluginByReflection(String libName)
	{
		try
		{
			Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
			Method m = cls.getDeclaredMethod ( "loadLibrary", new Class[] {String.class });
			m.invoke(cls, libName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try {
				// The fallback's catch only covers Exception. An UnsatisfiedLinkError from a
				// library that cannot be found here propagates out of the static initializer.
				System.loadLibrary(libName);
			} catch(Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	/**
	 * Single-method hook run after the activity handles a configuration change. Only one instance
	 * is held at a time, in _configurationChangedCallback.
	 */
	public interface OnConfigurationChangedCallback
	{
		public abstract void onConfigurationChanged();
	}

	/**
	 * Replaced, not added to, by setOnConfigurationChangedCallBack. Null means no callback is run.
	 */
	private OnConfigurationChangedCallback _configurationChangedCallback = null;

	// 시스템 설정(볼륨) 변경 시 현재 볼륨 전달
	private ContentObserver _contentsSettingObserver = new ContentObserver( new Handler() )
	{
		// The observer is registered on all of Settings.System with descendants included, so this
		// fires for any system setting change, not only volume. Each time it sends the freshly
		// computed music-stream volume ratio. The Handler is created while the activity is
		// constructed, so onChange runs on that thread.
		@Override
		public void onChange( boolean selfChange )
		{
			super.onChange( selfChange );
			JniExportClass.changedAudioVolumeCallback( getCurrentDeviceVolume() );
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Applied before any content so the window starts with the system bars hidden.
		setImmersiveStickyMode();

		// Code Cache 디렉토리를 읽기 전용으로 설정
		if (Build.VERSION_CODES.UPSIDE_DOWN_CAKE <= Build.VERSION.SDK_INT)
		{
			// Only on API 34 (UPSIDE_DOWN_CAKE) and later. The boolean returned by setReadOnly is
			// not checked.
			File codeCacheDir = getCodeCacheDir();
			codeCacheDir.setReadOnly();
		}

		// Sized by the count sentinel, five slots. It must exist before batteryInfoReceiver is
		// registered below: ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive can run
		// right after registration and writes into this array.
		_deviceStateInfomations = new int[ AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_count.ordinal() ];

		DeepLinkStarter deepLinkStarter = new DeepLinkStarter( this );
		// Continues only when the activity was launched from a deep link and its URI parsed
		// successfully. The dev-patch mode skips the wait entirely.
		if ( true == deepLinkStarter.isDeepLinkStart() && true == deepLinkStarter.parsingUri() )
		{
			if ( false == deepLinkStarter.isDevPatchMode() ) // patch main
			{
				// Wait for deep link result
				while ( false == deepLinkStarter.getDeepLinkResponse() )
				{
					try
					{
						// Polls every 100 ms on the thread running onCreate and blocks activity
						// creation until the deep-link response arrives. There is no timeout, and
						// an interrupt only prints a stack trace before the loop continues.
						Thread.sleep( 100 );
					}
					catch ( InterruptedException e )
					{
						e.printStackTrace();
					}
				}

				String strServerInfo = deepLinkStarter.getDeepLinkResultData();
				if ( true == !strServerInfo.isEmpty() )
				{
					// Server list data is passed to native code only when the result string is
					// non-empty. An empty result leaves the native server list as it was.
					JniExportClass.setServerListStringFromBuildKey( strServerInfo );
				}

			}
		}

		_androidHelper.onCreate();
		_bdmVideoRecorderHelper.onCreate();
		// ThirdPartyManager is created here, after the other helpers, and is given the saved
		// state. The token and installation-id requests start right after its onCreate.
		_thirdPartyManager = new ThirdPartyManager();
		_thirdPartyManager.onCreate( savedInstanceState, this );
		_thirdPartyManager.requestCloudMessagingToken();
		_thirdPartyManager.requestFirebaseInstallationId();

		// file_download 프로세스
		try
		{
			// If the constructor throws, the field stays null and addBackgroundDownload will fail
			// later. If only open throws, the processor object remains assigned. In both cases
			// startup continues after logging.
			_fileDownloadProcessor = new FileDownloadProcessService.Processor();

			_fileDownloadProcessor.open( this );
		}
		catch ( Exception e )
		{
			Log.e ( TAG, "FileDownloadProcessor 실패!" );
			Log.e ( TAG, String.valueOf( e.getMessage() ) );
			e.printStackTrace();
		}

		AOSLogger.open();
		// 시스템 설정(볼륨) 변경 감지용
		getApplicationContext().getContentResolver().registerContentObserver(
			Settings.System.CONTENT_URI, true, _contentsSettingObserver );

		// 디바이스 배터리 정보
		if ( Build.VERSION_CODES.UPSIDE_DOWN_CAKE <= Build.VERSION.SDK_INT )
		{
			// The flagged overload is used only from API 34; older versions use the two-argument
			// form. Registering for this sticky broadcast also delivers the current battery state
			// at once.
			registerReceiver( batteryInfoReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver( batteryInfoReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
		}

		// 디바이스 감지용 리스너
		InputManager inputManager = (InputManager) getSystemService( Context.INPUT_SERVICE );
		// getSystemService can return null here. In that case no device add or remove callbacks
		// are registered, and the polling methods getIsConnectedGameController and
		// getIsConnectedKeyBoard are the only way to learn about devices.
		if ( null != inputManager )
		{
			// A null handler means the listener runs on the looper of the thread registering it,
			// here the thread running onCreate.
			inputManager.registerInputDeviceListener( new InputManager.InputDeviceListener()
			{
				// 디바이스 연결 되었을 때
				public void onInputDeviceAdded( int deviceId )
				{
					// The controller check comes first because isKeyboard also rejects game
					// controllers. A gamepad with keyboard source bits is therefore reported only
					// as a controller.
					if ( true == isGameController( deviceId ) )
					{
						_connectedGameControllerID = deviceId;
						JniExportClass.OnConnectedGameController( true );
					}
					else if ( true == isKeyboard( deviceId ) )
					{
						_connectedKeyboardID = deviceId;
						JniExportClass.OnConnectedKeyboard( true );
					}
				}

				// 디바이스 연결 끊겼을 때
				public void onInputDeviceRemoved( int deviceId )
				{
					// A disconnect is reported only for the id currently tracked. Removing any
					// other device, or one replaced by a later connection, sends nothing to native
					// code.
					if ( deviceId == _connectedGameControllerID )
					{
						_connectedGameControllerID = -1;
						JniExportClass.OnConnectedGameController( false );
					}
					else if ( deviceId == _connectedKeyboardID )
					{
						_connectedKeyboardID = -1;
						JniExportClass.OnConnectedKeyboard( false );
					}
				}

				// 디바이스 변경 되었을 때
				public void onInputDeviceChanged( int deviceId )
				{
				}
			}, null );
		}

		// 이벤트 리스너 등록
		View decorView = getWindow().getDecorView();
		// Must be created before the visibility listener below, which forwards to it, and before
		// onWindowFocusChanged runs.
		_navigationBarChangeListener = new NavigationBarChangeListener( this );
		// Sticky immersive bars can come back after a swipe, so the flags are reapplied on every
		// visibility change. A view holds one such listener, so this one also passes each change
		// on to the navigation bar listener.
		decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange( int visibility )
			{
				Loader.this.setImmersiveStickyMode();
				_navigationBarChangeListener.onSystemUiVisibilityChange( visibility );
			}
		} );

		// Clears any shown notifications and scheduled local-notification alarms left from an
		// earlier session.
		removeAllNotification();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		_thirdPartyManager.onStart();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		_thirdPartyManager.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		_thirdPartyManager.onResume();
		// True only between onPause and onResume. onResume also clears notifications and alarms,
		// so anything scheduled while in the background is removed on return.
		_isEnterBackground = false;
		removeAllNotification();
	}

	@Override
	public void onPause()
	{
		// The manager is paused before super.onPause. Speech recognition is then stopped with its
		// pending result discarded, and text-to-speech is stopped.
		_thirdPartyManager.onPause();
		super.onPause();
		_isEnterBackground = true;
		stopSpeechToText( true );
		stopTextToSpeech();
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		if ( hasFocus )
		{
			// Immersive flags are only reapplied on gaining focus. The navigation bar listener is
			// told about both gaining and losing focus.
			setImmersiveStickyMode();
		}
		_navigationBarChangeListener.onWindowFocusChanged( hasFocus );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// ThirdPartyManager sees every result first, whatever its request code.
		_thirdPartyManager.onActivityResult( requestCode, resultCode, data );

		// Permission 리스너
		if ( AndroidHelper.REQUEST_PERMISSION_RESULT <= requestCode && requestCode < AndroidHelper.PermissionType.ePermissionType_End.ordinal() + AndroidHelper.REQUEST_PERMISSION_RESULT )
		{
			int permissionType = requestCode - AndroidHelper.REQUEST_PERMISSION_RESULT;
			JniExportClass.onRequestPermissionResult( permissionType, isPermissionGranted( permissionType ) );
		}
		// The recorder helper receives every result too, including permission and file-chooser
		// codes, and filters them itself.
		_bdmVideoRecorderHelper.onActivityResult( requestCode, resultCode, data );

		// WebView 첨부파일 완료
		if ( FILECHOOSER_REQ_CODE == requestCode )
		{
			if ( Activity.RESULT_OK == resultCode )
			{
				if ( null == _filePathCallBack )
				{
					return;
				}
				// parseResult turns the returned intent into an array of picked URIs. It can yield
				// null when there is no data.
				Uri[] results = WebChromeClient.FileChooserParams.parseResult( resultCode, data );
				_filePathCallBack.onReceiveValue( results );
				_filePathCallBack = null;
			}
			else
			{
				if ( null != _filePathCallBack )
				{
					_filePathCallBack.onReceiveValue( null );
					_filePathCallBack = null;
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		_thirdPartyManager.onStop();

		// Services are stopped before super.onStop. The recorder service is only stopped when the
		// running-service scan finds it and its start intent is known.
		if ( null != _patchIntent )
		{
			stopService( _patchIntent );
		}
		if ( true == isVideoRecorderServiceRunning() && null != _bdmVideoRecorderIntent )
		{
			stopService( _bdmVideoRecorderIntent );
		}

		// true discards any pending recognition result, following the rule documented on
		// stopSpeechToText.
		stopSpeechToText( true );
		stopTextToSpeech();

		super.onStop();
	}

	@Override
	public void onTrimMemory( int level )
	{
		// Only logs the trim level. Nothing is freed here, and super.onTrimMemory still runs for
		// every level.
		if ( TRIM_MEMORY_RUNNING_MODERATE == level )
		{
			Log.w( TAG, "Android onTrimMemory : TRIM_MEMORY_RUNNING_MODERATE" );
		}
		else if ( TRIM_MEMORY_RUNNING_LOW == level )
		{
			Log.w( TAG, "Android onTrimMemory : TRIM_MEMORY_RUNNING_LOW" );
		}
		else if ( TRIM_MEMORY_RUNNING_CRITICAL == level )
		{
			Log.e( TAG, "Android onTrimMemory : TRIM_MEMORY_RUNNING_CRITICAL" );
		}
		else if ( TRIM_MEMORY_COMPLETE == level )
		{
			Log.e( TAG, "Android onTrimMemory : TRIM_MEMORY_COMPLETE" );
		}

		super.onTrimMemory( level );
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		// Runs after the platform has applied the new configuration, so the callback sees the
		// updated resources.
		if(null != _configurationChangedCallback)
			_configurationChangedCallback.onConfigurationChanged();
	}

	public void setOnConfigurationChangedCallBack( OnConfigurationChangedCallback callback )
	{
		_configurationChangedCallback = callback;
	}

	@Override
	public void onLowMemory()
	{
		Log.e(TAG, "Android onLowMemory : Manual run GC");

		super.onLowMemory();
	}

	@Override
	public void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		_thirdPartyManager.onNewIntent( intent );
	}

	@Override
	public void onDestroy()
	{
		// Listeners are removed and services stopped before super.onDestroy. After that the whole
		// process is killed.
		_thirdPartyManager.onDestroy();

		if ( null != batteryInfoReceiver )
		{
			unregisterReceiver( batteryInfoReceiver );
		}

		if ( null != _contentsSettingObserver )
		{
			getApplicationContext().getContentResolver().unregisterContentObserver( _contentsSettingObserver );
		}

		if ( null != _patchIntent )
		{
			stopService( _patchIntent );
		}
		if ( true == isVideoRecorderServiceRunning() && null != _bdmVideoRecorderIntent )
		{
			stopService( _bdmVideoRecorderIntent );
		}
		// Stops the orientation listener that the navigation bar listener holds.
		_navigationBarChangeListener.disableOrientationEventListener();

		super.onDestroy();
		// Killing the process means the next launch starts in a fresh process and reruns the
		// static library loading. No code after killProcess can be relied on to run.
		int pid = android.os.Process.myPid();
		if ( 0 != pid )
		{
			Log.e( TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> KILL" );
			android.os.Process.killProcess( pid );
		}
	}


	/**
	 * 퍼미션 호출 후 결과 리턴 onRequestPermissionsResult
	 *
	 * @param requestCode: 퍼미션 요청 시 넣은 요청 코드가 해당 변수로 들어옴.
	 * @param permission:  퍼미션 리스트
	 * @param grantResults: 각각 배열별로 허용이 되었는지 아닌지 판단하는 변수
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permission, int[] grantResults )
	{
		// The manager receives the raw code before the base offset is subtracted below.
		_thirdPartyManager.onRequestPermissionsResult( requestCode, permission, grantResults );
		boolean allGranted = true;
		// After this subtraction, requestCode is a permission-type index, for example base B plus
		// the RecordAudio ordinal becomes that ordinal. The video-recorder branch adds the base
		// back for its comparison.
		requestCode -= AndroidHelper.REQUEST_PERMISSION_RESULT;
		if ( requestCode == AndroidHelper.PermissionType.ePermissionType_ExternalStorage.ordinal() )
		{
			// Records that this permission has now been asked, so isFirstAskPermission changes its
			// answer.
			_androidHelper.setFirstTimeAskPermission( AndroidHelper.PermissionType.ePermissionType_ExternalStorage );

			requestCode = AndroidHelper.PermissionType.ePermissionType_ExternalStorage.ordinal();
			// Any single denied entry makes the answer false. An empty grantResults array, which
			// can happen when the request is interrupted, leaves allGranted true.
			for ( int grantResult : grantResults )
			{
				if ( grantResult == PackageManager.PERMISSION_DENIED )
				{
					allGranted = false;
					break;
				}
			}
		}
		else if ( requestCode == AndroidHelper.PermissionType.ePermissionType_RecordAudio.ordinal() )
		{
			_androidHelper.setFirstTimeAskPermission( AndroidHelper.PermissionType.ePermissionType_RecordAudio );

			requestCode = AndroidHelper.PermissionType.ePermissionType_RecordAudio.ordinal();
			for ( int grantResult : grantResults )
			{
				if ( grantResult == PackageManager.PERMISSION_DENIED )
				{
					allGranted = false;
					break;
				}
			}
		}
		else if ( requestCode == AndroidHelper.PermissionType.ePermissionType_Phone.ordinal() )
		{
			_androidHelper.setFirstTimeAskPermission( AndroidHelper.PermissionType.ePermissionType_Phone );

			requestCode = AndroidHelper.PermissionType.ePermissionType_Phone.ordinal();
			for ( int grantResult : grantResults )
			{
				if ( grantResult == PackageManager.PERMISSION_DENIED )
				{
					allGranted = false;
					break;
				}
			}
		}
		else if ( requestCode == AndroidHelper.PermissionType.ePermissionType_Image.ordinal() )
		{
			_androidHelper.setFirstTimeAskPermission( AndroidHelper.PermissionType.ePermissionType_Image );

			requestCode = AndroidHelper.PermissionType.ePermissionType_Image.ordinal();
			for ( int grantResult : grantResults )
			{
				if ( grantResult == PackageManager.PERMISSION_DENIED )
				{
					allGranted = false;
					break;
				}
			}
		}
		else if ( requestCode == AndroidHelper.PermissionType.ePermissionType_Notification.ordinal() )
		{
			_androidHelper.setFirstTimeAskPermission( AndroidHelper.PermissionType.ePermissionType_Notification );

			requestCode = AndroidHelper.PermissionType.ePermissionType_Notification.ordinal();
			for ( int grantResult : grantResults )
			{
				if ( grantResult == PackageManager.PERMISSION_DENIED )
				{
					allGranted = false;
					break;
				}
			}
		}
		else if ( requestCode + AndroidHelper.REQUEST_PERMISSION_RESULT == AOSVideoRecorderHelper.REQUEST_PERMISSION_KEY ) // 동영상 녹화 퍼미션
		{
				// The recorder helper handles its own permission result and no permission callback
				// is sent to native code, so the native side hears nothing for this code.
				_bdmVideoRecorderHelper.onRequestPermissionsResult( requestCode + AndroidHelper.REQUEST_PERMISSION_RESULT, permission, grantResults );

			return;
		}
		else
		{
			Log.e("Abyss", "[Must Check Error] Permission Request Error");
			// Unknown codes are reported to native code as type -1 and not granted, so a pending
			// native request is not left waiting.
			JniExportClass.onRequestPermissionResult( -1, false );
			return;
		}

		JniExportClass.onRequestPermissionResult( requestCode, allGranted );
	}

	/**
	 * The LAYOUT flags lay content out as if the bars were hidden, so the game surface does not
	 * resize when they appear. IMMERSIVE_STICKY shows swiped-in bars only for a while before
	 * hiding them again. The flags replace any earlier ones on the decor view.
	 */
	private void setImmersiveStickyMode()
	{
		View decorView = getWindow().getDecorView();
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility( uiFlags );
	}

	// -------------------------------------------------------------------------------------
	// Common
	// -------------------------------------------------------------------------------------
	public void ToastMessage( final String szMessage )
	{
		// Posted to the UI thread so callers on any thread, such as native or worker threads, can
		// show a toast.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText( Loader.this, szMessage, Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	// 현재 Volumm 값.
	public float getCurrentDeviceVolume()
	{
		// Returns 0 when the audio service is unavailable. The same 0 is used when the reported
		// maximum is not positive or the current level is negative.
		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		if ( audioManager == null )
			return 0.f;

		float devicdVolume = 0.f;
		float currentVolume = 0.f;
		float rtnVolume = 0.f;
		try
		{
			devicdVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

			if ( devicdVolume <= 0 || currentVolume < 0 )			//음수일경우 -> 볼륨 설정 에러
			{
				rtnVolume = 0.f;	// 모름으로 처리(-> default 값으로 처리함)
				Log.d( TAG , " ## Get Volume Error : DeviceVolume [ " + devicdVolume + " ] , CurrentVolume : [ " + currentVolume + "]" );
			}
			else
			{
				// The ratio is in 0..1. For example, a current level of 7 with a maximum of 15
				// gives 0.4667.
				rtnVolume = currentVolume / devicdVolume;
			}
		}
		catch ( Exception ex )
		{
			Log.d( TAG , "Exception by " + "getStreamVolume or getStreamMaxVolume  : [model : " + getModelName() + "]" + ex.getMessage() );
			// A thrown exception yields -1, which is distinct from the 0 returned for bad values,
			// and is logged with the device model.
			rtnVolume = -1.0f; // 소리 끄기
		}

		Log.d( TAG , "CurrVolume :" + rtnVolume);
		return rtnVolume;
	}

	// -------------------------------------------------------------------------------------
	// THIRD PARTY Firebase Support
	// -------------------------------------------------------------------------------------
	void FirebaseAnalyticsUserProperty( String key, String value )
	{
		// This and every analytics or crash-report wrapper below return silently when called
		// before onCreate has built the manager.
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.setUserProperty( key, value );
	}

	void FirebaseAnalyticsSetUserConsentData( boolean ad_storage, boolean analytics_storage )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.setUserConsentData( ad_storage, analytics_storage );
	}

	void FirebaseAnalyticsCurrentScreen( String ScreenName )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.setCurrentScreen( ScreenName );
	}

	void FirebaseAnalyticsLogEvents( String ScreenName, String ScreenClassName )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}

		// An empty or null event name is rejected with a log and not forwarded. ScreenClassName is
		// passed on without a check.
		if ( null == ScreenName || true == ScreenName.isEmpty() )
		{
			Log.e( "Abyss", "Must have a Firebase Analytics Event Name" );
			return;
		}
		_thirdPartyManager.sendLogEvent( ScreenName, ScreenClassName );
	}

	void FirebaseCrashlyticsReportNonFatalException( String MethodName )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.sendNonFatalExeption( MethodName );
	}

	void FirebaseLogCrashlytics( String MethodName )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.logCrashlytics( MethodName );
	}

	void FirebaseCrashlyticsSetCustomKey( String Key, String Value )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.crashlyticsSetCustomKey( Key, Value );
	}

	void FirebaseCrashlyticsSetUserId( String UserID )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.crashlyticsSetUserId( UserID );
	}

	// -------------------------------------------------------------------------------------
	// Input
	// -------------------------------------------------------------------------------------
	public void OpenKeyboard( String strDefault )
	{
		openKeyboardPopup( strDefault );
	}

	public void saveScreenshot( byte[] RawImage, int nWidth, int nHeight )
	{
		// A failed save is only logged. Callers such as sendBeautyAlbum continue regardless.
		boolean isSucceeded = _androidHelper.saveScreenShot( RawImage, nWidth, nHeight );
		if ( false == isSucceeded )
		{
			Log.e( TAG, "Failed To SaveScreenShot!" );
		}
	}

	private boolean _isEnterBackground = false;

	public void sendBeautyAlbum( byte[] pImgData, int nImageWidth, int nImageHeight, byte[] pCustomizingData,
		String strMakerName, long nMakerInstanceID, boolean isCustomPublic )
	{
		// Both byte arrays must be non-empty. Width and height are not checked here and go
		// straight to the helper.
		if ( null == pImgData || 0 == pImgData.length || null == pCustomizingData || 0 == pCustomizingData.length )
		{
			Log.e( TAG, "sendBeautyAlbum: invalid arguments" );
			return;
		}

		// 실제 뷰어용 썸네일
		saveScreenshot( pImgData, nImageWidth, nImageHeight );

		// 전송전 이미지 포멧 변환
		Bitmap capturedBitmap = _androidHelper.byteArrayToBitmap( pImgData, nImageWidth, nImageHeight );
		ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();
		capturedBitmap.compress( Bitmap.CompressFormat.JPEG, 100, jpegByteArrayOutputStream );
		final byte[] jpegByteArray = jpegByteArrayOutputStream.toByteArray();

		// The album UI is opened before the upload starts. Every path of the worker thread then
		// either closes it or marks it loaded.
		JniExportClass.runUIScript( "BeautyAlbum_Open();", true );

		// The network work runs on a separate thread; HttpURLConnection on the main thread would
		// throw NetworkOnMainThreadException. The JPEG bytes and pCustomizingData are captured by
		// reference, so they must not be changed while it runs.
		Thread postFiles = new Thread()
		{
			public void run()
			{
				String webPageParams = "";
				DataOutputStream os = null;
				InputStream is = null;
				String lineEnd = "\r\n";
				String twoHyphens = "--";
				String boundary = "*paform*";
				BufferedReader reader = null;

				try
				{
					// The upload address is the native-supplied web base URL plus a fixed path.
					// The connection is a POST with caching off, a 45 s connect timeout and a 30 s
					// read timeout.
					URL connectUrl = new URL( JniExportClass.getWebURL() + "/Customizing/Upload" );
					HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
					conn.setUseCaches( false );
					conn.setDoOutput( true ); // Allow Outputs
					conn.setDoInput( true ); // Allow Inputs
					conn.setRequestMethod( "POST" ); // Post Method
					conn.setRequestProperty( "Connection", "Keep-Alive" );
					conn.setRequestProperty( "Cache-Control", "no-cache" );
					conn.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundary );
					conn.setReadTimeout( 30000 );
					conn.setConnectTimeout( 45000 );

					os = new DataOutputStream( conn.getOutputStream() );

					// Multipart body: each part starts with two hyphens, the boundary and CRLF,
					// then its headers, a blank line, the raw bytes and a closing CRLF. The
					// boundary must match the Content-Type header set above.
					os.writeBytes( twoHyphens + boundary + lineEnd );
					os.writeBytes(
						"Content-Disposition: form-data; name=\"customizingImage\";filename=\"thumbnail.jpg\"" +
							lineEnd );
					os.writeBytes( "Content-Type: image/jpg" + lineEnd );
					os.writeBytes( lineEnd );

					os.write( jpegByteArray );

					os.writeBytes( lineEnd );

					os.writeBytes( twoHyphens + boundary + lineEnd );
					os.writeBytes(
						"Content-Disposition: form-data; name=\"customizingFile\";filename=\"customizedata.bdmc\"" +
							lineEnd );
					os.writeBytes( "Content-Type: application/octet-stream" + lineEnd );
					os.writeBytes( lineEnd );

					os.write( pCustomizingData );

					os.writeBytes( lineEnd );

					// The closing delimiter is the boundary wrapped in two hyphens on each side.
					// Without it the server cannot tell where the last part ends.
					os.writeBytes( twoHyphens + boundary + twoHyphens + lineEnd );

					os.flush();
					os.close();

					is = new BufferedInputStream( conn.getInputStream() );
					reader = new BufferedReader( new InputStreamReader( is ) );
					String line = null;
					StringBuilder sb = new StringBuilder();

					while ( (line = reader.readLine()) != null )
					{
						sb.append( line ).append( "\n" );
					}

					reader.close();
					is.close();
					conn.disconnect();
					webPageParams = sb.toString();

				}
				catch ( Exception e )
				{
					// Any failure, connect, write, read or non-2xx status thrown by
					// getInputStream, closes the album UI and returns without opening a web view.
					Log.i( TAG, "sendBeautyAlbum Error" + e.getMessage() );
					e.printStackTrace();

					JniExportClass.runUIScript( "BeautyAlbum_Close();", true );

					return;
				}

				JniExportClass.runUIScript( "BeautyAlbum_LoadComplete()", true );

				// The author name is URI-encoded; the other values are concatenated as returned by
				// native code. The language fragment is appended with no separator of its own,
				// while the region type is preceded by an ampersand.
				final String aUrl = JniExportClass.getWebURL() + "/Customizing/Insert" + webPageParams +
					"&author=" + Uri.encode( strMakerName ) + "&authorUserNo=" + nMakerInstanceID +
					"&isPropertiesPublic=" + isCustomPublic +
					"&" + JniExportClass.getSelfPlayerInfo() +
					JniExportClass.getServiceLanguageUrl( true ) + "&" + JniExportClass.getRegionType();

				// The Insert page opens at position 0,0 and takes 70% of the width and 95% of the
				// height (ratio display type), with a close button.
				OpenWebView( aUrl, DialogWebView.WebViewMethod.Get.ordinal(),
					DialogWebView.WebViewPostContentType.UrlEncoded.ordinal(), "",
					0.0f, 0.0f, 0.7f, 0.95f,
					DialogWebView.WEBVIEW_TYPE.eWEBVIEW_TYPE_PACustom.ordinal(),
					DialogWebView.WebView_Display_Type.eRatio.ordinal(),
					DialogWebView.WebView_Url_Type.eExternalLink.ordinal(), true
				);
			}
		};
		postFiles.start();
	}


	/** 커스터마이징 파일을 내려받아 적용 **/
	public void setDownloadedCustomizing( String strDownloadURL,
		String strCharacterKey,
		long nCharacterInstanceID,
		String strGradeName )
	{
		// The download runs synchronously on the calling thread. A null result closes the web view
		// and the album UI and applies nothing.
		byte[] pFileData = downloadBeautyAlbum( strDownloadURL );
		if ( null == pFileData )
		{
			CloseWebView();
			JniExportClass.runUIScript( "BeautyAlbum_Close();", true );
			return;
		}

		CloseWebView();
		JniExportClass.runUIScript( "WebPage_Close();", true );

		// strCharacterKey goes through Integer.parseInt, so a non-numeric key throws
		// NumberFormatException after the web views have already been closed.
		JniExportClass.setCustomizing(
			pFileData,
			Integer.parseInt( strCharacterKey ),
			nCharacterInstanceID,
			strGradeName
		);
	}

	public byte[] downloadBeautyAlbum( String input )
	{
		input = "https://" + input;
		URL url;
		try
		{
			url = new URL( input );
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout( 10000 );
			urlConnection.setReadTimeout( 15000 );
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();

			// 스트림에서 읽은 데이터를 저장할 기록기
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			int count;
			byte[] data = new byte[1024];

			// 더는 읽을 데이터가 없을 때까지 반복합니다.
			while ( (count = in.read( data )) > 0 )
			{
				output.write( data, 0, count );
			}

			// 입력 스트림을 닫습니다.
			in.close();
			urlConnection.disconnect();

			// 스트림에서 읽은 데이터를 바이트 배열로 변환합니다.
			return output.toByteArray();
		}
		catch ( IOException e )
		{
			Log.e( TAG, "IO Error: " + e.toString() );
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Pending WebView file-chooser answer. onActivityResult answers it once under
	 * FILECHOOSER_REQ_CODE and then sets it back to null.
	 */
	public ValueCallback<Uri[]> _filePathCallBack = null;

	// -------------------------------------------------------------------------------------
	// Public
	// -------------------------------------------------------------------------------------
	public void OpenWebView(
		String strURL, int eWebViewMethod, int eWebViewPostContentType, String _szServerCert,
		float xPosition, float yPosition, float xWidth, float yHeight,
		int eWEBVIEW_TYPE, int eDisplayType, int eUrlType, boolean bHasCloseButton )

	{
		// All web view operations below are forwarded unchanged to ThirdPartyManager. The int
		// arguments are DialogWebView enum ordinals, as sendBeautyAlbum shows.
		_thirdPartyManager.OpenWebView( strURL, eWebViewMethod, eWebViewPostContentType, _szServerCert,
			xPosition, yPosition, xWidth, yHeight,
			eWEBVIEW_TYPE, eDisplayType, eUrlType, bHasCloseButton
		);
	}

	public void CloseWebView()
	{
		_thirdPartyManager.CloseWebView();
	}

	public void GoBackWebView()
	{
		_thirdPartyManager.GoBackWebView();
	}

	/**
	 * javascript call 함수 ( native -> web application 전달 함수 )
	 * @var script eg. test("test");
	 */
	public void callWebViewJavaScript( String script )
	{
		_thirdPartyManager.callJavaScript( script );
	}

	/**
	 * WebView의 캐시를 제거합니다.
	 */
	public void clearWebviewCache()
	{
		_thirdPartyManager.clearWebviewCache();
	}

	public String getEncryptedUrl( String URL )
	{
		return _thirdPartyManager.getEncryptedUrl( URL );
	}

	// -------------------------------------------------------------------------------------
	// Public
	// -------------------------------------------------------------------------------------
	public int getVersionCode()
	{
		return _androidHelper.getInstalledVersioncCode();
	}

	public String getApkName()
	{
		return _androidHelper.getApkName();
	}

	public String getVersionName()
	{
		return _androidHelper.getInstalledVersionName();
	}

	@SuppressWarnings( "unused" )
	public String getApplicationPackageName()
	{
		return _androidHelper.getPackageName();
	}

	public String getSSC()
	{
		return _androidHelper.getSSC();
	}

	public String getApplicationDeployedMarket()
	{
		return _thirdPartyManager.getApplicationDeployedMarket();
	}

	public boolean isRooted()
	{
		return AndroidHelper.isRooted();
	}

	public boolean isPermissionGranted( int ePermissionType )
	{
		// Valid types lie strictly between the Begin and End sentinels. Only then is values()
		// indexed, so any other int logs and returns false instead of throwing.
		boolean bIsValidType = ePermissionType > AndroidHelper.PermissionType.ePermissionType_Begin.ordinal()
			&& AndroidHelper.PermissionType.ePermissionType_End.ordinal() > ePermissionType;
		boolean bRtnValue = false;
		if ( bIsValidType )
		{
			bRtnValue = _androidHelper.isPermissionGranted(
				AndroidHelper.PermissionType.values()[ePermissionType] );
		}
		else
		{
			Log.e("Abyss", "[Must Check Error] Permission Granted Error" );
		}

		return bRtnValue;
	}

	public void requestPermission( int ePermissionType )
	{
		// Uses the same strict range as isPermissionGranted. An out-of-range type is only logged,
		// and no request or callback follows.
		boolean bIsValidType = ePermissionType > AndroidHelper.PermissionType.ePermissionType_Begin.ordinal()
			&& AndroidHelper.PermissionType.ePermissionType_End.ordinal() > ePermissionType;
		if ( bIsValidType )
		{
			_androidHelper.requestPermission(
				AndroidHelper.PermissionType.values()[ePermissionType] );
		}
		else
		{
			Log.e("Abyss", "[Must Check Error] Permission Granted Error");
		}
	}

	public boolean isFirstAskPermission( int ePermissionType )
	{
		// Uses the same range rule. Invalid types report false, which reads as "not the first
		// ask".
		boolean bIsValidType = ePermissionType > AndroidHelper.PermissionType.ePermissionType_Begin.ordinal()
			&& AndroidHelper.PermissionType.ePermissionType_End.ordinal() > ePermissionType;
		boolean bRtnValue = false;
		if ( bIsValidType )
		{
			bRtnValue = _androidHelper.isFirstAskPermission(
				AndroidHelper.PermissionType.values()[ePermissionType] );
		}
		else
		{
			Log.e("Abyss", "[Must Check Error] Permission Granted Error");
		}


		return bRtnValue;
	}

	public void openApplicationSettingMenu()
	{
		// Always opens the settings page for the external-storage permission type, whatever
		// permission the caller wanted.
		_androidHelper.openApplicationSettingMenu( AndroidHelper.PermissionType.ePermissionType_ExternalStorage );
	}

	public String GetInternalStoragePath()
	{
		return getApplicationContext().getFilesDir().getPath();
	}

	public String GetExternalStoragePath()
	{
		// getExternalFilesDir returns null when shared storage is unavailable. That case is
		// returned as an empty string.
		File externalFilesDir = getApplicationContext().getExternalFilesDir( null );
		if ( null == externalFilesDir )
		{
			return "";
		}
		return externalFilesDir.getPath();
	}

	public String GetSDCardPath()
	{
		String SDCardPath = "";
		try
		{
			// Index 0 is the primary external volume and index 1 the first secondary one. Entries
			// can be null while a volume is unavailable, so an empty string means no usable second
			// volume.
			File[] externalMemory = ContextCompat.getExternalFilesDirs( getApplicationContext(), null );
			if ( 1 < externalMemory.length && null != externalMemory[0] && null != externalMemory[1])
			{
				SDCardPath = externalMemory[1].getPath();
			}
		}
		catch ( Exception ex )
		{
			AOSLogger.printStackTrace( ex );
			return "";
		}

		return SDCardPath;
	}

	public long getAvailableExternalMemorySize()
	{
		long externalMemory = 0;

		try
		{
			File[] externalFiles = ContextCompat.getExternalFilesDirs( getApplicationContext(), null );
			if ( 1 < externalFiles.length && null != externalFiles[0] && null != externalFiles[1] )
			{
				// Reads free space on the second external volume only. For example, 1,000,000
				// available blocks of 4096 bytes give 4,096,000,000 bytes. With a single volume
				// the result is 0.
				StatFs stat = new StatFs( externalFiles[1].getPath() );

				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong();

				externalMemory = availableBlocks * blockSize;
			}
		}
		catch ( Exception ex )
		{
			AOSLogger.printStackTrace( ex );
			return 0;
		}

		return externalMemory;
	}

	public String GetDeviceUniqueId()
	{
		return _thirdPartyManager.getDeviceAdvertiseID();
	}

	public String[] GetDeviceInfo()
	{
		return _androidHelper.getDeviceInfo();
	}

	public float[] GetDisplayInfo()
	{
		return _androidHelper.getDisplayInfo();
	}

	public int[] GetConfigInfo()
	{
		return _androidHelper.getConfigInfo();
	}

	public String GetDeviceTimeZone()
	{
		return _androidHelper.getDeviceGMTTimeZone();
	}

	public void startThrottlingMeasure()
	{
		_thirdPartyManager.startThrottlingMeasure();
	}

	public void stopThrottlingMeasure()
	{
		_thirdPartyManager.stopThrottlingMeasure();
	}

	public void updateThrottlingMeasure( float fFPS, int nPing )
	{
		_thirdPartyManager.updateThrottlingMeasure( fFPS, nPing );
	}

	public void trySetFrequencyLevel( int nFreqIndex, int nLevel )
	{
		_thirdPartyManager.trySetFrequencyLevel( nFreqIndex, nLevel );
	}

	public boolean isThrottlingMeasureSupport()
	{
		return _thirdPartyManager.isThrottlingCheckSupport();
	}

	public int getCurrentLevel( int nFreqIndex )
	{
		return _thirdPartyManager.getCurrentLevel( nFreqIndex );
	}

	public void reportEventByTDM( int eEventType, String pEventName, HashMap< String, String > pEventValues )
	{
		_thirdPartyManager.eventReportByTDM( eEventType, pEventName, pEventValues );
	}

	// -------------------------------------------------------------------------------------
	// Native Notification
	// -------------------------------------------------------------------------------------

	@SuppressWarnings( "unused" )
	public double[] GetMemoryHeapSize()
	{
		// Native heap figures are converted to megabytes by dividing by 1,048,576. The Java heap
		// numbers are only logged in whole megabytes and are not returned.
		double megabyte = 1024.0f * 1024.0f;
		double nativeHeapSize = Debug.getNativeHeapSize() / megabyte;
		double nativeHeapAlloc = Debug.getNativeHeapAllocatedSize() / megabyte;

		long maxMemory = java.lang.Runtime.getRuntime().maxMemory();
		long totalMemory = java.lang.Runtime.getRuntime().totalMemory();
		long freeMemory = java.lang.Runtime.getRuntime().freeMemory();

		// Debug
		Log.i( TAG, "Java Heap Max: " + ( maxMemory / 1024 / 1024 )
			+ "Mbyte | Total " + (totalMemory / 1024 / 1024)
			+ "Mbyte | Free " + (freeMemory / 1024 / 1024) + "Mbyte" );

		// The result is always two entries: index 0 is the native heap size and index 1 the
		// allocated native heap, both in megabytes.
		int rtnSize = 2;
		double[] memoryStat = new double[rtnSize];
		memoryStat[0] = nativeHeapSize;
		memoryStat[1] = nativeHeapAlloc;

		return memoryStat;
	}

	// 로컬 푸시 등록
	public void SetLocalPush( String szMessage, String szTitle, int delay, int tag )
	{
		// The tag is offset before use, so native tags never collide with request codes below
		// 30000.
		tag += LOCAL_NOTIFICATION_ID_START;

		AlarmManager alarmManager = (AlarmManager)getSystemService( Context.ALARM_SERVICE );

		// The receiver class and the offset tag identify the alarm, and cancelAllAlarms rebuilds
		// the same identity to cancel it. The title, message and index extras are what the
		// receiver reads when the alarm fires.
		Intent intent = new Intent( this, BroadcastR.class );
		intent.putExtra( "index", tag );
		intent.putExtra( "title", szTitle );
		intent.putExtra( "message", szMessage );

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( System.currentTimeMillis() );
		// delay is in seconds from now. For example, 3600 schedules the alarm about one hour later
		// in wall-clock time.
		calendar.add( Calendar.SECOND, delay );

		// UPDATE_CURRENT makes a second push with the same tag replace the extras of the existing
		// PendingIntent instead of creating another. A mutability flag must be given on API 31 and
		// later.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

		PendingIntent pendingIntent = PendingIntent.getBroadcast( this, tag, intent, flag );
		// RTC_WAKEUP uses wall-clock time and can wake the device. Plain set is inexact on newer
		// platform versions, so delivery may be delayed. The id is saved afterwards so
		// cancelAllAlarms can find it.
		alarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent );
		saveLocalNotificationId( tag );
	}

	// -------------------------------------------------------------------------------------
	// System Pop-up
	// -------------------------------------------------------------------------------------
	public void HardWareKeyControl( int key )
	{
		AudioManager audioManager = (AudioManager)this.getSystemService( Context.AUDIO_SERVICE );
		// HOME mutes the music stream and BACK unmutes it. Other key codes do nothing.
		switch ( key )
		{
			case KeyEvent.KEYCODE_HOME:
			{
				audioManager.setStreamMute( AudioManager.STREAM_MUSIC, true );
			}
			break;

			case KeyEvent.KEYCODE_BACK:
			{
				audioManager.setStreamMute( AudioManager.STREAM_MUSIC, false );
			}
			break;
		}
	}

	// -------------------------------------------------------------------------------------
	// Network
	// -------------------------------------------------------------------------------------

	private int[] _deviceStateInfomations;
	/**
	 * Request code matched in onActivityResult for WebView file-chooser results.
	 */
	public static final int FILECHOOSER_REQ_CODE = 2000;

	/**
	 * Each ordinal is a fixed slot in _deviceStateInfomations, and the count entry sizes the
	 * array. Native code reads the returned array by these positions, so the order must not
	 * change.
	 */
	public enum AndroidDeviceStateInfoType
	{
		eAndroidDeviceStateInfoType_BatteryChargeRatio,
		eAndroidDeviceStateInfoType_BatteryIsCharging,
		eAndroidDeviceStateInfoType_BatteryTemperature,
		eAndroidDeviceStateInfoType_NetworkType,
		eAndroidDeviceStateInfoType_NetworkSensitive,

		eAndroidDeviceStateInfoType_count,
	}

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Defaults are used when an extra is missing: level 0, scale 100, not charging,
			// temperature 0.
			int level = intent.getIntExtra( "level", 0 );
			int scale = intent.getIntExtra( "scale", 100 );

			int status = intent.getIntExtra( "status", BatteryManager.BATTERY_STATUS_NOT_CHARGING );
			// A full battery counts as charging, so the flag stays 1 while plugged in at 100%.
			boolean isCharging =
				(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
			int temperature = intent.getIntExtra( "temperature", 0 );

			// Integer percentage: level 45 with scale 50 gives 90.
			_deviceStateInfomations[AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_BatteryChargeRatio.ordinal()]
				= (level * 100 / scale);
			_deviceStateInfomations[AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_BatteryIsCharging.ordinal()]
				= (isCharging) ? 1 : 0;
			// The temperature extra is in tenths of a degree Celsius, so 312 becomes 31 after
			// integer division.
			_deviceStateInfomations[AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_BatteryTemperature.ordinal()]
				= (temperature / 10);
		}
	};

	// 1: 네트워크 종류, 2: Wi-Fi 신호 세기
	public int GetNetworkInfo( int ConnectivityManager_TYPE )
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );

		// Mode 1 returns a network-kind code: 1000 Wi-Fi, 1001 mobile, 1002 any other connected
		// type, 1100 not connected or connecting.
		if ( true == ( ConnectivityManager_TYPE == 1 ) )
		{
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ( null != networkInfo && true == networkInfo.isConnectedOrConnecting() )
			{
				if ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI )
				{
					return 1000;
				}
				else if ( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE )
				{
					return 1001;
				}
				else
				{
					return 1002;
				}
			}
			else
			{
				return 1100;
			}
		}
		else if ( true == ( ConnectivityManager_TYPE == 2 ) )
		{
			// Mode 2 maps the Wi-Fi RSSI to one of four levels, 0 to 3. Any other mode, or a
			// missing Wi-Fi manager or connection info, returns -1.
			WifiManager wm = (WifiManager)this.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
			if ( null != wm )
			{
				WifiInfo wi = wm.getConnectionInfo();
				if ( null != wi )
				{
					int getRssi = wi.getRssi();
					return WifiManager.calculateSignalLevel( getRssi, 4 );
				}
			}
		}

		return -1;
	}

	public void GetNetworkInfoAsync( final AndroidDeviceStateInfoType eType )
	{
		// Each call starts a new thread that writes one slot of the shared array. Any type other
		// than the two network types writes nothing.
		class NetworkdInfoAsyncRunnable implements Runnable
		{
			@Override
			public void run()
			{
				switch ( eType )
				{
					case eAndroidDeviceStateInfoType_NetworkType:
					{
						_deviceStateInfomations[ AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_NetworkType.ordinal() ] =
							GetNetworkInfo( 1 );
					}
					break;

					case eAndroidDeviceStateInfoType_NetworkSensitive:
					{
						_deviceStateInfomations[ AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_NetworkSensitive.ordinal() ] =
							GetNetworkInfo( 2 );
					}
					break;

					default:
					{
						return;
					}
				}
			}
		}

		NetworkdInfoAsyncRunnable runnable = new NetworkdInfoAsyncRunnable();
		Thread readThread = new Thread( runnable );
		readThread.start();
	}

	public int[] GetBatteryAndNetworkInfo()
	{
		// Starts the two network threads and returns at once without waiting. The array returned
		// is the live shared one, so its network slots hold whatever values were last written when
		// it is read.
		GetNetworkInfoAsync( AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_NetworkType );
		GetNetworkInfoAsync( AndroidDeviceStateInfoType.eAndroidDeviceStateInfoType_NetworkSensitive );

		return _deviceStateInfomations;
	}


	// -------------------------------------------------------------------------------------
	// Third Party
	// -------------------------------------------------------------------------------------
	public void getXGInstanceIdToken( String samsungProjectId )
	{
		_thirdPartyManager.getXGInstanceIdToken( samsungProjectId );
	}

	public void deleteXGInstanceIdToken()
	{
		_thirdPartyManager.deleteXGInstanceIdToken();
	}

	public String getCloudMessagingToken()
	{
		return _thirdPartyManager.getCloudMessagingToken();
	}

	public String getFirebaseInstallationId()
	{
		return _thirdPartyManager.getFirebaseInstallationId();
	}

	public void subscribePushTopic( String pushTopicKey )
	{
		_thirdPartyManager.subscribePushTopic( pushTopicKey );
	}

	public void unSubscribePushTopic( String pushTopicKey )
	{
		_thirdPartyManager.unsubscribePushTopic( pushTopicKey );
	}

	public String getKeyboardInputText()
	{
		// Holds the last non-empty text confirmed with enter or Done. Cancelling or submitting
		// empty text leaves the previous value in place.
		return _lastInputText;
	}

	// -------------------------------------------------------------------------------------
	// AccountService
	// -------------------------------------------------------------------------------------

	// GoogleLogin
	public void GoogleLogin()
	{
		// Each named provider login passes false for the second argument. requestLoginAuthority
		// passes true for the same call.
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Google, false );
	}

	public void sendSocialMessage( int nIndex, int messageType, String rOwn_id )
	{
		_thirdPartyManager.sendSocialMessage( nIndex, messageType, rOwn_id );
	}

	public void manageSocialGroup( String groupId )
	{
		_thirdPartyManager.manageSocialGroup( groupId );
	}

	public void shareToPlatform( int nIndex, int urlIndex, String rOwn_id, String imagePath )
	{
		_thirdPartyManager.shareToPlatform( nIndex, urlIndex, rOwn_id, imagePath );
	}

	private boolean isVideoRecorderServiceRunning()
	{
		ActivityManager manager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		for ( ActivityManager.RunningServiceInfo runningServiceInfo : manager
			.getRunningServices( Integer.MAX_VALUE ) )
		{
			if ( AOSVideoRecorderService.class.getName()
				.equals( runningServiceInfo.service.getClassName() ) )
			{
				return true;
			}
		}
		return false;
	}

	public void startVideoRecording( int nWidth, int nHeight, int nFrame, int index, long callbackPtr )
	{
		_bdmVideoRecorderHelper.readyForVideoRecorderService( nWidth, nHeight, nFrame,
			AOSVideoRecorderHelper.VideoFileFormat.values()[index], callbackPtr,
			isVideoRecorderServiceRunning() );
	}

	public boolean startVideoRecorderService( Intent data )
	{
		// 이미 실행 중이라면 중복 실행하지 않는다.
		if ( true == isVideoRecorderServiceRunning() )
		{
			return false;
		}

		_bdmVideoRecorderIntent = new Intent( this, AOSVideoRecorderService.class );

		_bdmVideoRecorderIntent.putExtra( "INTENTDATA", data );
		_bdmVideoRecorderIntent.putExtra( "WIDTH", _bdmVideoRecorderHelper._width );
		_bdmVideoRecorderIntent.putExtra( "HEIGHT", _bdmVideoRecorderHelper._height );
		_bdmVideoRecorderIntent.putExtra( "FRAME", _bdmVideoRecorderHelper._frame );
		_bdmVideoRecorderIntent.putExtra( "CALLBACKPTR", _bdmVideoRecorderHelper._callbackPtr );
		_bdmVideoRecorderIntent.putExtra( "DENSITY", _bdmVideoRecorderHelper._screenDensity );

		_bdmVideoRecorderIntent.putExtra( "FILEFORMAT",
			_bdmVideoRecorderHelper._videoFileFormat.ordinal() );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			try
			{
				startForegroundService( _bdmVideoRecorderIntent );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			try
			{
				startService( _bdmVideoRecorderIntent );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	public void stopVideoRecording()
	{
		if ( true == isVideoRecorderServiceRunning() )
		{
			stopService( _bdmVideoRecorderIntent );
		}
	}

	public void closeSocialLogin()
	{
		_thirdPartyManager.closeSocialLogin();
	}

	public void setSocialLoginWebViewScale( int nWidDiv, int nHeiDiv )
	{
		_thirdPartyManager.setSocialLoginWebViewScale( nWidDiv, nHeiDiv );
	}

	public void setAppleSocialFastLoginCache( String szCode, byte[] pData )
	{
		_thirdPartyManager.setAppleSocialFastLoginCache( szCode, pData );
	}

	public void clearAppleFastLoginCache()
	{
		_thirdPartyManager.clearAppleFastLoginCache();
	}

	public void SocialLogin( int nLoginType, final String params )
	{
		// The int is used directly as a LoginType ordinal. A value outside values() throws
		// ArrayIndexOutOfBoundsException.
		_thirdPartyManager.accountSocialLogin( LoginType.values()[nLoginType], params );
	}

	public void SocialLogout()
	{
		_thirdPartyManager.accountSocialLogout();
	}

	// FacebookLogin
	public void FacebookLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Facebook, false );
	}

	// LineLogin
	public void LineLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Line, false );
	}

	// TwitterLogin
	public void TwitterLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Twitter, false );
	}

	// FacebookLogout
	public void FacebookLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Facebook );
	}

	// LineLogout
	public void LineLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Line );
	}

	// TwitterLogout
	public void TwitterLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Twitter );
	}


	// GoogleLogout
	public void GoogleLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Google );
	}

	// AppleLogin
	public void AppleLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Apple, false );
	}
	// WeChatLogin
	public void WeChatLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_Wechat, false );
	}
	// qq Login
	public void QQLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_QQ, false );
	}

	// China Guest Login
	public void ChinaGuestLogin()
	{
		_thirdPartyManager.accountLogIn( LoginType.eLoginType_ChinaGuest, false );
	}

	// AppleLogout
	public void AppleLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Apple );
	}

	// QQLogout
	public void QQLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_QQ );
	}

	// WeChatLogout
	public void WeChatLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_Wechat );
	}

	// China Guest Logout
	public void ChinaGuestLogout()
	{
		_thirdPartyManager.accountLogOut( LoginType.eLoginType_ChinaGuest );
	}

	/**
	 * Passed as enum values to the event-account login and logout calls below.
	 */
	public enum EventLoginType
	{
		eEventLoginType_None,
		eEventLoginType_Amazon,
		eEventLoginType_Count,
	}


	// AmazonLogin
	public void AmazonLogin()
	{
		_thirdPartyManager.loginEventAccount( EventLoginType.eEventLoginType_Amazon );
	}

	// AmazonLogout
	public void AmazonLogout()
	{
		_thirdPartyManager.logoutEventAccount( EventLoginType.eEventLoginType_Amazon );
	}


	public void requestLoginAuthority( int type )
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		// Requires a valid LoginType ordinal, as SocialLogin does. Unlike that method, it returns
		// silently before onCreate.
		_thirdPartyManager.accountLogIn( LoginType.values()[type], true );
	}

	public void checkLoginAuthorityState()
	{
		if ( null == _thirdPartyManager )
		{
			return;
		}
		_thirdPartyManager.checkLoginAuthorityState();
	}

	public void LogOutUser()
	{
		// Logs out each provider one after another, then the social session. The event-account
		// (Amazon) login is not included.
		FacebookLogout();
		GoogleLogout();
		LineLogout();
		TwitterLogout();
		AppleLogout();
		QQLogout();
		WeChatLogout();
		ChinaGuestLogout();
		SocialLogout();

	}

	// 편의상 빼둠
	public String[] getAccountInfo()
	{
		return _thirdPartyManager.getAccountInfo();
	}
	public int getLoginChannelId()
	{
		return _thirdPartyManager.getAccountChannelId();
	}

	// -------------------------------------------------------------------------------------
	// Store
	// -------------------------------------------------------------------------------------
	public void buyItem( String productID, String gameUserEntityID, String buyCurrency, boolean isPromotion )
	{
		_thirdPartyManager.buyItem( productID, gameUserEntityID, buyCurrency, isPromotion );
	}
	public void getInAppReceipts( boolean bReset, long nListenerKey )
	{
		_thirdPartyManager.getReceipts( bReset, nListenerKey );
	}

	public void getRemainPurchaseAsync()
	{
		_thirdPartyManager.getRemainPurchaseAsync();
	}

	public void consume( String transactionID )
	{
		_thirdPartyManager.consume( transactionID );
	}
	public void consumeAll()
	{
		_thirdPartyManager.consumeAll();
	}

	public boolean consumeSync( String transactionID )
	{
		return _thirdPartyManager.consumeSync( transactionID );
	}

	public void getInAppPurchaseInfo( InAppPurchaseInfo[] purchaseInfos, long listenerKey )
	{
		_thirdPartyManager.getInAppPurchaseInfo( purchaseInfos, listenerKey );
	}

	public void setupPaymentAccountInfo( boolean isForce )
	{
		_thirdPartyManager.setupPaymentAccountInfo( isForce );
	}

	public void clearPaymentAccountInfo()
	{
		_thirdPartyManager.clearPaymentAccountInfo();
	}

	public void requestInAppBillingMarkettingInfo( String productID, boolean isForce )
	{
		_thirdPartyManager.requestInAppBillingMarkettingInfo( productID, isForce);
	}

	public void openMarket()
	{
		Log.e( TAG, "BUILD_MODE_MARKET is not set" );
	}

	// -------------------------------------------------------------------------------------
	// Util
	// -------------------------------------------------------------------------------------
	public long getAvailableRamBytes()
	{
		// Reads memory figures from ActivityManager. availMem is the memory currently available to
		// the system, not to this process.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		activityManager.getMemoryInfo( memoryInfo );

		return memoryInfo.availMem;
	}

	public long getTotalPhysicalMemoryBytes()
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		activityManager.getMemoryInfo( memoryInfo );

		return memoryInfo.totalMem;
	}

	public long getAvailableInternalMemorySize()
	{
		// Free space on the data partition, computed as available blocks times block size, as in
		// getAvailableExternalMemorySize.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs( path.getPath() );
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return availableBlocks * blockSize;
	}

	// -------------------------------------------------------------------------------------
	// Voice Recognition.
	// -------------------------------------------------------------------------------------
	public int openSpeechToText( int nLanguageType )
	{
		return _thirdPartyManager.openSpeechToText( nLanguageType );
	}

	/** Speech to Text **/
	public void changeLanguageSpeechToText( int nLanguageType )
	{
		_thirdPartyManager.changeLanguageSpeechToText( nLanguageType );
	}

	public void startSpeechToText()
	{
		_thirdPartyManager.startSpeechToText();
	}


	/** param : forceRemoveResult
	 * 종료시나 일시정지시 파라미터 true값으로 넣어 결과값을 없애 줘야함.
	 */
	public void stopSpeechToText( boolean forceRemoveResult )
	{
		_thirdPartyManager.stopSpeechToText( forceRemoveResult );
	}

	public void getMaxStreamVolume()
	{
		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		// Only logs the music stream's current and maximum levels. Nothing is returned.
		int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		int curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		String maxVolumeMsg = "Voice STREAM_MUSIC MaxVolume:" + maxVolume;
		String curVolumeMsg = "Voice STREAM_MUSIC CurVolume:" + curVolume;
		Log.d( TAG, maxVolumeMsg );
		Log.d( TAG, curVolumeMsg );
	}

	/** Microphone Mute , UnMute() **/
	public void muteMicrophone()
	{
		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		audioManager.setMicrophoneMute( true );
		Log.d( TAG, "Voice Microphone Mute" );
	}

	public void unmuteMicrophone()
	{
		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		audioManager.setMicrophoneMute( false );
		Log.d( TAG, "Voice Microphone UnMute" );
	}

	@SuppressWarnings( "ConstantConditions" )
	private boolean hasMicrophone()
	{
		PackageManager pmanager = getPackageManager();
		return pmanager.hasSystemFeature( PackageManager.FEATURE_MICROPHONE );
	}

	/** Microphone 사용 가능 여부 **/
	public boolean getMicrophoneAvailable()
	{
		// Returns false without probing when the device reports no microphone feature.
		if ( hasMicrophone() == false )
		{
			Log.e( TAG, "Microphone, no have microphone" );
			return false;
		}
		if ( null == getApplicationContext() )
		{
			return false;
		}


		// Without record permission this starts the permission request and returns false. The
		// caller has to ask again after the permission result arrives.
		if ( false == _androidHelper.isPermissionGranted( AndroidHelper.PermissionType.ePermissionType_RecordAudio ) )
		{
			_androidHelper.requestPermission( AndroidHelper.PermissionType.ePermissionType_RecordAudio );
			return false;
		}

		boolean isAvailable = false;
		AudioRecord audioinput = null;
		try
		{
			// Opens a 44.1 kHz mono recorder with a 44,100-byte buffer. The microphone counts as
			// available only if the new recorder reports STOPPED and then enters RECORDING after
			// startRecording.
			audioinput = new AudioRecord( MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO
				, AudioFormat.ENCODING_DEFAULT, 44100);
			if ( audioinput.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED )
		 	{
				isAvailable = true;
			}
			audioinput.startRecording();
			if ( audioinput.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING )
			{
				audioinput.stop();
				isAvailable = false;
			}
			audioinput.stop();
		}
		catch ( Exception e )
		{
			isAvailable = false;
		}
		finally
		{
			// The recorder is always released, even on exceptions, so the microphone is free for
			// later users.
			if ( null != audioinput )
			{
				audioinput.release();
			}
		}

		Log.e( TAG, "Microphone, MicrophoneAvailable:" + isAvailable );
		return isAvailable;
	}

	// -------------------------------------------------------------------------------------
	// Patch & Hard
	// -------------------------------------------------------------------------------------

	public void exitService()
	{
		if ( null != _patchIntent )
		{
			stopService( _patchIntent );
		}
	}

	// -------------------------------------------------------------------------------------
	// SSL Certification Setting
	// -------------------------------------------------------------------------------------
	public String getCertFilePath()
	{
		Context context = getApplicationContext();
		String InternalFilePath = context.getFilesDir().getPath();
		String certFilePath = InternalFilePath + "/cacert.pem";

		File file = new File( certFilePath );
		// An existing file is returned without checking its contents. Otherwise the bundled
		// cacert.pem asset is copied once into internal storage, and null means the copy failed.
		if ( file.exists() )
		{
			return certFilePath;
		}
		else
		{
			boolean isSucceeded = CopyAssets( context, "cacert.pem", certFilePath );
			if ( true == isSucceeded )
			{
				return certFilePath;
			}
		}

		return null;
	}

	private boolean CopyAssets( Context context, String fromName, String toName )
	{
		AssetManager assetManager = context.getAssets();
		boolean bIsSuccessed = true;

		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = assetManager.open( fromName );
			File outFile = new File( toName );
			// createNewFile is followed by FileOutputStream on the same path, which creates or
			// truncates the file anyway. Any exception makes the method return false.
			outFile.createNewFile();
			out = new FileOutputStream( toName );

			int read = 0;
			byte[] buffer = new byte[1024];
			while ( ( read = in.read( buffer ) ) != -1 )
			{
				out.write( buffer, 0, read );
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		}
		catch ( Exception e )
		{
			bIsSuccessed = false;
			e.printStackTrace();
		}

		return bIsSuccessed;
	}

	public void AdjustSetUserConsentData( boolean ad_storage, boolean analytics_storage, boolean ad_user_data )
	{
		_thirdPartyManager.sendAdjustUserConsentData( ad_storage, analytics_storage, ad_user_data );
	}
	// -------------------------------------------------------------------------------------
	// Adjust Event
	// -------------------------------------------------------------------------------------
	public void sendAdjustEvent( String ScreenName, String ScreenClassName )
	{
		_thirdPartyManager.sendTrackingEvent( ScreenName, ScreenClassName );
	}

	public void sendAdjustRevenueEvent( String ScreenName, String PurchasePrice, String Currency,
		float Cost )
	{
		_thirdPartyManager.sendTrackingRevenueEvent( ScreenName, PurchasePrice, Currency, Cost );
	}

	public void reportEvent( String szEventName, HashMap< String, String > event, String channel )
	{
		_thirdPartyManager.eventReport( szEventName, event, channel );
	}
	//----------Dialog : CustomEditText-----------------
	private CustomEditText.KeyImeChange onBackPressListener = new CustomEditText.KeyImeChange()
	{

		@Override
		public boolean onKeyIme( int keyCode, KeyEvent event )
		{
			// Back or escape on key down cancels input: the dialog is dismissed and native code
			// receives an empty string with true. Returning true consumes the key.
			if ( ( KeyEvent.KEYCODE_BACK == event.getKeyCode() ||
				KeyEvent.KEYCODE_ESCAPE == event.getKeyCode() ) &&
				KeyEvent.ACTION_DOWN == event.getAction() )
			{
				setResult( RESULT_CANCELED );

				Log.d( TAG, "onKeyIme KEYCODE_BACK" );

				if ( null != _keyboardDialog )
				{
					_keyboardDialog.dismiss();
					_keyboardDialog = null;
				}

				JniExportClass.closeCKeyboard( "", true );

				return true;
			}
			else if ( KeyEvent.KEYCODE_HOME == event.getKeyCode() &&
				KeyEvent.ACTION_DOWN == event.getAction() )
			{
				// Home also cancels input. It drops the edit-text reference and dismisses the
				// dialog after notifying native code.
				setResult( RESULT_CANCELED );
				Log.d( TAG, "onKeyIme KEYCODE_HOME" );
				JniExportClass.closeCKeyboard( "", true );
				if ( null != _customEditText )
				{
					_customEditText = null;
				}
				if ( null != _keyboardDialog )
				{
					_keyboardDialog.dismiss();
					_keyboardDialog = null;
				}

				return true;
			}
			else if ( ( KeyEvent.KEYCODE_ENTER == event.getKeyCode() ||
				KeyEvent.KEYCODE_NUMPAD_ENTER == event.getKeyCode() ) &&
				KeyEvent.ACTION_DOWN == event.getAction() )
			{
				// On enter, non-empty text is stored in _lastInputText and sent with false. Empty
				// text is reported like a cancel with an empty string and true.
				Log.d( TAG, "onKeyIme KEYCODE_ENTER" );
				String strText = "";
				if ( null != _customEditText )
				{
					strText = _customEditText.getText().toString();
				}

				if ( null == strText || 0 == strText.length() )
				{
					JniExportClass.closeCKeyboard( "", true );
				}
				else
				{
					_lastInputText = strText;
					JniExportClass.closeCKeyboard( strText, false );
				}
				if ( null != _keyboardDialog )
				{
					_keyboardDialog.dismiss();

					_keyboardDialog = null;
					_customEditText = null;
				}

				return true;
			}
			return false;
		}

	};

	public String _lastInputText;
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
		{
			// Only IME_ACTION_DONE is handled, and it submits or cancels exactly like enter.
			// Returning false lets the editor also run its default handling.
			switch ( actionId )
			{
				case EditorInfo.IME_ACTION_DONE:
				{
					Log.d( TAG, "onEditorAction IME_ACTION_DONE" );
					String strText = v.getText().toString();

					if ( null == strText || 0 == strText.length() )
					{
						JniExportClass.closeCKeyboard( "", true );
					}
					else
					{
						_lastInputText = strText;
						JniExportClass.closeCKeyboard( strText, false );
					}
					if ( null != _keyboardDialog )
					{
						_keyboardDialog.dismiss();
						_keyboardDialog = null;
					}
				}
				default:
					break;
			}
			return false;
		}
	};

	public void openKeyboardPopup( String strDefault )
	{
		final String initComponnet = strDefault;

		class openKeyboardPopupRunnable implements Runnable
		{
			private Activity _activity;

			openKeyboardPopupRunnable( Activity activity )
			{
				_activity = activity;
			}

			@Override
			public void run()
			{
				// The dialog is reused while it is still open, and only its content view is
				// replaced. The window feature must be requested before setContentView, which is
				// why it is set only when the dialog is new.
				if ( null == _keyboardDialog )
				{
					_keyboardDialog = new BottomSheetDialog( _activity );
					_keyboardDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				}

				LayoutInflater layoutInflater = (LayoutInflater)_activity
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				final View content_view = layoutInflater.inflate( R.layout.inputtext, null );

				content_view.setPadding( 0, 0, 0, 0 );

				_keyboardDialog.setCancelable( true );
				_keyboardDialog.setContentView( content_view );

				_customEditText = (CustomEditText)_keyboardDialog.findViewById( R.id.inputtext );

				if ( null != _customEditText )
				{
					_customEditText.requestFocus();
					// The second call replaces the first, so the only IME option left is
					// NO_FULLSCREEN. This stops the keyboard from switching to a full-screen
					// extract editor in landscape.
					_customEditText.setImeOptions( 0 );
					_customEditText.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN );
					// The default text is set only when non-empty, and the hint is cleared so it
					// cannot show next to the prefilled value.
					if ( null != initComponnet && 0 < initComponnet.length() )
					{
						_customEditText.setHint( "" );
						_customEditText.setText( initComponnet );
					}

					_customEditText.setKeyImeChangeListener( onBackPressListener );

					_customEditText.setOnEditorActionListener( onEditorActionListener );
				}
				else
				{
					Log.i( TAG, "component is null" );
				}

				Window window = _keyboardDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.horizontalMargin = 0;
				lp.verticalMargin = 0;
				window.setGravity( Gravity.BOTTOM );
				// Clearing these flags lets the dialog window take input-method focus.
				// ALWAYS_VISIBLE then shows the soft keyboard as soon as the dialog appears.
				window.clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
				window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

				// A cancel, from back or from touching outside, reports an empty cancelled input
				// to native code and clears the dialog field so the next open builds a new one.
				_keyboardDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel( DialogInterface di )
					{
						JniExportClass.closeCKeyboard( "", true );

						if ( null != di )
						{
							di.dismiss();

							if ( null != _keyboardDialog )
							{
								_keyboardDialog.dismiss();
								_keyboardDialog = null;
							}
						}
					}
				} );

				_keyboardDialog.setCanceledOnTouchOutside( true );

				_keyboardDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
					{
						// Returning false leaves every key to the default dialog handling and to
						// the edit text's own listeners.
						return false;
					}
				} );

				_keyboardDialog.show();

				// lp was read before show and is written back after it, so the full width, content
				// height and zero margins apply to the shown window.
				window.setAttributes( lp );
			}
		}

		// Dialogs and views must be created on the UI thread, and this method can be called from
		// other threads.
		runOnUiThread( new openKeyboardPopupRunnable( this ) );
	}


	public String getCurrnetSystemLanguage()
	{
		// The helper's language string is returned in lower case.
		return _androidHelper.getCurrnetSystemLanguage().toLowerCase();
	}

	public boolean getIsConnectedGameController()
	{
		// Scans every input device currently attached. True means at least one device passes
		// isGameController, independent of the id tracked by the listener.
		int[] deviceIds = InputDevice.getDeviceIds();
		for ( int deviceId : deviceIds )
		{
			if ( true == isGameController( deviceId ) )
			{
				return true;
			}
		}
		return false;
	}

	public boolean getIsConnectedKeyBoard()
	{
		int[] deviceIds = InputDevice.getDeviceIds();
		for ( int deviceId : deviceIds )
		{
			if ( true == isKeyboard( deviceId ) )
			{
				return true;
			}
		}
		return false;
	}

	public boolean isGameController( int deviceId )
	{
		InputManager inputManager = (InputManager)getSystemService( Context.INPUT_SERVICE );
		if ( null == inputManager )
		{
			return false;
		}

		InputDevice device = inputManager.getInputDevice( deviceId );
		if ( null == device )
		{
			return false;
		}

		int sources = device.getSources();
		// Both the GAMEPAD and JOYSTICK source bits must be set. A device reporting only gamepad
		// buttons without joystick axes is not counted.
		if ( ( InputDevice.SOURCE_GAMEPAD == ( sources & InputDevice.SOURCE_GAMEPAD ) ) &&
			( InputDevice.SOURCE_JOYSTICK == ( sources & InputDevice.SOURCE_JOYSTICK ) ) )
		{
			return true;
		}

		return false;
	}

	public boolean isKeyboard( int deviceId )
	{
		InputManager inputManager = (InputManager)getSystemService( Context.INPUT_SERVICE );
		if ( null == inputManager )
		{
			return false;
		}

		InputDevice device = inputManager.getInputDevice( deviceId );
		if ( null == device )
		{
			return false;
		}

		// A keyboard must not be a controller, must be external, and must report the keyboard
		// source. Built-in key input is therefore never counted.
		if ( true == isGameController( deviceId ) )
		{
			return false;
		}

		if ( !device.isExternal() )
		{
			return false;
		}

		int sources = device.getSources();
		if ( InputDevice.SOURCE_KEYBOARD == ( sources & InputDevice.SOURCE_KEYBOARD ) )
		{
			return true;
		}

		return false;
	}

	public void removeAllNotification()
	{
		// Cancels every displayed notification of the app, then every alarm whose id was saved by
		// SetLocalPush.
		NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancelAll();

		cancelAllAlarms();
	}

	public void writeSharedPreferences( String strKey, String strValue )
	{
		String packageName = getPackageName();
		// Uses a preferences file named after the package. The read side returns an empty string
		// for missing keys.
		SharedPreferences pref = getSharedPreferences( packageName, Context.MODE_PRIVATE );
		pref.edit().putString(strKey, strValue).apply();
	}

	public String readSharedPreferences( String strKey )
	{
		String packageName = getPackageName();
		SharedPreferences pref = getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return pref.getString(strKey, "");
	}

	public void forceApplicationSuspend()
	{
		// Sends the whole task to the back whether or not this activity is its root, without
		// finishing it.
		moveTaskToBack( true );
	}

	public void openWebBrowser( String url )
	{
		_androidHelper.openWebBrowser( url );
	}

	private void saveLocalNotificationId( int id )
	{
		try
		{
			String packageName = getPackageName();
			// Ids are kept as a JSON array string under the package name plus the
			// local-notification tag. For example, saving 30005 into [30001] stores [30001,30005].
			// An id already present is not added again.
			String preferenceKey = packageName + TAG_LOCALNOTIFICATION;

			SharedPreferences pref = getSharedPreferences( packageName, Context.MODE_PRIVATE );
			JSONArray localNotificationIds = new JSONArray( pref.getString( preferenceKey, "[]" ) );
			int noti_count = localNotificationIds.length();
			for ( int i = 0; i < noti_count; ++i )
			{
				if ( id == localNotificationIds.getInt( i ) )
				{
					return;
				}
			}
			localNotificationIds.put( id );

			pref.edit().putString( preferenceKey, localNotificationIds.toString() ).apply();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	private List< Integer > getLocalNotificationIds()
	{
		List< Integer > localNotificationIds = new ArrayList<>();

		try
		{
			String packageName = getPackageName();
			String preferenceKey = packageName + TAG_LOCALNOTIFICATION;

			SharedPreferences pref = getSharedPreferences( packageName, Context.MODE_PRIVATE );
			// A missing key reads as an empty array. On a parse error the ids collected so far,
			// usually none, are returned.
			JSONArray localNotificationIdsJSON = new JSONArray( pref.getString( preferenceKey, "[]" ) );

			for ( int i = 0, length = localNotificationIdsJSON.length(); i < length; ++i )
			{
				localNotificationIds.add( localNotificationIdsJSON.getInt( i ) );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return localNotificationIds;
	}

	public void cancelAllAlarms()
	{
		AlarmManager alarmManager = (AlarmManager)getSystemService( Context.ALARM_SERVICE );
		Intent intent = new Intent( this, BroadcastR.class );
		List< Integer > localNotificationIds = getLocalNotificationIds();

		for ( int i = 0, l = localNotificationIds.size(); i < l; ++i )
		{
			int myAlarmID = localNotificationIds.get( i );
			// Rebuilds a PendingIntent with the same request code and receiver class as the stored
			// alarm. Matching ignores extras, so this finds it. It is cancelled in AlarmManager
			// and then itself.
			PendingIntent pendingIntent = PendingIntent.getBroadcast( this, myAlarmID, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE );
			alarmManager.cancel( pendingIntent );
			pendingIntent.cancel();
		}

		// The stored id list is cleared only after every alarm has been cancelled, so nothing is
		// lost if the loop finishes.
		removeLocalNotificaionIds();
	}

	public void removeLocalNotificaionIds()
	{
		try
		{
			String packageName = getPackageName();
			String preferenceKey = packageName + TAG_LOCALNOTIFICATION;

			SharedPreferences pref = getSharedPreferences(packageName, Context.MODE_PRIVATE);
			pref.edit().remove(preferenceKey).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCpuStat()
	{
		// The profile helper is created on the first stat request, and each stat method shares it.
		// stopProfile discards it, so the next request creates a new one.
		if ( null == _profileHelper )
		{
			_profileHelper = new ProfileHelper( this );
		}

		return _profileHelper.readCpuUsage();
	}

	public String getGpuStat()
	{
		if ( null == _profileHelper )
		{
			_profileHelper = new ProfileHelper( this );
		}

		return _profileHelper.readGpuUsage();
	}

	public String getMemoryStat()
	{
		if ( null == _profileHelper )
		{
			_profileHelper = new ProfileHelper( this );
		}

		return _profileHelper.readMemoryUsage();
	}

	public void stopProfile()
	{
		if ( null != _profileHelper )
		{
			_profileHelper.stopProfile();
			_profileHelper = null;
		}
	}

	public void openSystemPopup( int nNotifyPopupType, int messageType, String alertMessage )
	{
		// Both int codes are converted to the helper's enums before the popup is opened.
		_androidHelper.openNotifySystemPopup(
			AndroidHelper.SystemPopupType.fromInteger( nNotifyPopupType ),
			AndroidHelper.SystemPopupMessageType.fromInteger( messageType ),
			alertMessage
		);
	}

	public boolean isMultiwindows()
	{
		// Multi-window and picture-in-picture queries exist only from API 24 (N). Older versions
		// always report false.
		if ( Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT )
		{
			return isInMultiWindowMode();
		}

		return false;
	}

	public boolean isInPictureInPicture()
	{
		if ( Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT )
		{
			return isInPictureInPictureMode();
		}

		return false;
	}

	public void requestLoadNoticeData( final String szGame, String szLang,
		final String szUrl, final int netType )
	{
		// A fixed "zh-CN" value is sent as the second argument, while szLang is passed separately
		// after it.
		_thirdPartyManager.requestLoadNoticeData( szGame, "zh-CN", szLang, szUrl, netType );
	}

	// -------------------------------------------------------------------------------------
	// Native Pop-up
	// -------------------------------------------------------------------------------------
	public void alertNativePopup( String szMessage )
	{
		// Opens the alert as a separate activity that receives the message in the "message" extra.
		Intent intent = new Intent( this, AlertPopup.class );
		intent.putExtra( "message", szMessage );
		startActivity( intent );
	}

	public void startTextToSpeech( final String src, String szCountry, String szLang, boolean bInterrupt )
	{
		_thirdPartyManager.startTextToSpeech( src, szCountry, szLang, bInterrupt );
	}

	public void stopTextToSpeech()
	{
		_thirdPartyManager.stopTextToSpeech();
	}

	// -------------------------------------------------------------------------------------
	// Platform Patch
	// -------------------------------------------------------------------------------------

	public int addBackgroundDownload( String sourceUrl, String targetPath, long size )
	{
		// size is not passed on. The returned job id is what removeBackgroundDownload needs to
		// cancel the download. The processor must have been built in onCreate.
		return _fileDownloadProcessor.enqueueWork( sourceUrl, targetPath );
	}

	public void removeBackgroundDownload( int jobId )
	{
		_fileDownloadProcessor.cancel( jobId );
	}
	// -------------------------------------------------------------------------------------
	// System Info
	// -------------------------------------------------------------------------------------
		public boolean isInstalledApplication( String szPackage )
		{
			return _thirdPartyManager.isInstalledApplication( szPackage );
		}

	public String getAndroidID()
	{
		return _thirdPartyManager.getAndroidID();
	}
	public String getIpv4()
	{
		return _androidHelper.getIPv4();
	}

	public String getIpv6()
	{
		return _androidHelper.getIPv6();
	}
	public String getNetworkOperatorName()
	{
		return _androidHelper.getNetworkOperatorName();
	}
	public String getSimOperatorName()
	{
		return _androidHelper.getSimOperatorName();
	}

	public String getModelName(){ return _androidHelper.getModelName(); }

	public boolean getIntentValueAsBoolOrDefault( boolean defaultValue, String key ){
		// Takes the default first and the key second, the reverse of getBooleanExtra. The default
		// is used when the launch intent has no such extra.
		return getIntent().getBooleanExtra( key, defaultValue );
	}

	public void setLoggerReady( boolean isEnable )
	{
		AOSLogger.setLogEnable( isEnable );
		AOSLogger.readyJniLogger( isEnable );
	}

	public void vibrate( int Milliseconds, int Amplitude )
	{
		// VibrationEffect needs API 26 (O). Older versions, a missing vibrator or audio service,
		// and silent ringer mode all skip vibration with no error.
		if ( Build.VERSION_CODES.O > Build.VERSION.SDK_INT )
		{
			return;
		}

		Vibrator vibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
		if ( null == vibrator )
		{
			return;
		}

		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		if ( null == audioManager )
		{
			return;
		}

		if ( AudioManager.RINGER_MODE_SILENT == audioManager.getRingerMode()) // 무음모드
		{
			return;
		}

		// createOneShot throws IllegalArgumentException when the duration is not positive or the
		// amplitude is outside 1–255 and is not DEFAULT_AMPLITUDE.
		vibrator.vibrate( VibrationEffect.createOneShot( Milliseconds, Amplitude ) );
	}

	public boolean hasVibrator()
	{
		// Reports false below API 26 even when hardware exists, which matches vibrate doing
		// nothing there.
		if ( Build.VERSION_CODES.O > Build.VERSION.SDK_INT )
		{
			return false;
		}

		Vibrator vibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
		if ( null == vibrator )
		{
			return false;
		}

		return vibrator.hasVibrator();
	}

	public String getIMEI(){
		return _androidHelper.getIMEI();
	}
	public String getXID(){
		return _thirdPartyManager.getXID();
	}
	public String getOAID(){
		return _thirdPartyManager.getOAID();
	}

	public int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}
}
