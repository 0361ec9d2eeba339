/*
 * Drives the permission flow for screen-plus-audio recording and reports status to native code
 * through a stored callback pointer. readyForVideoRecorderService saves the parameters and asks
 * for screen capture (via startActivityForResult) and for RECORD_AUDIO, and the host activity must
 * forward onActivityResult and onRequestPermissionsResult back here. Each callback sets its own
 * permission flag, and whichever one finds both flags true calls startVideoRecorderService on the
 * activity, which is cast to Loader. onCreate must run first because requestPermission uses the
 * MediaProjectionManager it fetches. Each state is sent to native code as an enum ordinal, and a
 * finishing state clears the pointer.
 */
package com.obbetix.blackdesertm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.core.app.ActivityCompat;

public class AOSVideoRecorderHelper {
	/**
	 * Request code for the screen capture intent, checked in onActivityResult.
	 */
	public static final int REQUEST_SCREENCAPTRUE_CODE  = 707;
	/**
	 * Request code for the audio permission request, checked in onRequestPermissionsResult.
	 */
	public static final int REQUEST_PERMISSION_KEY      = 7007;
	
	private Activity _recorderActivity  				= null;
	public  int  _screenDensity       					= 0;
	public MediaProjectionManager _projectionManager 	= null;
	public int _width 									= 720;
	public int _height 									= 1280;
	public int _frame 									= 0;
	/**
	 * Native callback handle. Zero means none, and it is reset to zero after any state reported as
	 * finished.
	 */
	public long _callbackPtr 							= 0;
	/**
	 * Stays at the Count value until readyForVideoRecorderService stores a real format.
	 */
	public VideoFileFormat _videoFileFormat				= VideoFileFormat.eVideoFileFormat_Count;
	private MediaProjection _mediaProjection			= null;
		
	// Flag
	boolean _isRecording			 			= false;
	/**
	 * Set by the two result callbacks. The recorder service starts only once both are true.
	 */
	boolean _hasScreenCapturePermission			= false;
	boolean _hasAudioCapturePermission			= false;
	
	/*Audio record : MediaRecoder*/
	private MediaRecorder _medaiRecorder = null;
	/**
	 * Maps each Surface rotation constant to degrees, for example ROTATION_0 to 90 and ROTATION_90
	 * to 0.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	/**
	 * Result intent from the screen capture grant, kept so it can be handed to the recorder
	 * service.
	 */
	private Intent screenCaptureIntentData = null;
	
	static {
	    ORIENTATIONS.append(Surface.ROTATION_0, 90);
	    ORIENTATIONS.append(Surface.ROTATION_90, 0);
	    ORIENTATIONS.append(Surface.ROTATION_180, 270);
	    ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}
	
	public AOSVideoRecorderHelper(Activity activity) {
		_recorderActivity = activity;
	}

	public void onCreate() {
		//Metrics
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics from the default display to get its density, and fetches the
		// projection service that requestPermission uses later.
		_recorderActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_screenDensity = metrics.densityDpi;
		_projectionManager = (MediaProjectionManager) _recorderActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		
	}
	/*
	* enum VideoRecorderState
	* 녹화 상태
	*/
	enum VideoRecorderState
	{
		eVideoRecorderState_InitailizeFail,
		eVideoRecorderState_IOSException,
		eVideoRecorderState_AOSException,
		eVideoRecorderState_Recording,
		eVideoRecorderState_Complete,
		eVideoRecorderState_PermissionFail,
		eVideoRecorderState_StorageLack,
		eVideoRecorderState_LowOSVersion,
		eVideoRecorderState_VideoSaveFail,
		eVideoRecorderState_TempPathDeleteFail,
		eVideoRecorderState_UnknownError,
		eVideoRecorderState_Count,
	}
	
	enum VideoFileFormat
	{
		eVideoFileFormat_MPEG,
		eVideoFileFormat_QuickTime,
		eVideoFileFormat_Count,
		eVideoFileFormat_AOSException_DEFAULT,
	}

