/*
 * Declares the Java entry points into native code: every member is a static native method, so its
 * native library must be loaded before any call or the JVM throws UnsatisfiedLinkError. Java
 * classes call these methods to pass events and results across. The navigation bar listener sends
 * script text through runUIScript. The payment callback reports outcomes through
 * writePaymentOperationLog, onIabError, onChargeFinished, onIabPurchaseFinished and
 * onIabLinkSeePurchaseFinished. Renaming a method or changing its parameter types or order changes
 * its JNI signature and breaks the link to the native side.
 */
package com.obbetix.blackdesertm;

public class JniExportClass
{
	public static native void initFirebasePush();
	public static native boolean checkTohaveProhibited(String value);	
	/**
	 * The payment callback calls this for a successful purchase with an order string, the code
	 * 14000 and the text "Success Purchase".
	 */
	public static native void writePaymentOperationLog(String value1, int value2, String value3);
	public static native void handleRecorderState(int recorderState, boolean isFinished, long callbackPtr);
	public static native void completeCaptchaValidation(String key, String data);
	public static native void onSpeechToText(int index, String text);

	public static native void openSocialLoginUI();
	public static native void closeSocialLoginUI();
	public static native void showSocialLoginAuthorityPopup();
	public static native void receiveEventIDToken(String serverUrl, int eventID);
	public static native void receiveIDToken(String idToken, int loginType);
	public static native void receiveStrangeSocialAccount(int accountStrangeType, String authToken);
	public static native String FileSystemFindExistPath(String mediaName, boolean fromSystemPath);

	// log
	public static native void log(int logType, String tag, String msg);

	public static native void onReceiveRedeem();
	public static native void onRequestNoticeData(String noticeDatas);
	public static native void setServerListStringFromBuildKey(String name);

	// authenticate
	public static native void setAuthenticationHost(String address);

	// for DevMode
	public static native void setDevPatchServerHost(String host);
	public static native void setDevPatchServerPort(int port);

	// customize
	public static native boolean setCustomizing(byte[] _data, int sizeOfData, long priority, String hashString);

	// remain receipt process
	public static native void processRemainReceipts(boolean hasSubsContinueReceipt);

	public static native String getActiveClassInfo();

	public static native void onRequestPermissionResult(int scriptIndex, boolean isGrant);

	// get user info
	public static native String getSelfPlayerInfo();

	// tencent midas payment
	public static native void onChargeFinished(boolean isSuccess);

	public static native void changedAudioVolumeCallback(float value);

	// RegionType
	public static native String getRegionType();

	// downloader
	public static native void onDownloaderProgress( long handle, int errorCode, int percent, long writeSize );
	public static native void onDownloaderCallback( long handle, int errorCode, int totalCount, String info );
	public static native void onDownloaderDataProgress( long handle, byte[] buffer, int size );
	public static native void onDownloaderRestartAll();

	// throttling
	public static native void onThrottlingCallback( int content, int typeID, int time, int usage );

	public static native void systemPopupPositiveButton(int scriptIndex);
	public static native void systemPopupNegativeButton(int scriptIndex);
	public static native void setAppleFastLoginCacheData(byte[] data);

	/**
	 * The payment callback calls this with an empty string and false. It does so only for a
	 * successful purchase whose extendInfo is not "0".
	 */
	public static native void onIabPurchaseFinished(String purchaseJsonString, boolean receipt);
    /**
     * The payment callback passes its error code both as step and as its decimal string, e.g.
     * 14002 and "14002", together with an English message.
     */
    public static native void onIabError(int step, String errorCodeString, String errorMessage);
    public static native boolean isUsingNewGoogleBilling();
    public static native void onIabRecieveReceipt(String orderID, long finishPurchase);
    public static native void onIabResponseConsumeCashProduct(boolean isSuccess, String orderID);
    public static native void onIabResponseMarkettingInfo(String itemPurchaseAndroid);
    /**
     * Called right after onIabPurchaseFinished, and only when payReserve2 of the successful
     * purchase contains the daoju marker.
     */
    public static native void onIabLinkSeePurchaseFinished();

    public static native void onIabGetRemainPurchaseAsync(int productCount);
    public static native void onIabGetInAppPurchaseInfo2(String inappPurchaseInfo, long requestID);
    public static native void onIabGetInAppPurchaseInfo(InAppPurchaseInfo[] inAppPurchaseInfoList, long requestID);
    public static native void onChangeOrientation(int orientationDegree);

	public static native void OnConnectedKeyboard(boolean isConnected);
	public static native void OnConnectedGameController(boolean isConnected);
	public static native void onHandleGetGroupRelation(int responseCode, int requestId, String jsonResponse);
	public static native void onHandleGetGroupState(    int responseCode, int requestId, String groupId, String jsonResponse);
	public static native void onHandleJoinGroup(int responseCode, int requestId, String groupId);
	public static native void onHandleCreateGroup(int responseCode, int requestId, String groupId, String groupName);
	public static native void onHandleUnbindGroup(int responseCode, int requestId, String groupId);

	public static native String getWebURL();
	public static native void closeWebView();
	public static native void closeWebUIBackground();

	/**
	 * Receives a complete script statement. Examples are "OnShowNavigationBarToRight(126);" built
	 * from the measured bar width, and "OnHideNavigationBarFromRight();". Every shown caller
	 * passes true for the flag.
	 */
	public static native void runUIScript(String scriptString, boolean isLogScript);
    public static native void closeCKeyboard(String naviName, boolean result);
	public static native void sendSecurityDeveloperKitData(byte[] buff, int startIndex, boolean highPriority);

	public static native String getServiceLanguageUrl(boolean isSecurityLanguageDomian);

}
