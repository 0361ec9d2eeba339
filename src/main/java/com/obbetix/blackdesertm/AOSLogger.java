/*
 * Static logging front end that filters each message by a minimum level and then sends it either
 * to android.util.Log or, once readyJniLogger(true) has been called, to JniExportClass.log along
 * with caller details taken from the stack. The static fields are shared by all callers: open()
 * switches to release settings, and the setters change the level and the debug flag at run time.
 * The v/d/i/w/e methods check the level first and then pass through internalLog.
 */
package com.obbetix.blackdesertm;

import android.util.Log;

public final class AOSLogger {

	/**
	 * The values match the android.util.Log priority constants, from VERBOSE = 2 up to ASSERT = 7.
	 */
	public static final int ABYSS_VERBOSE	= 2;
	public static final int ABYSS_DEBUG		= 3;
	public static final int ABYSS_INFO		= 4;
	public static final int ABYSS_WARN		= 5;
	public static final int ABYSS_ERROR		= 6;
	public static final int ABYSS_ASSERT	= 7;
	
	private static final String	SPACE = "\t|\t";
	private static boolean useSimplePrint			= false;
	private static boolean useAbyssStyle			= false;
	private static boolean useFunctionLinePrint	= true;
	private static boolean useNativeLogger		= false;
	/**
	 * When this is true, internalLog and printStackTrace send output to JniExportClass instead of
	 * android.util.Log.
	 */
	private static boolean isReadyJniLogger		 = false;
	
    /**
     * Only the JNI path reads this flag, in jniCallMethod.
     */
    private static boolean isDebugMode = true;
	private static int currentLogLevel  		= ABYSS_VERBOSE;

	public static void open() {
		// Release settings: with the level at 6, w (5) is dropped and e (6) still passes.
		isDebugMode		= false;
		currentLogLevel	= ABYSS_ERROR;
	}

	private static boolean isLogPrint(int logLevel) {
		// A message passes when its level is at or above the threshold, so the default of 2 lets
		// every level through.
		return currentLogLevel <= logLevel;
	}
	public static void setPrintLogLevel(int logLevel) {
		currentLogLevel = logLevel;
	}

	public static void setLogEnable(boolean isDebug) {
		isDebugMode = isDebug;
	}

	public static void readyJniLogger(boolean isReady) {
		isReadyJniLogger = isReady;
	}

	public static String padRight(String s, int n) {
     	// Left-justifies s to width n, so padRight("ab", 4) gives "ab  ".
     	return String.format("%1$-" + n + "s", s);  
	}

	private static void internalLog(int logType, String tag, String msg) {

		if (true == isReadyJniLogger) {
			// Index 4 picks a frame a fixed depth into the current thread's stack, so the reported
			// caller depends on the calls passing through v/d/i/w/e and internalLog.
			jniCallMethod(logType, tag, msg, trace(Thread.currentThread().getStackTrace(), 4));
		} else {

			switch (logType)
			{
				case AOSLogger.ABYSS_VERBOSE:
				{
					Log.v(tag, msg);
				}
				break;
				case AOSLogger.ABYSS_DEBUG:
				{
					Log.d(tag, msg);
				}
				break;
				case AOSLogger.ABYSS_INFO:
				{
					Log.i(tag, msg);
				}
				break;
				case AOSLogger.ABYSS_WARN:
				{
					Log.w(tag, msg);
				}
				break;
				case AOSLogger.ABYSS_ERROR:
				// ERROR and ASSERT both go to Log.e, and any other value prints nothing.
				case AOSLogger.ABYSS_ASSERT:
				{
					Log.e(tag, msg);
				}
				break;
			}
		}
   	}

	public static void v (String tag, String msg) {
		if (false == isLogPrint(ABYSS_VERBOSE)) { return; }
		internalLog(AOSLogger.ABYSS_VERBOSE, tag, msg);
	}
	public static void d (String tag, String msg) {
		if (false == isLogPrint(ABYSS_DEBUG)) { return; }
		internalLog(AOSLogger.ABYSS_DEBUG, tag, msg);
	}

	// java Information Log
	public static void i (String tag, String msg) {
		if (false == isLogPrint(ABYSS_INFO)) { return; }
		internalLog(AOSLogger.ABYSS_INFO, tag, msg);
	}
	public static void w (String tag, String msg) {
		if (false == isLogPrint(ABYSS_WARN)) { return; }
		internalLog(AOSLogger.ABYSS_WARN, tag, msg);
	}
	public static void e (String tag, String msg) {
		if (false == isLogPrint(ABYSS_ERROR)) { return; }
		internalLog(AOSLogger.ABYSS_ERROR, tag, msg);
	}

	// java StackTrace Log
	public static void printStackTrace(Exception e) {
		if (e == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		String stackTraceString = Log.getStackTraceString(e);
		sb.append("\n").append(stackTraceString);

		// Stack traces are filtered at ERROR level, and on the JNI path they are sent as ASSERT
		// under the tag "Abyss".
		if (false == isLogPrint(ABYSS_ERROR)) { return; }

		if (true == isReadyJniLogger) {
			JniExportClass.log(AOSLogger.ABYSS_ASSERT, "Abyss", sb.toString());
		} else {
			e.printStackTrace();
		}
	}

	public static String[] trace(StackTraceElement[] e,int index) {
		// Returns null when the array is null, too short for index, or holds null at that slot.
		if(e == null || e.length <= index || null == e[index]) {
			return null;
		}
		String[] ret = new String[4];
		// 호출 클래스명, 호출 함수명, 파일명, 라인번호
		ret[0] = e[index].getClassName();
		ret[1] = e[index].getMethodName();
		ret[2] = e[index].getFileName();
		ret[3] = String.valueOf(e[index].getLineNumber());
		return ret;
	}

	private static void jniCallMethod(int logType, String tag, String msg, String[] trace) {
		try {
			String newTag = tag;
			// Only the tag passed to the native call is replaced. The original tag is still
			// prefixed to the message body.
			if (true == useAbyssStyle) {
				newTag = "Abyss";
			}

			StringBuffer sb = new StringBuffer();

			if (!tag.isEmpty()) {
				sb.append(tag);
				sb.append("]");
				sb.append("[");
			}
			sb.append(msg);
			// Outside debug mode only ERROR is forwarded. In debug mode VERBOSE through ERROR are
			// forwarded.
			if (false == isDebugMode) {
				if (ABYSS_ERROR == logType) {
					JniExportClass.log(logType, newTag, sb.toString());
				}
			} else {
				if (ABYSS_VERBOSE == logType || ABYSS_DEBUG == logType || ABYSS_INFO == logType || ABYSS_WARN == logType ||
						ABYSS_ERROR == logType) {
					JniExportClass.log(logType, newTag, sb.toString());
				}
			}
		} catch (Exception e) {
			// Exceptions from building or sending the message are printed, not passed to the
			// caller.
			e.printStackTrace();
		}
	}
}