	private boolean isValidOSVersion() {
		// Recording needs API 23 (M) or higher.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		} else {
			return true;
		}
	}
	/*
	* public boolean hasPermissionForRecording()
	* 비디오 & 오디오 녹화 권한 획득 여부 확인
	*/
	public boolean hasPermissionForRecording()
	{
		if (!(_hasAudioCapturePermission && _hasScreenCapturePermission))
		{
			return false;
		} else {
			return true;
		}
	}
	/*
	* private boolean hasPermission(String... permissions)
	* 특정 권한의 보유여부를 확인하기 위해 생성
	*/
	private boolean hasPermission(String... permissions) {
		if (null == permissions) {
			Log.i("Abyss", "AOSVideoRecorderHelper::hasPermission(). 요청하는 권한 값이 null 입니다.");
			try {
				throw new Exception();
			} catch (Exception e) {
				Log.i("Abyss", "AOSVideoRecorderHelper::hasPermission(). 예외발생!.");
			}
		}
		// Returns false at the first permission not granted and true only when every one is
		// granted, so an empty array gives true.
		for (String permission : permissions) {
			int res = ActivityCompat.checkSelfPermission(_recorderActivity, permission);
			if (PackageManager.PERMISSION_GRANTED != res) {
				Log.i("Abyss", "AOSVideoRecorderHelper::hasPermission(). 현재 " + permission + "에 대한 권한이 없습니다.");
				return false;
			}
		}
		Log.i("Abyss", "AOSVideoRecorderHelper::hasPermission(). 이미 필요한 권한이 모두 있습니다.");
		return true;
	}
	/*
	* public void readyForVideoRecorderService(int width, int height, int frame, VideoFileFormat videoFileFormat, long callbackPtr, boolean isVideoRecording)
	* 게임에서 녹화를 진행하기 위해 필요한 권한이 있는지 확인 필요(Audio/Video(Screen Capture))
	*/
	public void readyForVideoRecorderService(int width, int height, int frame, VideoFileFormat videoFileFormat, long callbackPtr, boolean isVideoRecording) {
		/*
		 * 녹화 중일 경우 녹화 종료 핸들러로 이동
		 * 녹화 중이 아닐 경우 녹화 시작 핸들러로 이동
		 * 파라메터 값 설정 width, height, frame, callbackPtr
		 * */
		if (true ==isVideoRecording)
		{
			Log.i("Abyss", "AOSVideoRecorderHelper::startVideoRecording(). 이미 녹화중인데 녹화 시작이 실행되었습니다.");
			// A call made while already recording goes to the stop path instead of starting again.
			stopVideoRecording();
			return;
		}
		/*
		 * 녹화 실행 가능한 플랫폼인경우 True 아닌경우 False
		 * */
		if(false == isValidOSVersion())
		{
			Log.i("Abyss", "AOSVideoRecorderHelper::isValidOSVersion(). OS이 낮습니다.");
			// The pointer is stored even here so the LowOSVersion state can reach native code, and
			// reporting it as finished then clears the pointer.
			_callbackPtr = callbackPtr;
			handleRecorderState(VideoRecorderState.eVideoRecorderState_LowOSVersion, true);
			return;
		}
		Log.i("Abyss", "AOSVideoRecorderHelper::startVideoRecording(). 동영상 녹화 최초 시작.");
		_width = width;
		_height = height;
		_frame	= frame;
		_callbackPtr = callbackPtr;
		_videoFileFormat = videoFileFormat;
		
		if(false == requestPermission()) {
			Log.i("Abyss", "AOSVideoRecorderHelper::startVideoRecording(). 최초 권한 요청 실패.");
			stopVideoRecording();
		}
	}
	/*
	* private boolean requestPermission()
	* 서비스 실행을 위해 필요한 권한을 체크
	*/
	private boolean requestPermission() {
		// Screen Capture Permisson Request
		Log.i("Abyss", "AOSVideoRecorderHelper::requestPermission(). 화면 캡쳐 권한 요청 시작.");
		// The result comes back asynchronously to onActivityResult with code 707.
		_recorderActivity.startActivityForResult(_projectionManager.createScreenCaptureIntent(), REQUEST_SCREENCAPTRUE_CODE);
		
		// Audio Permission Request
		String[] audioPermissionArray = new String[]{Manifest.permission.RECORD_AUDIO};
		// If the permission is missing, the answer arrives in onRequestPermissionsResult.
		// Otherwise the flag is set now, and the service starts once the screen capture result
		// comes in.
		if (false == hasPermission(audioPermissionArray)) {
				Log.i("Abyss", "AOSVideoRecorderHelper::requestPermission(). 오디오 접근권한 요청 시작.");
				ActivityCompat.requestPermissions(_recorderActivity, audioPermissionArray, REQUEST_PERMISSION_KEY);
		} else {
				Log.i("Abyss", "AOSVideoRecorderHelper::requestPermission(). 오디오 접근 권한이 이미 있습니다.");
				_hasAudioCapturePermission = true;
		}
		return true;
	}
	/*
	* public void stopVideoRecording()
	* 녹화를 마치고 종료 처리
	*/
	public void stopVideoRecording() {
		if (false == _isRecording)
		{
			Log.i("Abyss", "AOSVideoRecorderHelper::stopVideoRecording(). 녹화중이 아닌데 녹화 중지가 실행되었습니다.");
			// Stopping while not recording reports UnknownError as finished, which also clears the
			// callback pointer.
			handleRecorderState(VideoRecorderState.eVideoRecorderState_UnknownError, true);
		}
	}
	/*
	* private void handleRecorderState(VideoRecorderState recorderState, boolean isFinished)
	* 녹화 상태를 알려주기 위해 필요
	*/
	private void handleRecorderState(VideoRecorderState recorderState, boolean isFinished) {
		if (0 != _callbackPtr) {
			// The enum ordinal is what native code receives, so reordering VideoRecorderState
			// changes the numbers sent.
			JniExportClass.handleRecorderState(recorderState.ordinal(), isFinished, _callbackPtr);
			if (true == isFinished) {
				// After this, later states are only logged until a new ready call stores a pointer
				// again.
				_callbackPtr = 0;
			}
		} else {
			Log.i("Abyss", "AOSVideoRecorderHelper::handleRecorderState(). _callbackPtr가 NULL입니다. 반드시 확인 필요");
		}
	}
	/*
	* public void onActivityResult(int requestCode, int resultCode, Intent intentData)
	* MediaProjectManager를 통한 권한 여부 여부
	*/	
	public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		/*
		 * OS상에서 데이터 화면을 캡쳐 할수 있도록 권한을 요청, 권한 획득
		 * */
		if (REQUEST_SCREENCAPTRUE_CODE == requestCode && Activity.RESULT_OK != resultCode) {
			// A denied screen capture ends the attempt with PermissionFail, and the pointer is
			// cleared.
			Log.i("Abyss", "AOSVideoRecorderHelper::onActivityResult(). 화면 캡쳐 권한 요청 실패.");
			handleRecorderState(VideoRecorderState.eVideoRecorderState_PermissionFail, true);
			_isRecording = false;
			return;
		}
		// Other request codes are ignored. The check above has already handled a failed 707
		// result.
		if (REQUEST_SCREENCAPTRUE_CODE != requestCode) {
			Log.i("Abyss", "AOSVideoRecorderHelper::onActivityResult(). RequestCode가 비정상입니다.");
			return;
		}
		_hasScreenCapturePermission = true;
		Log.i("Abyss", "AOSVideoRecorderHelper::onActivityResult(). 화면 캡쳐 권한 요청 성공.");
		screenCaptureIntentData = intentData;
		// If audio is still pending, onRequestPermissionsResult starts the service once it is
		// granted.
		if (true == _hasAudioCapturePermission) {
			startVideoRecorderService();
		}
	}

	private void startVideoRecorderService() {
		// The activity given to the constructor must be a Loader, or this cast throws
		// ClassCastException.
		if (true == ((Loader) _recorderActivity).startVideoRecorderService(screenCaptureIntentData)) {
			Log.i("Abyss", "AOSVideoRecorderHelper::onActivityResult(). 화면 녹화 서비스 시작 성공.");
		} else {
			Log.i("Abyss", "AOSVideoRecorderHelper::onActivityResult(). 화면 녹화 서비스 예외 발생 성공.");
			stopVideoRecording();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
		if(REQUEST_PERMISSION_KEY != requestCode) {return;}
		
		// Only the first result is checked, matching the single RECORD_AUDIO request. An empty
		// array, as when the request is cancelled, counts as a denial.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 권한 획득 성공, Permission Granted
			_hasAudioCapturePermission = true;
			Log.i("Abyss", "AOSVideoRecorderHelper::onRequestPermissionsResult(). 오디오 권한 요청 성공.");
			// Mirrors onActivityResult: the second of the two grants to arrive starts the service.
			if (true == _hasScreenCapturePermission) {
				startVideoRecorderService();
			}
		} else { // 권한 획득 실패, Permission Deny
			Log.i("Abyss", "AOSVideoRecorder::onRequestPermissionsResult(). 오디오 권한 요청 실패.");
			handleRecorderState(VideoRecorderState.eVideoRecorderState_PermissionFail, true);
			_hasAudioCapturePermission = false;
			_isRecording = false;
		}
	}
}
