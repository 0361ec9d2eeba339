/*
 * Runs batches of HTTP downloads on one background thread inside an Android started service, and
 * reports progress, completion and errors to native code through JniExportClass. A client calls
 * Processor.open and then enqueueWork or cancel, each of which sends an intent. onStartCommand
 * turns a download intent into a JSON job and queues it on a HandlerThread, so jobs run one at a
 * time in arrival order. For each job the handler reads the timeouts, starts a Timer that pushes
 * the progress counters, and calls download, which walks the file list through downloadFile until
 * the first failure. Cancellation is a shared set of downloader ids: the main thread marks an id,
 * and the code checks the set before a job starts, before every read and before every callback.
 */
package com.obbetix.blackdesertm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadProcessService extends Service
{

    /**
     * Result codes returned by downloadFile, download and Processor.enqueueWork, and passed as the
     * error code of the native error callback; 30 to 32 split an IOException by the stage of
     * downloadFile where it happened, using the ioStep counter there.
     */
    public final static int eErrorCodeOk = 0;
    public final static int eErrorCodeConnectionTimeout = 1;
    public final static int eErrorCodeTimeout = 2;
    public final static int eErrorCodeMarformedJson = 3;
    public final static int eErrorCodeMarformedURL = 4;
    public final static int eErrorCodeJobServiceStopped = 5;
    public final static int eErrorCodeInternalException = 6;
    public final static int eErrorCodeFileIO = 7;
    public final static int eErrorCodeURLNotFound = 8;
    public final static int eErrorCodeUnknownHost = 9;
    public final static int eErrorCodeContentLengthIsZero = 10;
    public final static int eErrorCodeUnknown = 99;
    public final static int eErrorCodeGetInputStreamIO = 30;
    public final static int eErrorCodeInputStreamReadIO = 31;    
    public final static int eErrorCodeOnDownloaderDataProgress = 32;
    public final static int eErrorCodeNotAllocDownloaderService = 41;

    /**
     * Several of these strings serve both as intent extra keys and as keys of the job JSON that
     * onStartCommand builds and handleMessage reads, so renaming one changes both sides.
     */
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_DOWNLOAD_PARAM_SETTINGJSON = "downloaderSettingJson";
    public static final String ACTION_DOWNLOAD_PARAM_DOWNLOADINFOJSON = "downloadInfoJson";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_CANCEL_PARAM_DOWNLOADERID = "downloaderId";
    public static final String ACTION_CANCEL_PARAM_DOWNLOADLIST = "downloadList";

    private static final String LOGTAG = "FileDownloadJobService";
    /**
     * 1 MiB (1048576 bytes). It sizes the read array of each downloadFile call and the buffers of
     * both buffered streams, so one read moves at most this many bytes.
     */
    private static final int MAX_FILE_READ_SIZE = 1024 * 1024;
    private static final int eDownloadCallbackTaskType_Error = 0;
    private static final int eDownloadCallbackTaskType_Completed = 1;

    private Looper _looper;
    private HandlerThread _thread;
    private MessageHandler _messageHandler;
    /**
     * Id of the job now running, set by handleMessage before anything else. While it is 0 the
     * notify methods send nothing, and it is the key looked up in the cancel set.
     */
    private long _downloaderId = 0;

    //에러 및 프로그래스를 위한 파라미터
    private volatile int _currentFileCount = 0;
    private volatile int _totalFileCount = 0;
    /**
     * Bytes received across all files of the current job. It is volatile like the two counts above
     * because the Timer thread reads all three while the handler thread writes them; download
     * resets all three at the start of each job.
     */
    private volatile long _downloadedBytes = 0;
    
    /**
     * Holds the ids marked for cancel; the keys are boxed longs so that lookups with _downloaderId
     * match, and the values are ignored. It is concurrent because onStartCommand adds ids on the
     * main thread while the handler and Timer threads read and remove them.
     */
    private ConcurrentHashMap _cancelDownloaderIdList; // key : downloaderId, Value : 0

    // Timer를 이용해서 주기적으로 프로그래스 콜백을 호출
    private Timer _updateTimer;
    /**
     * Both are recreated by each startNotifyTimer call and cleared by stopNotifyTimer, so a null
     * timer means no job is sending progress.
     */
    private TimerTask _updateTimerTask;

    //다운로더 Setting값들
    private int _connectionTimeoutMS = 10000;
    /**
     * Defaults only. handleMessage overwrites all three from the job's settings JSON before each
     * download, and downloadFile applies the two timeouts to every connection.
     */
    private int _timeoutMS = 10000;
    private int _progressNotifyPeriodMS = 1000;

    /**
     * Carries a job's JSON and the service into the Message sent to the handler thread.
     */
    private final class MessageParam
    {
        JSONObject _json;
        FileDownloadProcessService _processor;
    }

    /**
     * Runs on the HandlerThread's looper, so every job, and every stopSelf posted by a cancel,
     * executes there in queue order.
     */
    private final class MessageHandler extends Handler
    {
        public MessageHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * Runs one job. It takes the downloader id and drops the job if that id is already marked;
         * otherwise it applies the settings and runs download between starting and stopping the
         * progress timer. It sends the completion callback only on success, because download has
         * already reported any failure. A missing key in the settings or info JSON throws
         * JSONException, which the catch reports as malformed JSON with an empty url.
         */
        @Override
        public void handleMessage(Message msg)
        {

            Log.e(LOGTAG, String.format(" handleMessage Tid : (%d), StartId(%d)", Thread.currentThread().getId(), msg.arg1));

            MessageParam param = (MessageParam) msg.obj;
            FileDownloadProcessService processor = param._processor;
            try
            {
                JSONObject jobRequestJson = param._json;

                JSONObject downloadInfoJson = jobRequestJson.getJSONObject(ACTION_DOWNLOAD_PARAM_DOWNLOADINFOJSON);
                // Set before the cancel check and the settings read, so that an error callback
                // from the catch below carries this job's id once it has been read.
                processor._downloaderId = downloadInfoJson.getLong(ACTION_CANCEL_PARAM_DOWNLOADERID);
                
                // 여차저차해서 Cancel이 된경우
                if(true == processor._cancelDownloaderIdList.containsKey(processor._downloaderId))
                {
                    Log.i(LOGTAG, String.format("Canceled download before download start :  Id[%d]",processor._downloaderId));
                    // Consuming the mark lets a later job with the same id run; a job cancelled
                    // here sends no callback.
                    processor._cancelDownloaderIdList.remove(processor._downloaderId);
                }
                else
                {
                    JSONObject downloaderSettingJson = jobRequestJson.getJSONObject(ACTION_DOWNLOAD_PARAM_SETTINGJSON);
                    processor._connectionTimeoutMS = downloaderSettingJson.getInt("ConnectionTimeoutMS");
                    processor._timeoutMS = downloaderSettingJson.getInt("TimeoutMS");
                    processor._progressNotifyPeriodMS = downloaderSettingJson.getInt("ProgressNotifyPeriodMS");

                    // The timer thread starts calling notifyProgress almost at once, reading the
                    // counters that download resets on its first lines.
                    processor.startNotifyTimer(_progressNotifyPeriodMS);

                    // 다운로드 시작
                    int downResult = processor.download(downloadInfoJson, downloaderSettingJson);
                    // Stopped before the completion callback so that no periodic tick follows it;
                    // notifyCompleted sends its own final tick.
                    processor.stopNotifyTimer();
                    if(downResult == eErrorCodeOk)
                    {
                        processor.notifyCompleted();
                    }
                }

            } catch(Exception e)
            {
                Log.e(LOGTAG, e.getMessage());
                e.printStackTrace();
                processor.stopNotifyTimer();
                processor.notifyError(eErrorCodeMarformedJson,"");
            } finally
            {
                // Clears any mark set during this job but not consumed, for example a cancel that
                // arrives after the last read. stopSelf with this start id then stops the service
                // only if no later start request has arrived, so queued jobs keep it alive.
                processor._cancelDownloaderIdList.remove(_downloaderId);
                stopSelf(msg.arg1);
            }
        }
    }

    /**
     * Returning null refuses binding; clients reach the service only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.e(LOGTAG, " onBind Tid : " + Thread.currentThread().getId());
        return null;
    }

    /**
     * Creates the single background thread whose looper serializes all jobs. The cancel set is
     * created here because onStartCommand and the handler both need it before any intent arrives.
     */
    @Override
    public void onCreate()
    {
        Log.e(LOGTAG, " onCreate Tid : " + Thread.currentThread().getId());
        _thread = new HandlerThread(LOGTAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        _thread.start();

        _looper = _thread.getLooper();
        _messageHandler = new MessageHandler(_looper);
        _cancelDownloaderIdList = new ConcurrentHashMap();
    }

    /**
     * Runs on the main thread and only queues work: a download intent becomes one handler message,
     * and a cancel marks the id at once and queues a stopSelf. Returning START_NOT_STICKY means
     * the system does not recreate the service for these intents after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent == null)
        {
            Log.e(LOGTAG, String.format(" Intent is null "));
            return START_NOT_STICKY;
        }

        switch(intent.getAction())
        {
            case ACTION_DOWNLOAD:
            {
                Log.e(LOGTAG, String.format(" onStartCommand Tid : (%d), StartId(%d), Action(%s)", Thread.currentThread().getId(), startId, intent.getAction()));
                MessageParam param = new MessageParam();
                param._processor = this;

                // Urls and paths are paired by index; the loop below walks urls, so paths needs at
                // least as many entries.
                ArrayList<String> urls = intent.getStringArrayListExtra("url");
                ArrayList<String> paths = intent.getStringArrayListExtra("localPath");

                // Read as an int because Processor.enqueueWork puts an int extra. If the extra is
                // missing the id becomes 0, which the notify methods treat as no id, so that job
                // sends no callbacks.
                int downloaderId = intent.getIntExtra("downloaderId",0);
                // Builds the shape handleMessage expects: the settings object under the setting
                // key, and under the info key the id plus a downloadList of url and localPath
                // pairs.
                JSONObject json = new JSONObject();
                try
                {
                    // The settings string must parse as a JSON object; a failure here, or in the
                    // puts below, is rethrown unchecked on the main thread.
                    JSONObject settingJson = new JSONObject(intent.getStringExtra(ACTION_DOWNLOAD_PARAM_SETTINGJSON));
                    json.put(ACTION_DOWNLOAD_PARAM_SETTINGJSON, settingJson);

                    JSONObject infoJson = new JSONObject();
                    infoJson.put(ACTION_CANCEL_PARAM_DOWNLOADERID, downloaderId);
                    JSONArray downloadInfos = new JSONArray();
                    for(int i =0;i < urls.size();i++)
                    {
                        JSONObject downloadInfo = new JSONObject();
                        downloadInfo.put("url",urls.get(i));
                        downloadInfo.put("localPath", paths.get(i));
                        downloadInfos.put(downloadInfo);
                    }
                    infoJson.put("downloadList",downloadInfos);

                    json.put(ACTION_DOWNLOAD_PARAM_DOWNLOADINFOJSON, infoJson);
                } catch(JSONException e)
                {
                    throw new RuntimeException(e);
                }

                param._json = json;
                final Message msg = _messageHandler.obtainMessage();
                // arg1 carries the start id so that the handler can pass it to stopSelf when the
                // job ends.
                msg.arg1 = startId;
                msg.obj = param;
                _messageHandler.sendMessage(msg);
                break;
            }
            case ACTION_CANCEL:
            {
                // -1 is the default for a missing extra. No id is marked then, but the stopSelf is
                // still queued.
                long downloaderId = intent.getLongExtra(ACTION_CANCEL_PARAM_DOWNLOADERID,-1);
                Log.e(LOGTAG, String.format(" onStartCommand Tid : (%d), StartId(%d), Action(%s) id(%d)", Thread.currentThread().getId(), startId, intent.getAction(),downloaderId));
                
                if(-1 != downloaderId)
                {
                    _cancelDownloaderIdList.put(downloaderId,0);
                }
                // A cancel only marks the id. The queued or running job consumes the mark, and the
                // stop waits behind the jobs queued before this cancel.
                _messageHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stopSelf(startId);
                    }
                });
                break;
            }
            default:
                Log.e(LOGTAG, "처리할 수 없는 Action 입니다. action:" + intent.getAction());
                break;
        }

        return START_NOT_STICKY;
    }

    /**
     * quitSafely lets messages that are already due, such as queued jobs, finish before the looper
     * ends, while pending delayed messages are dropped.
     */
    @Override
    public void onDestroy()
    {
        Log.e(LOGTAG, " onDestroy Tid : " + Thread.currentThread().getId());
        _thread.quitSafely();
    }

    /**
     * Runs on the handler thread. It resets the progress counters, then downloads each list entry
     * in order and stops at the first failure. With five files and a failure on the third, two are
     * counted and the last two are never tried. It reports failures itself through notifyError,
     * except a cancel, which returns its code without a callback; handleMessage uses the return
     * value only to decide on the completion callback.
     */
    private int download(JSONObject downloadInfo, JSONObject downloaderSettingJson)
    {
        //이 메소드는 다른 쓰레드에서 실행됩니다.
        try
        {
            JSONArray filesJson = downloadInfo.getJSONArray("downloadList");
            // Optional setting that defaults to 0. A value above 0 sends each chunk to native code
            // and discards it instead of writing it to localPath.
            int isDataProgress = true == downloaderSettingJson.has("IsDataProgress") ? downloaderSettingJson.getInt("IsDataProgress") : 0;

            _currentFileCount = 0;
            _totalFileCount = filesJson.length();
            _downloadedBytes = 0;

            for(int i = 0; i < filesJson.length(); i++)
            {
                JSONObject fileJson = filesJson.getJSONObject(i);
                String url = fileJson.getString("url");
                String path = fileJson.getString("localPath");

                // 파일단위로 다운로드후 콜백~
                int resultErrorCode = downloadFile(url, path, isDataProgress);
                if(resultErrorCode != eErrorCodeOk)
                {
                    if(resultErrorCode != eErrorCodeJobServiceStopped)
                    {
                        notifyError(resultErrorCode,url);
                    }

                    return resultErrorCode;
                }

                // Incremented only after a file finishes, so a tick during the third file reads 2
                // of the total.
                _currentFileCount++;
                notifyDownloaded(url, path);
            }
        } catch(JSONException e)
        {
            // Thrown when a list entry, or its url or localPath key, is missing.
            Log.e(LOGTAG, e.getMessage());
            e.printStackTrace();
            notifyError(eErrorCodeMarformedJson,"");
            return eErrorCodeMarformedJson;
        } catch(Exception e)
        {
            Log.e(LOGTAG, e.getMessage());
            e.printStackTrace();
            notifyError(eErrorCodeInternalException,"");
            return eErrorCodeInternalException;
        }
        return eErrorCodeOk;
    }

    /**
     * Fetches one url into localPath, or into native code when isDataProgress is above 0, and maps
     * every failure to an error code. ioStep records how far the method got so that an IOException
     * can be classified. Any existing file at localPath is deleted first; a RuntimeException
     * during that step is only logged.
     */
    private int downloadFile(String urlString, String localPath, int isDataProgress)
    {
        // 혹시 파일이 이미 있다면 삭제함..
        try
        {
            File file = new File(localPath);
            if(true == file.exists())
            {
                file.delete();
            }
        } catch(RuntimeException e)
        {
            Log.e(LOGTAG, "File delete error : " + e.getMessage());
            e.printStackTrace();
        }

        HttpURLConnection httpConn = null;
        URL url;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        byte data[] = new byte[MAX_FILE_READ_SIZE];
        // IOException이 발생한 단계 (0:연결, 1:스트림 생성, 2:읽기, 3:데이터 프로그래스, 4:쓰기)
        int ioStep = 0;
        try
        {
            url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(_connectionTimeoutMS);
            httpConn.setReadTimeout(_timeoutMS);
            httpConn.setUseCaches(true); // 캐쉬사용
            // Asks for an uncompressed body, so the bytes read are the bytes stored, and the
            // reported length, when present, matches them.
            httpConn.setRequestProperty("Accept-Encoding", "identity");
            // getResponseCode performs the request, so DNS, connect and timeout errors surface
            // here with ioStep still 0. Any status outside 200 to 399, such as 404 or 503, gives
            // eErrorCodeURLNotFound.
            if((200 > httpConn.getResponseCode()) || (400 <= httpConn.getResponseCode()))
            {
                AOSLogger.e(LOGTAG, String.format(" url[%s]code[%d]",urlString, httpConn.getResponseCode()));
                return eErrorCodeURLNotFound;
            }
            // getContentLength gives -1 when the server sends no length, so only an explicit zero
            // is rejected and a body of unknown length still downloads.
            long fileLength = httpConn.getContentLength();

            if(0 == fileLength)
            {
                return eErrorCodeContentLengthIsZero;
            }

            ioStep = 1;

            // 버퍼를 통해 파일 IO
            inputStream = new BufferedInputStream(httpConn.getInputStream(), MAX_FILE_READ_SIZE);
            // In data-progress mode nothing is written to localPath; the bytes go to native code
            // and then into a stream that drops them.
            if(isDataProgress > 0)
            {
                //가비지를 만들지 않는 OutputStream을 사용
                outputStream = new BufferedOutputStream(new NullOutputStream(), MAX_FILE_READ_SIZE);
            }
            else 
            {
                // 파일을 만들면서 저장
                outputStream = new BufferedOutputStream(new FileOutputStream(new java.io.File(localPath)), MAX_FILE_READ_SIZE);
            }
            int bytesRead = -1;
            // Starting at 1 keeps the divisor below above zero, so an empty body yields deltaTime
            // divided by 1. The result is only logged.
            long totalBytesRead = 1;	//받은파일 길이 계산
            long startTime = 0;

            startTime = System.currentTimeMillis();//다운로드 시작 시점의 시간을 구함...
            while(true)
            {
                // Checked before every read, so a cancel takes effect within one read of at most 1
                // MiB. The mark is consumed here, and in file mode the partial file stays at
                // localPath.
                if(true == _cancelDownloaderIdList.containsKey(_downloaderId))
                {
                    Log.i(LOGTAG, String.format("Canceled download while download:  id[%d]url[%s]localPath[%s]",_downloaderId,urlString,localPath));
                    _cancelDownloaderIdList.remove(_downloaderId);
                    return eErrorCodeJobServiceStopped;
                }

                ioStep = 2;
                bytesRead = inputStream.read(data);
                // read returns -1 at end of stream, and returns 0 only for an empty array, which
                // data never is.
                if(bytesRead <= 0)
                {
                    break;
                }

                totalBytesRead += bytesRead;
                // This total carries across files, while totalBytesRead restarts for each file.
                _downloadedBytes += bytesRead;
                if(isDataProgress > 0)
                {
                    ioStep = 3;
                    JniExportClass.onDownloaderDataProgress(_downloaderId,data,bytesRead);
                }
                // Set after the native call, so an IOException from the write maps to
                // eErrorCodeFileIO, and one raised during the native call maps to
                // eErrorCodeOnDownloaderDataProgress.
                ioStep = 4;
                outputStream.write(data, 0, bytesRead);	//buffer에서 file로 옮김
            }

            // Pushes whatever remains in the 1 MiB buffer to the underlying stream.
            outputStream.flush(); //이러면 나머지 파일이 써짐

            if(0 < totalBytesRead)
            {
                long deltaTime = System.currentTimeMillis() - startTime;     //다운 스피드를 계산....
                float deltaTimePerByte = (float)deltaTime/totalBytesRead;

                AOSLogger.i(LOGTAG, "FileDownload deltaTime :" + deltaTimePerByte + " ms/b");
            }
        } catch(UnknownHostException e)
        {
            // UnknownHostException, MalformedURLException and SocketTimeoutException are all
            // IOExceptions, so these catches must stay ahead of the IOException catch.
            AOSLogger.e(LOGTAG, "Exception1 : " + e.getMessage() + String.format(" url[%s]",urlString));
            e.printStackTrace();
            return eErrorCodeUnknownHost;
        } catch(MalformedURLException e)
        {
            AOSLogger.e(LOGTAG, "Exception2 : " + e.getMessage()+ String.format(" url[%s]localPath[%s]",urlString, localPath));
            e.printStackTrace();
            return eErrorCodeMarformedURL;
        } catch(SocketTimeoutException e)
        {
            AOSLogger.e(LOGTAG, "Exception3 : " + e.getMessage() + String.format(" url[%s]",urlString));
            e.printStackTrace();
            if(0 < e.bytesTransferred)
                return eErrorCodeTimeout;	// 받기 시작한후에 에러. 서버문제 => Timeout 강제~
            return eErrorCodeConnectionTimeout;	// 처음 받기에서 에러면 서버문제는 아닐테고 잘못된 URL? DNS? 등등.. => Connect Timeout.. 아니면 그냥 Timeout !!
        } catch(IOException e)
        {
            e.printStackTrace();
            // Opening the FileOutputStream happens at ioStep 1, so an IOException there returns
            // eErrorCodeGetInputStreamIO, not eErrorCodeFileIO.
            switch(ioStep)
            {
                case 0:
                    AOSLogger.e(LOGTAG, "Exception4 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
                    return eErrorCodeUnknown;
                case 1:
                    AOSLogger.e(LOGTAG, "Exception4-1 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
                    return eErrorCodeGetInputStreamIO;	// "입력스트림" GetInput IO 문제
                case 2:
                    AOSLogger.e(LOGTAG, "Exception4-2 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
                    return eErrorCodeInputStreamReadIO;	// "입력스트림" 읽기 IO 문제
                case 3:
                    AOSLogger.e(LOGTAG, "Exception4-3 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
                    return eErrorCodeOnDownloaderDataProgress;
                case 4:
                    AOSLogger.e(LOGTAG, "Exception4-4 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
                    return eErrorCodeFileIO;	// 파일 쓰기 IO 문제
                default:
                    break;
            }
        } catch(Exception e)
        {
            // Covers, for example, a ClassCastException when the url's scheme yields a connection
            // that is not an HttpURLConnection.
            AOSLogger.e(LOGTAG, "Exception5 : " + e.getMessage() + String.format(" url[%s]localPath[%s]",urlString, localPath));
            e.printStackTrace();
            return eErrorCodeInternalException;
        } finally
        {
            // Closing the buffered output stream flushes it, so on an error path any buffered
            // bytes still reach the file; both streams close before the connection is
            // disconnected.
            if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            //연결을 해제한다.
            if(httpConn != null)
            {
                httpConn.disconnect();
            }
        }

        return eErrorCodeOk;
    }

     //NullOutputStream : 쓰여진 데이터를 버리는 OutputStream
     private class NullOutputStream extends OutputStream 
     {
         public NullOutputStream() {
             super();
         }
 
         /**
          * Discards every byte. OutputStream's array write loops over this method, so both the
          * buffered stream's flushes and its large direct writes end here.
          */
         @Override
         public void write(int b) throws IOException {
             //NULL
         }
     }

     /**
      * A Timer runs its task on its own thread, so notifyProgress runs alongside the download.
      * init stores the service in the task and returns the task, so the creation and the
      * assignment form one expression.
      */
     private void startNotifyTimer(int intervalMS)
     {
         // 주기적으로 데이타를 읽어서 콜백~~
         _updateTimerTask = new TimerTask()
         {
             FileDownloadProcessService _processor;

             public void run()
             {
                 _processor.notifyProgress();
             }

             public TimerTask init(FileDownloadProcessService processor)
             {
                 _processor = processor;
                 return this;
             }
         }.init(this);
         _updateTimer = new Timer();
         // The first tick runs after 1 ms, then every intervalMS: with 1000 the ticks fall at 1,
         // 1001 and 2001 ms. A period of zero or less makes schedule throw, which the handler
         // reports as malformed JSON after stopping the timer.
         _updateTimer.schedule(_updateTimerTask, 1, intervalMS);
     }

     /**
      * Each field is checked for null, so calling this with no timer running, or twice as the
      * handler's catch may do, has no effect. Timer.cancel stops further ticks but lets a tick
      * that is already running finish.
      */
     private void stopNotifyTimer()
     {
         // Timer 중지~
         if(null != _updateTimer)
         {
             _updateTimer.cancel();
             _updateTimer = null;
         }
         if(null != _updateTimerTask)
         {
             _updateTimerTask.cancel();
             _updateTimerTask = null;
         }
     }

    /**
     * Called from the Timer thread and from notifyCompleted. It is skipped while no id is set or
     * once the id is marked, so a cancel silences ticks even before the download loop notices it.
     */
    private void notifyProgress()
     {
         if(0 == _downloaderId)
             return;

         if(true == _cancelDownloaderIdList.containsKey(_downloaderId))
         {
             return;
         }
         JniExportClass.onDownloaderProgress(_downloaderId, _currentFileCount, _totalFileCount, _downloadedBytes);

     }

     private void notifyDownloaded(String url, String localPath)
     {
         if(0 == _downloaderId)
             return;

         if(true == _cancelDownloaderIdList.containsKey(_downloaderId))
         {
             return;
         }
     }

     /**
      * Sends one last tick so that native code sees the final counts, for example 5 of 5 files and
      * all bytes, before the completion callback. Nothing is sent if the job's id has been marked.
      */
     private void notifyCompleted()
     {
         if(0 == _downloaderId)
         {
             return;
         }

         if(true == _cancelDownloaderIdList.containsKey(_downloaderId))
         {
             return;
         }

         notifyProgress();
         JniExportClass.onDownloaderCallback(_downloaderId,eDownloadCallbackTaskType_Completed,eErrorCodeOk,"");
     }

     /**
      * A file failure passes its url, and whole-job failures such as malformed JSON pass an empty
      * string. Like the other callbacks, this one is dropped when the id is 0 or marked.
      */
     private void notifyError(int errorCode,String url)
     {
         if(0 == _downloaderId)
         {
             return;
         }

         if(true == _cancelDownloaderIdList.containsKey(_downloaderId))
         {
             return;
         }        
         JniExportClass.onDownloaderCallback(_downloaderId,eDownloadCallbackTaskType_Error,errorCode,url);
     }

    // 클라이언트에서는 이 매니저 클래스를 통해서 엑세스를함
    public static class Processor
    {
    	private Context _context;

        /**
         * Must be called before enqueueWork or cancel, which build their intents against this
         * context.
         */
        public void open(Context context)
        {
            _context = context;
        }

        /**
         * Parses the client's info JSON into the extras that onStartCommand reads: the id as an
         * int and two parallel lists of url and localPath strings; the settings string is
         * forwarded unparsed. It returns eErrorCodeOk as soon as the service accepts the intent,
         * and eErrorCodeNotAllocDownloaderService when startService finds no service. The outcome
         * of the download arrives later through the native callbacks. Malformed info JSON is
         * rethrown as a RuntimeException.
         */
        public int enqueueWork(String downloadInfoInJSON, String settingInJSON)
        {
        	int downloaderId;
        	
            Intent intent = new Intent(_context, FileDownloadProcessService.class);
            intent.setAction(ACTION_DOWNLOAD);

            try
            {
                JSONObject downloaderInfo = new JSONObject(downloadInfoInJSON);

                downloaderId = downloaderInfo.getInt(ACTION_CANCEL_PARAM_DOWNLOADERID);
                intent.putExtra(ACTION_CANCEL_PARAM_DOWNLOADERID,downloaderId);
                
                ArrayList<String> urls = new ArrayList<String>();
                ArrayList<String> paths = new ArrayList<String>();
                JSONArray downloadInfoArr = downloaderInfo.getJSONArray("downloadList");
                for(int i = 0; i < downloadInfoArr.length();i++)
                {
                    JSONObject downloadInfo = downloadInfoArr.getJSONObject(i);
                    // get followed by toString turns any JSON value into text, so a numeric url or
                    // path is passed as its string form; a missing key throws JSONException.
                    urls.add(downloadInfo.get("url").toString());
                    paths.add(downloadInfo.get("localPath").toString());
                }
                intent.putStringArrayListExtra("url", urls);
                intent.putStringArrayListExtra("localPath",paths);
            } catch(JSONException e)
            {
                throw new RuntimeException(e);
            }
            intent.putExtra(ACTION_DOWNLOAD_PARAM_SETTINGJSON,settingInJSON);
            ComponentName retComponentName = _context.startService(intent);
            if (retComponentName == null)
            {
                Log.e(LOGTAG,String.format(" FileDownloadProcessService::Processor::enqueueWork Not Alloc Downloader Service, DownloadId(%d)", downloaderId));
            	return FileDownloadProcessService.eErrorCodeNotAllocDownloaderService;
            }
            return FileDownloadProcessService.eErrorCodeOk;
        }

        /**
         * Sends the id as a long, matching the getLongExtra in onStartCommand, which marks the id
         * and queues a stopSelf behind earlier jobs.
         */
        public void cancel(long downloaderId)
        {
            Intent intent = new Intent(_context, FileDownloadProcessService.class);
            intent.setAction(ACTION_CANCEL);
            intent.putExtra(ACTION_CANCEL_PARAM_DOWNLOADERID, downloaderId);
            _context.startService(intent);
        }
    }
}
