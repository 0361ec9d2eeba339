/*
 * Records the device screen, with microphone audio, into a video file in a blackdesert folder
 * under the shared Pictures directory, running as a foreground service. onStartCommand reads the
 * capture permission Intent, size, frame rate, density, file format and a callback value from its
 * extras, promotes the service to the foreground and calls startVideoRecordingXXX.
 * readyForRecording builds a MediaRecorder, obtains a MediaProjection and mirrors the screen into
 * the recorder's input surface through a VirtualDisplay, while a Timer checks free space.
 * Recorder, projection, display, timer, _savePath and _isRecording are shared by the start path,
 * the timer thread, the projection callback and the synchronized stop methods. State changes go to
 * JniExportClass through handleRecorderState, and on stop the file is either scanned into the
 * gallery or deleted.
 */
package com.obbetix.blackdesertm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AOSVideoRecorderService extends Service {
    // Intent와 데이터를 교환할 변수들.
    public static final String INTENTDATA = "INTENTDATA";
    public static final String WIDTH = "WIDTH";
    public static final String HEIGHT = "HEIGHT";
    public static final String FRAME = "FRAME";
    public static final String DENSITY = "DENSITY";
    public static final String FILEFORMAT = "FILEFORMAT";
    /**
     * Read as a long in onStartCommand; WIDTH through FILEFORMAT are read as ints, and FILEFORMAT
     * holds an ordinal of AOSVideoRecorderHelper.VideoFileFormat.
     */
    public static final String CALLBACKPTR = "CALLBACKPTR";

    // 기타.
    boolean _isRecording = false;
    /**
     * Output path of the current recorder, set in readyForRecording and used by updateGallary to
     * scan or delete that file once recording ends.
     */
    private String _savePath = null;

    // Recording 용.
    private MediaProjection _mediaProjection = null;
    private MediaProjectionCallback _mediaProjectionCallback = null;
    private MediaProjectionManager _projectionManager = null;
    private VirtualDisplay _virtualDisplay = null;
    private MediaRecorder _medaiRecorder = null;
    /**
     * Result Intent of the screen-capture permission prompt, passed to getMediaProjection together
     * with RESULT_OK; it is cleared when a recording is stopped.
     */
    private Intent _screecCaptureIntent = null;

    // 녹화할 크기등을 받을 변수들.
    public int _width = 720;
    public int _height = 1280;
    public int _frame = 0;
    /**
     * Sent back with every state report; handleRecorderState zeroes it after a final report, so
     * zero means later reports only reach the log.
     */
    public long _callbackPtr = 0;
    public int _screenDensity = 0;
    /**
     * Count is rejected by readyForRecording, so a usable format has to arrive through the start
     * Intent.
     */
    public AOSVideoRecorderHelper.VideoFileFormat _videoFileFormat = AOSVideoRecorderHelper.VideoFileFormat.eVideoFileFormat_Count;

    // 저장공간 체크용 변수.
    private TimerTask _storageCheckTimerTask = null;
    /**
     * Timer runs the storage check on its own thread, so that check and the stop methods touch
     * recorder state from different threads.
     */
    private Timer _storageCheckTimer = null;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0,90);
        ORIENTATIONS.append(Surface.ROTATION_90,0);
        ORIENTATIONS.append(Surface.ROTATION_180,270);
        ORIENTATIONS.append(Surface.ROTATION_270,180);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start Intents and their extras.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent , int flags , int startId)
    {
        // Data 얻어오기.
        _screecCaptureIntent = intent.getParcelableExtra(INTENTDATA);
        // getIntExtra falls back to -1, so any missing value trips the error check below.
        _width = intent.getIntExtra(WIDTH, -1);
        _height = intent.getIntExtra(HEIGHT, -1);
        _frame = intent.getIntExtra(FRAME, -1);
        _screenDensity = intent.getIntExtra(DENSITY, -1);
        _callbackPtr = intent.getLongExtra(CALLBACKPTR, -1);
        // The extra is used directly as an index into values(), so it must be a valid
        // VideoFileFormat ordinal.
        _videoFileFormat = AOSVideoRecorderHelper.VideoFileFormat.values()[intent.getIntExtra(FILEFORMAT, -1)];

        // 에러 체크.
        if(null == _screecCaptureIntent
        || true == _isRecording
        || 0 > _width
        || 0 > _height
        || 0 > _frame
        || 0 > _screenDensity
        || 0 > _callbackPtr
        || 0 > _videoFileFormat.ordinal()
        ) {
            // 기록중이지 않아야 한다. Data 를 제대로 받아야 한다. 둘중 하나라도 실패시
            stopVideoRecording();
            // A service started through startForegroundService must still call startForeground before it stops.
            startForegroundService();
            // Since nothing is recording here, the stopVideoRecording call above has already
            // deleted any leftover file and sent UnknownError as a final report before the service
            // stops itself.
            stopSelf();
            return START_NOT_STICKY;
        }

        // Foreground Service 등록.
        startForegroundService();

        // 비디오 녹화 시작.
        startVideoRecordingXXX();

        // 죽으면 다시 실행하지 않는다.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // 녹화 중지.
        stopVideoRecording();
        // Stopping first means a live recording is finalized and kept for the gallery, while an
        // idle service only deletes any leftover file and reports UnknownError.
        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    private void startForegroundService() {
        // 노티피케이션을 위한 빌더를 생성한다.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(this, "default");

        // 아이콘과 타이틀, 텍스트를 설정한다.
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("fore_Service");
        builder.setContentText("fore_Service_Text");

        // 클릭 이벤트 등록
        Intent notificationIntent = new Intent(this, Loader.class);
        PendingIntent pendingIntent;
        try {
            // Tapping the notification opens the Loader activity.
            pendingIntent = PendingIntent.getActivity(this, 111, notificationIntent, PendingIntent.FLAG_MUTABLE);
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.i("Abyss", "AOSVideoRecorderService::startForegroundService(). 동영상 녹화 PendingIntent.getActivity 실패.");
            // Returning here skips startForeground, so the service is then not promoted to the
            // foreground.
            return;
        }
        builder.setContentIntent(pendingIntent);

        // NotificationManager 인스턴스를 얻어온다.
        NotificationManager managerCompat = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O 이상에서는 알림 채널이 필요하다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 채널을 설정한다.
            NotificationChannel channel = new NotificationChannel("default", "base", NotificationManager.IMPORTANCE_DEFAULT);

            // 노티피케이션 매니저를 통해 위의 채널 설정대로 생성
            managerCompat.createNotificationChannel(channel);
        }

        // builder가 생성한 notification과 함께 포그라운드 서비스로 등록한다.
        startForeground(1, builder.build());

        // 로그.
        Log.i("Abyss", "AOSVideoRecorderService::startForegroundService(). 동영상 녹화. 포그라운드 서비스 등록.");
    }

    /**
     * Tears down in a fixed order: projection, recorder, virtual display, capture Intent, timer,
     * then the output file, and finally reports Complete as a final report. saveToGallery picks
     * scan or delete, and a failed MediaRecorder.stop forces deletion. Called while not recording,
     * it still sends UnknownError with the final flag and then carries on tearing down.
     * Synchronized with stopVideoRecording so the timer thread and other callers cannot
     * interleave.
     */
    @SuppressLint("LongLogTag")
    public synchronized void stopVideoRecordingXXX(boolean saveToGallery) {
        // 녹화중이 아닌데 실행되었음.
        if(false == _isRecording) {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). 동영상 녹화중이 아닌데 녹화 중지를 실행합니다..");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_UnknownError, true);
        }

        // 가장 기본적인 에러.
        if(null != _mediaProjection) {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). 동영상 녹화 종료 시작.");
            // Unregistering before stop keeps MediaProjectionCallback.onStop from being invoked by
            // this deliberate stop.
            _mediaProjection.unregisterCallback(_mediaProjectionCallback);
            _mediaProjection.stop();
            _mediaProjection = null;
        }
        else {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). mediaProjection이 Null인 상태로 녹화 종료를 시도합니다. 반드시 확인필요.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_UnknownError, true);
        }

        // 가장 기본적인 에러.
        if(null == _virtualDisplay) {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). _virtualDisplay가 Null인 상태로 녹화 종료를 시도합니다. 반드시 확인필요.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_UnknownError, true);
            // Returning here leaves the recorder, timer and output file in place and _isRecording
            // unchanged.
            return;
        }

        // 기록중 설정 해제.
        _isRecording = false;

        // 녹화 종료.
        try {
            _medaiRecorder.stop();
        }
        catch(RuntimeException e) {
            // stop() throws when no frame was encoded yet; the file is then unusable and is deleted below.
            e.printStackTrace();
            saveToGallery = false;
        }
        // reset then release frees the recorder; the field is nulled because a released
        // MediaRecorder cannot be used again.
        _medaiRecorder.reset();
        _medaiRecorder.release();
        _medaiRecorder = null;

        // 가상의 환경을 삭제시킨다.
        if (null != _virtualDisplay) {
            _virtualDisplay.release();
            _virtualDisplay = null;
        }

        // Intent 초기화.
        _screecCaptureIntent = null;

        // 타이머 삭제.
        clearTimer();

        // 앨범 갱신.
        updateGallary(saveToGallery);

        // 다 되었는지 로그.
        Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). 동영상 녹화 종료.");

        // 완료 콜백 호출.
        handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_Complete, true);
    }

    /**
     * Turns the stored permission Intent into a MediaProjection and attaches
     * MediaProjectionCallback. On a null projection it sends InitailizeFail as a final report and
     * leaves _mediaProjection null, which readyForRecording then meets at createVirtualDisplay.
     */
    @SuppressLint("LongLogTag")
    private void registerCallBack(Intent screecCaptureIntent) {
        // MediaProjection 콜백 생성.
        _mediaProjectionCallback = new MediaProjectionCallback();

        // MediaProjection 생성.
        _mediaProjection = _projectionManager.getMediaProjection(Activity.RESULT_OK, screecCaptureIntent);
        if(null == _mediaProjection) {
            Log.i("Abyss", "AOSVideoRecorderService::registerCallBack(). getMediaProjection값이 null 입니다 .");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
            return;
        }

        // MediaProjection 콜백 등록.
        _mediaProjection.registerCallback(_mediaProjectionCallback, null);
    }

    /**
     * Must run while _isRecording is still false: startVideoRecordingXXX calls it just before
     * setting the flag, and finding the flag set is treated as an error that stops the service.
     */
    @SuppressLint("LongLogTag")
    private void startStorageCheckTimer() {
        Log.i("Abyss", "AOSVideoRecorderService::startStorageCheckTimer(). 저장공간 체크 타이머 생성.");

        // 디버그 에러 체크.
        if(true == _isRecording) {
            Log.i("Abyss", "AOSVideoRecorderService::startStorageCheckTimer(). 녹화중인데 타이머를 생성하려고 합니다.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_UnknownError, false);
            stopSelf();
            return;
        }

        // 저장공간 체크 타이머.
        _storageCheckTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 외부 저장소가 마운트되어 있을 때만 체크한다.
                boolean isSDCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if(true == isSDCardMounted) {
                    File dir = Environment.getExternalStorageDirectory();
                    StatFs statFs = new StatFs(dir.getPath());

                    long blockSize = statFs.getBlockSizeLong();
                    long availableBlock = statFs.getAvailableBlocksLong();

                    long storageSize = blockSize * availableBlock;
                    // The threshold is the byte size of 30 seconds of video at the bit rate set in
                    // readyForRecording (width × height × 13 bits per second); for 720 × 1280 that
                    // is 921600 × 13 × 30 / 8 = 44,928,000 bytes.
                    long forTestStorageSize = _width * _height * 13 * 30 / 8; // 로우 사이즈를 구하는 수식.

                    // StorageLack is sent without the final flag so the Complete report from the
                    // stop that follows still reaches the host; stopVideoRecording then keeps the
                    // file recorded so far.
                    if (storageSize < forTestStorageSize) {
                        // 용량 부족 콜백 호출.
                        handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_StorageLack, false);

                        // 동영상 종료.
                        stopVideoRecording();
                    }
                }
            }
        };

        _storageCheckTimer = new Timer();
        // Delay 0 and period 10000 ms: the first check runs immediately, then every 10 seconds
        // until clearTimer cancels it.
        _storageCheckTimer.schedule(_storageCheckTimerTask, 0, 10000);

        Log.i("Abyss", "AOSVideoRecorderService::startStorageCheckTimer(). 저장공간 체크 타이머 등록.");
    }

    /**
     * Undoes a readyForRecording whose start() failed so the retry can build everything afresh:
     * stops the projection, releases recorder and display, cancels any timer and deletes the
     * partial file. It sends no state report, keeping the callback value for the retry, and needs
     * _medaiRecorder to be non-null.
     */
    @SuppressLint("LongLogTag")
    private void clearXXX() {
        if(null != _mediaProjection) {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecordingXXX(). 동영상 녹화 종료 시작.");
            _mediaProjection.unregisterCallback(_mediaProjectionCallback);
            _mediaProjection.stop();
            _mediaProjection = null;
        }

        _isRecording = false;
        _medaiRecorder.reset();
        _medaiRecorder.release();
        _medaiRecorder = null;

        // 2. 가상의 환경을 삭제시킨다.
        if (null != _virtualDisplay) {
            _virtualDisplay.release();
            _virtualDisplay = null;
        }

        // 3. 타이머 삭제.
        clearTimer();

        // 4. 녹화 취소한거니까 파일 삭제.
        updateGallary(false);
    }

    /**
     * Prepares with the requested format; if MediaRecorder.start throws, it tears down and tries
     * once more with the platform default container and encoders. Each failure exit sends
     * InitailizeFail as a final report and stops the service; success starts the storage timer,
     * sets _isRecording and reports Recording without the final flag.
     */
    @SuppressLint("LongLogTag")
    private void startVideoRecordingXXX() {
        // 녹화 중이면 나가기.
        if(true == _isRecording) {
            Log.i("Abyss", "AOSVideoRecorderService::startVideoRecordingXXX(). 이미 녹화중인데 녹화 시작이 실행되었습니다.");
            return;
        }

        // 녹화 준비 - 실패시.
        if(false == readyForRecording(_videoFileFormat)) {
            Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). 동영상 녹화 준비(기본값 설정) 실패.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
            stopSelf();
            return;
        }


        // 동영상 캡처 시작 - 실패시.
        try{
            _medaiRecorder.start();
        }
        catch(Exception e) {
            // Default로 1번 더 시도해야한다.
            e.printStackTrace();
            Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). start() 실패 후 Default 설정으로 재시도.");
            // clearXXX releases recorder, projection and display and deletes the output so
            // readyForRecording can rebuild them from the same capture Intent.
            clearXXX();

            // 녹화 준비 - 실패시.
            if(false == readyForRecording(AOSVideoRecorderHelper.VideoFileFormat.eVideoFileFormat_AOSException_DEFAULT)) {
                Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). 동영상 녹화 준비(기본값 설정) 2차 실패.");
                handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
                stopSelf();
                return;
            }

            // 2번째 시도 - 동영상 캡처 시작 - 실패시.
            try {
                _medaiRecorder.start();
            }
            catch(Exception e1) {
                // 여기서 실패면 다른 선택지가 없다.
                e1.printStackTrace();
                Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). start() 최종 실패.");
                handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
                stopSelf();
                return;
            }
        }

        // 여기왔으면 성공.

        // 타이머 등록.
        startStorageCheckTimer();

        // 녹화중 설정.
        _isRecording = true;

        // 끝.
        Log.i("Abyss", "AOSVideoRecorderService::startVideoRecordingXXX(). 동영상 녹화 시작.");

        // 콜백 호출.
        handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_Recording, false);
    }

    /**
     * Forwards the state as its enum ordinal to JniExportClass together with the callback value. A
     * true clearCallback marks the report as final and zeroes the value, so later reports only
     * log. Example: a failed prepare sends InitailizeFail with true, and the onDestroy triggered
     * by the following stopSelf then produces only log lines.
     */
    @SuppressLint("LongLogTag")
    private void handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState recorderState, boolean clearCallback) {
        // 포인터가 유효할 때만 호출한다.
        if(0 != _callbackPtr) {
            // 델리게이트 호출.
            JniExportClass.handleRecorderState(recorderState.ordinal(), clearCallback, _callbackPtr);

            // 콜백 종료가 true이면 이후에는 호출하면 안된다.
            if(true == clearCallback) {
                _callbackPtr = 0;
            }
        }
        else {
            Log.i("Abyss", "AOSVideoRecorderService::handleRecorderState(). _callbackPtr가 NULL입니다. 반드시 확인 필요");
        }

    }

    /**
     * Builds a fresh MediaRecorder for one output file named by the start time, obtains the
     * projection and mirrors the screen into the recorder's surface. Returns false without a
     * report for an unsupported format, or after prepare or createVirtualDisplay fails, having
     * then sent InitailizeFail and called stopSelf.
     */
    @SuppressLint("LongLogTag")
    private boolean readyForRecording(AOSVideoRecorderHelper.VideoFileFormat videoFileFormat) {
        Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). 동영상 녹화 준비(기본값 설정) 시작.");

        // The file name is the start time to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // 동영상 저장 디렉토리를 만들자.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blackdesert");
        if (!mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }

        _medaiRecorder = new MediaRecorder();
        _projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // MediaRecorder needs its sources set before the output format, and the format before the
        // encoders, so these calls keep that order.
        _medaiRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _medaiRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        File fileForPlay;
        // MPEG and QuickTime get the same MPEG-4, H.264 and HE-AAC setup; the DEFAULT case used
        // for the retry lets the platform choose container and encoders, though the name still
        // ends in .mp4.
        switch (videoFileFormat) {
            case eVideoFileFormat_MPEG:
                _medaiRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                fileForPlay = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
                _medaiRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                _medaiRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                break;
            case eVideoFileFormat_QuickTime:
                _medaiRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                fileForPlay = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
                _medaiRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                _medaiRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                break;
            case eVideoFileFormat_AOSException_DEFAULT:
                _medaiRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                fileForPlay = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
                _medaiRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                _medaiRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                break;
            case eVideoFileFormat_Count:
            default:
                // Returns before a projection is requested or an output path is stored; the caller
                // then reports InitailizeFail.
                Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). 동영상 녹화 파일 저장 포맷이 잘못되었습니다.");
                return false;
        }
        _savePath = fileForPlay.getPath();
        _medaiRecorder.setOutputFile(_savePath);
        _medaiRecorder.setVideoSize(_width, _height);
        // A negative value switches off the file size limit.
        _medaiRecorder.setMaxFileSize(-1);
        // Thirteen bits per pixel per second, e.g. 720 × 1280 × 13 = 11,980,800 bps; the storage
        // check derives its threshold from the same product.
        _medaiRecorder.setVideoEncodingBitRate(_width * _height * 13);
        _medaiRecorder.setVideoFrameRate(_frame);

        // MediaProjection  생성및 콜백 등록.
        registerCallBack(_screecCaptureIntent);

        // 비디오 녹화 준비.
        try {
            // prepare has to come before getSurface below, because the recorder's input surface
            // exists only once it is prepared.
            _medaiRecorder.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). prepare 실패.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
            stopSelf();
            return false;
        }

        // The virtual display mirrors the screen at the requested size and density straight into
        // the recorder's surface. When registerCallBack left _mediaProjection null, this call
        // throws and the catch below handles it like any other failure.
        try {
            // VirtualDisplay 생성.
            _virtualDisplay = _mediaProjection.createVirtualDisplay(
                    "MainActivity",
                    _width,
                    _height,
                    _screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    _medaiRecorder.getSurface(),
                    null, null
            );
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). createVirtualDisplay 실패.");
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_InitailizeFail, true);
            stopSelf();
            return false;
        }

        Log.i("Abyss", "AOSVideoRecorderService::readyForRecording(). 동영상 녹화 준비(기본값 설정) 완료.");
        return true;
    }

    /**
     * Finishes the output file: with saveToGallery it asks the media scanner to index it,
     * otherwise it deletes it. When no path is stored or the file is missing, it returns without
     * changing _savePath.
     */
    @SuppressLint("LongLogTag")
    private void updateGallary(boolean saveToGallery) {
        // 녹화 실패시 생각해서 1번 체크.
        File file = (null != _savePath) ? new File(_savePath) : null;
        if (null == file || file.isFile() != true) {
            Log.i("Abyss", "AOSVideoRecorderService::updateGallary(). 저장/삭제할 파일 존재하지 않습니다.");
            return;
        }

        // 앨범을 갱신할 것이냐?
        if(true == saveToGallery) {
            Log.i("Abyss", "AOSVideoRecorderService::updateGallary(). 앨범 갱신 시작.");

            // ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI asks the media scanner to add this
            // single file to the media library.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Log.i("Abyss", "AOSVideoRecorderService::updateGallary(). 앨범 갱신 종료.");
        }

        // 버그 발생했거나 동영상 취소했을때는 파일 삭제를 진행한다.
        else {
            // 파일 삭제 시도.
            if(true == file.delete()) {
                Log.i("Abyss", "AOSVideoRecorderService::updateGallary(). 녹화된 파일 삭제 성공.");
            }
            else {
                Log.i("Abyss", "AOSVideoRecorderService::updateGallary(). 녹화된 파일 삭제 실패.");
            }
        }

        _savePath = "";
    }

    /**
     * Cancels the task and the Timer and drops both references; each is checked for null, so
     * repeated calls do nothing more. When reached from the storage check on the timer thread,
     * Timer.cancel lets that running task finish and then ends the thread.
     */
    private void clearTimer() {
        // 타이머 삭제.
        if(null != _storageCheckTimerTask) {
            _storageCheckTimerTask.cancel();
            _storageCheckTimerTask = null;
        }
        if(null != _storageCheckTimer) {
            _storageCheckTimer.cancel();
            _storageCheckTimer = null;
        }
    }

    /**
     * Public stop entry used by the onStartCommand error path, onDestroy and the storage timer.
     * When idle it deletes any leftover output and sends UnknownError as a final report; when
     * recording it keeps the file through stopVideoRecordingXXX(true). Both stop methods lock the
     * same instance, so the nested call re-enters without blocking.
     */
    @SuppressLint("LongLogTag")
    public synchronized void stopVideoRecording() {
        // 녹화중이 아닌데 실행되었음.
        // 예외처리.
        if(false == _isRecording) {
            Log.i("Abyss", "AOSVideoRecorderService::stopVideoRecording(). 녹화중이 아닌데 녹화 중지가 실행되었습니다.");
            updateGallary(false);
            handleRecorderState(AOSVideoRecorderHelper.VideoRecorderState.eVideoRecorderState_UnknownError, true);
        }
        else {
            stopVideoRecordingXXX(true);
        }
    }

    /**
     * Invoked when the projection stops while still registered; deliberate stops unregister it
     * first. If recording, it clears the flag and tears down with the file deleted; with the flag
     * already false, stopVideoRecordingXXX takes its not-recording branch and sends UnknownError
     * as the final report before the teardown.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @SuppressLint("LongLogTag")
        @Override
        public void onStop() {
            // MediaProjection이 비정상 종료됨.
            if(true == _isRecording) {
                // 녹화 중지 플래그를 변경.
                _isRecording = false;

                // 로그.
                Log.i("Abyss", "AOSVideoRecorderService::MediaProjectionCallback::onStop(). 동영상 녹화 비정상 종료.");

                // 저장된 파일을 삭제한다.
                stopVideoRecordingXXX(false);
            }
            // 정상 종료.
            else {
                Log.i("Abyss", "AOSVideoRecorderService::MediaProjectionCallback::onStop(). 동영상 녹화 종료.");
            }
        }
    }
}
