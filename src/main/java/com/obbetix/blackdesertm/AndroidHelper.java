/*
 * Connects the rest of the program to Android services through one object bound to the launching
 * activity. It covers runtime permissions, settings and store pages, device, network, display and
 * package queries, screenshot saving to the picture gallery, system dialogs and a few integrity
 * probes. For permissions, onCreate must run first to load the static first-ask flags from shared
 * preferences; isFirstAskPermission and requestPermission then read those flags, and
 * setFirstTimeAskPermission clears one in memory and on disk. Results go back through activity
 * request codes built as REQUEST_PERMISSION_RESULT plus a permission ordinal, or through
 * JniExportClass calls carrying a script string or a message code. Screenshots travel from raw
 * pixel bytes to a bitmap to JPEG, then to storage by one of two paths chosen by OS version.
 */
package com.obbetix.blackdesertm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each instance holds one activity, but the first-ask flags are static, so every instance reads
 * and writes the same four values.
 */
public class AndroidHelper
{
    private static final String TAG = "AndroidHelper";

    /**
     * Ordinals are part of the protocol: they are added to REQUEST_PERMISSION_RESULT and sent in
     * the result script, so reordering constants changes the codes receivers see. Begin and End
     * fall to the invalid-type branch in the permission switches, but openApplicationSettingMenu
     * treats them like any non-notification type.
     */
    public enum PermissionType
    {
        ePermissionType_Begin,
        ePermissionType_ExternalStorage,
        ePermissionType_RecordAudio,
        ePermissionType_Phone,
        /**
         * Besides being passed directly, this type is produced by remapping ExternalStorage on API
         * 33 and above in isPermissionGranted and requestPermission.
         */
        ePermissionType_Image,
        ePermissionType_Notification,
        ePermissionType_End,
    }

    /**
     * Base of every request code, e.g. ePermissionType_RecordAudio (ordinal 2) gives 1002 and
     * ePermissionType_Image (ordinal 4) gives 1004.
     */
    static public final int REQUEST_PERMISSION_RESULT = 1000;

    /**
     * The activity that supplies preferences, system services, resources, dialogs and intent
     * launches for every method.
     */
    Activity _loaderActivity;

    /**
     * True until the user has been asked once, loaded by isFirstTimeAskPermission and cleared by
     * setFirstTimeAskPermission; the storage flag also answers for the image permission.
     */
    public static boolean _isFirstTimeAskPermissionStorage;
    public static boolean _isFirstTimeAskPermissionAudio;
    public static boolean _isFirstTimeAskPermissionPhone;
    /**
     * Loaded only on API 33 and above; on older versions it keeps the Java default false unless
     * setFirstTimeAskPermission ran.
     */
    public static boolean _isFirstTimeAskPermissionNotification;

    /**
     * Keys in the private preferences file named after the package; storage and image share the
     * unsuffixed key.
     */
    private static final String FIRSTTIMEASK_STORAGE          = "FirstTimeAsk";
    private static final String FIRSTTIMEASK_AUDIO            = "FirstTimeAsk_Audio";
    private static final String FIRSTTIMEASK_PHONE            = "FirstTimeAsk_Phone";
    private static final String FIRSTTIMEASK_NOTIFICATION     = "FirstTimeAsk_Notification";

    /**
     * Stores the activity only; no preferences are read until onCreate.
     */
    AndroidHelper(Activity activity)
    {
        _loaderActivity = activity;
    }

    /**
     * Must run before any first-ask query, otherwise every flag is still false and
     * requestPermission sends a never-asked permission to the settings-page branch instead of the
     * system dialog.
     */
    public void onCreate() { isFirstTimeAskPermission(); }

    /**
     * Storage and image share one flag and key, so clearing either clears both. The static flag
     * changes at once, so later calls in the same run see it even though apply writes to disk in
     * the background.
     */
    public void setFirstTimeAskPermission(PermissionType eType) {
        String FirstTimeAskPermissValue = "";
        switch (eType) {
            case ePermissionType_ExternalStorage:
            case ePermissionType_Image:
                _isFirstTimeAskPermissionStorage = false;
                FirstTimeAskPermissValue = FIRSTTIMEASK_STORAGE;
                break;
            case ePermissionType_RecordAudio:
                _isFirstTimeAskPermissionAudio = false;
                FirstTimeAskPermissValue = FIRSTTIMEASK_AUDIO;
                break;
            case ePermissionType_Phone:
                _isFirstTimeAskPermissionPhone = false;
                FirstTimeAskPermissValue = FIRSTTIMEASK_PHONE;
                break;
            case ePermissionType_Notification:
                _isFirstTimeAskPermissionNotification = false;
                FirstTimeAskPermissValue = FIRSTTIMEASK_NOTIFICATION;
                break;
            // Begin and End return before the preference write, so nothing is stored for them.
            default:
                Log.e("Abyss", "Invalid Permission Type");
                return;
        }

        _loaderActivity.getSharedPreferences(_loaderActivity.getPackageName(), Activity.MODE_PRIVATE).edit().putBoolean(FirstTimeAskPermissValue, false).apply();
    }

    /**
     * A missing key reads as true, so a fresh install counts as never asked.
     */
    private void isFirstTimeAskPermission() {
        _isFirstTimeAskPermissionStorage = _loaderActivity.getSharedPreferences(_loaderActivity.getPackageName(), Activity.MODE_PRIVATE)
                .getBoolean(FIRSTTIMEASK_STORAGE, true);

        _isFirstTimeAskPermissionAudio = _loaderActivity.getSharedPreferences(_loaderActivity.getPackageName(), Activity.MODE_PRIVATE)
                .getBoolean(FIRSTTIMEASK_AUDIO, true);

        _isFirstTimeAskPermissionPhone = _loaderActivity.getSharedPreferences(_loaderActivity.getPackageName(), Activity.MODE_PRIVATE)
                .getBoolean(FIRSTTIMEASK_PHONE, true);

        // The notification flag is read only where the OS has a notification runtime permission,
        // API 33 and above.
        if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
            _isFirstTimeAskPermissionNotification = _loaderActivity.getSharedPreferences(_loaderActivity.getPackageName(), Activity.MODE_PRIVATE)
                    .getBoolean(FIRSTTIMEASK_NOTIFICATION, true);
        }
    }

    // Opens the app's settings page that matches the given permission type.
    public void openApplicationSettingMenu(PermissionType eType) {
        // "APP_NOTIFICATION_SETTINGS" is needed because notification setting is located on a different menu
        Intent intent = null;
        // The notification settings screen takes the package as an extra, while every other type,
        // Begin and End included, opens the app details page addressed by a package URI.
        switch (eType) {
            case ePermissionType_Notification:
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, _loaderActivity.getPackageName());
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + _loaderActivity.getPackageName()));
                break;
        }

        if (null == intent) return;
        // The code comes back to the activity's onActivityResult, e.g.
        // ePermissionType_Notification (ordinal 5) gives 1005.
        _loaderActivity.startActivityForResult(intent, REQUEST_PERMISSION_RESULT + eType.ordinal());
    }

    /**
     * Maps the type to one manifest permission and asks the framework. Below API 23 permissions
     * are granted at install, so the early return reports true for every type.
     */
    public boolean isPermissionGranted(PermissionType eType) {
        // if the OS version is less than Android 6 the permission dialog would not show. So the permission is granted by default
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            return true;
        }

        // from Android 13 storage access is checked with the Read Image permission, so the permission type is changed
        if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && PermissionType.ePermissionType_ExternalStorage == eType) {
            // On API 33 and above, ExternalStorage is checked as READ_MEDIA_IMAGES, which the
            // Image case supplies.
            eType = PermissionType.ePermissionType_Image;
        }

        String permission = "";
        switch(eType) {
            case ePermissionType_ExternalStorage:
                permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case ePermissionType_Image:
                permission = android.Manifest.permission.READ_MEDIA_IMAGES;
                break;
            case ePermissionType_RecordAudio:
                permission = android.Manifest.permission.RECORD_AUDIO;
                break;
            case ePermissionType_Phone:
                permission = android.Manifest.permission.READ_PHONE_STATE;
                break;
            case ePermissionType_Notification:
                // notification permission is always reported as granted
                if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) return true;
                break;
            default:
                Log.e("Abyss", "Invalid Permission Type");
                return false;
        }

        // Any result other than PERMISSION_GRANTED, including denied, gives false.
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(_loaderActivity, permission);
    }

    /**
     * Only reads the static flags, so the answer reflects onCreate and any later
     * setFirstTimeAskPermission calls; Image answers with the storage flag.
     */
    public boolean isFirstAskPermission(PermissionType eType) {
        boolean isFirstAsk = false;
        switch (eType) {
            case ePermissionType_ExternalStorage:
            case ePermissionType_Image:
                isFirstAsk = (true == _isFirstTimeAskPermissionStorage);
                break;
            case ePermissionType_RecordAudio:
                isFirstAsk = (true == _isFirstTimeAskPermissionAudio);
                break;
            case ePermissionType_Phone:
                isFirstAsk = (true == _isFirstTimeAskPermissionPhone);
                break;
            case ePermissionType_Notification:
                isFirstAsk = (true == _isFirstTimeAskPermissionNotification);
                break;
            default:
                Log.e("Abyss", "Invalid Permission Type");
                return false;
        }
        return isFirstAsk;
    }

    /**
     * Remaps storage on API 33 and above, picks the message, flag and permission, and returns if
     * the permission is already granted. Otherwise it shows the system dialog when a rationale is
     * due or on the first ask. In every other case it reports denial to the script and sends the
     * user to settings.
     */
    public void requestPermission(PermissionType eType) {
        if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && PermissionType.ePermissionType_ExternalStorage == eType) {
            eType = PermissionType.ePermissionType_Image;
        }

        // Each case puts exactly one permission here, and only index 0 is checked below.
        String[] PERMISSIONS = null;
        String messageString = "";
        boolean isFirstAskPermission = false;

        switch (eType) {
            // ExternalStorage reaches this case only below API 33, because of the remap above.
            case ePermissionType_ExternalStorage:
                messageString = _loaderActivity.getString(R.string.NeedPermissionStorage);
                isFirstAskPermission = _isFirstTimeAskPermissionStorage;
                PERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case ePermissionType_Image:
                messageString = _loaderActivity.getString(R.string.NeedPermissionStorage);
                isFirstAskPermission = _isFirstTimeAskPermissionStorage;
                PERMISSIONS = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
                break;
            case ePermissionType_RecordAudio:
                messageString = _loaderActivity.getString(R.string.NeedPermissionRecordAudio);
                isFirstAskPermission = _isFirstTimeAskPermissionAudio;
                PERMISSIONS = new String[]{android.Manifest.permission.RECORD_AUDIO};
                break;
            case ePermissionType_Phone:
                messageString = _loaderActivity.getString(R.string.NeedPermission);
                isFirstAskPermission = _isFirstTimeAskPermissionPhone;
                PERMISSIONS = new String[]{android.Manifest.permission.READ_PHONE_STATE};
                break;
            case ePermissionType_Notification:
                // notification permission is never requested here
                return;
            default:
                Log.e("Abyss", "Invalid Permission Type");
                return;
        }

        // Already granted: no dialog, no script callback and no request code are produced.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(_loaderActivity, PERMISSIONS[0])) {
            return;
        }

        // The rationale flag is true when the user has denied the permission before without
        // blocking further prompts, so the system dialog can still appear.
        if (ActivityCompat.shouldShowRequestPermissionRationale(_loaderActivity, PERMISSIONS[0])) {
            ActivityCompat.requestPermissions(_loaderActivity, PERMISSIONS, REQUEST_PERMISSION_RESULT + eType.ordinal());
        } else if (true == isFirstAskPermission) {
            // Before the first ask the rationale flag is also false, so the stored first-ask flag
            // is what separates never asked from permanently blocked.
            ActivityCompat.requestPermissions(_loaderActivity, PERMISSIONS, REQUEST_PERMISSION_RESULT + eType.ordinal());
        } else {
            // The system would not show a dialog here, so the script is told the request failed,
            // e.g. Phone (ordinal 3) gives FromClient_RequestPermissionResult(3,false).
            String strScript = String.format("FromClient_RequestPermissionResult(%d,%b)", eType.ordinal(), false);
            JniExportClass.runUIScript(strScript, false);

            // Captures the message and type because the work runs later, on the UI thread.
            class PermissionRunnable implements Runnable
            {
                private String _messageString;
                private PermissionType _permissionType;

                public PermissionRunnable(String messageString, PermissionType in_permissionType) {
                    _messageString = messageString;
                    _permissionType = in_permissionType;
                }

                @Override
                public void run() {
                    // The toast appears first and the settings page opens 3 seconds later.
                    Toast.makeText(_loaderActivity, _messageString, Toast.LENGTH_LONG).show();
                    // The Handler binds to the UI thread's looper because run executes on the UI
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same remapped type, so the settings request code is 1000
                            // plus that ordinal.
                            openApplicationSettingMenu(_permissionType);
                        }
                    }, 3000);
                }
            }
            _loaderActivity.runOnUiThread(new PermissionRunnable(messageString, eType));
        }
    }

    /**
     * Opens this package's listing through the market URI scheme; startActivity throws
     * ActivityNotFoundException when no installed app handles the scheme.
     */
    public void openLinkToGooglePlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + _loaderActivity.getPackageName()));
        _loaderActivity.startActivity(intent);
    }

    /**
     * Same approach with another store's URI scheme, keyed by the package name.
     */
    public void openLinkToSamsungStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + _loaderActivity.getPackageName()));
        _loaderActivity.startActivity(intent);
    }

    /**
     * This store is addressed by a fixed product id in the URI rather than by the package name.
     */
    public void openLinkToOneStore(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("onestore://common/product/00743136"));
        _loaderActivity.startActivity(intent);
    }

    /**
     * Returns the first non-loopback address whose text is IPv4, in the order the interfaces and
     * addresses are enumerated. It returns an empty string when none exists or the enumeration
     * throws SocketException.
     */
    public String getIPv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if(false == inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress().toString();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if(isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "Exception in Get IP Address: " + ex.toString());
        }
        return "";
    }

    /**
     * Selects by address class instead of text; only loopback is excluded, so a link-local address
     * can be the one returned.
     */
    public String getIPv6() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet6Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "Exception in Get IPv6 Address: " + ex.toString());
        }
        return "";
    }

    /**
     * Both operator queries return the name exactly as the telephony service reports it.
     */
    public String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) _loaderActivity.getSystemService(_loaderActivity.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public String getSimOperatorName() {
        TelephonyManager tm = (TelephonyManager) _loaderActivity.getSystemService(_loaderActivity.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /**
     * Receivers index this array by position, so the 17 slots keep a fixed order; slot 15 holds
     * the SDK level as text and slot 16 holds getIPv4, which is empty when no address is found.
     */
    public String[] getDeviceInfo() {
        String[] info = new String[17];

        info[0] = Build.BOARD; // The name of the underlying board, like "goldfish".
        info[1] = Build.BOOTLOADER; // The system bootloader version number.
        info[2] = Build.BRAND; // The consumer-visible brand with which the product/hardware will be associated, if any.
        info[3] = Build.CPU_ABI; // The name of the instruction set (CPU type + ABI convention) of native code.
        info[4] = Build.DEVICE; // The name of the industrial design.
        info[5] = Build.DISPLAY; // A build ID string meant for displaying to the user
        info[6] = Build.FINGERPRINT; // A string that uniquely identifies this build.
        info[7] = Build.HOST; // hostname
        info[8] = Build.ID; // Either a changelist number, or a label like "M4-rc20".
        info[9] = Build.MANUFACTURER; // The manufacturer of the product/hardware.
        info[10] = Build.MODEL; // The end-user-visible name for the end product.
        info[11] = Build.PRODUCT; // The name of the overall product.
        info[12] = Build.TAGS; // Comma-separated tags describing the build, like "unsigned,debug".
        info[13] = Build.TYPE; // The type of build, like "user" or "eng".
        info[14] = Build.USER; // user name of account used to build this build
        info[15] = Integer.toString(Build.VERSION.SDK_INT); // current SDK version(21, 22, 23, ...)
        info[16] = getIPv4();  // ip addres

        return info;
    }

    /**
     * Nine floats in fixed order: seven from the real display metrics, then the real width and
     * height. The "real" calls measure the whole display including system decoration areas, and
     * integer fields such as densityDpi are widened to float.
     */
    public float[] getDisplayInfo() {
        float[] info = new float[9];
        info[0] = 0;
        info[1] = 0;
        info[2] = 0;
        info[3] = 0;
        info[4] = 0;
        info[5] = 0;
        info[6] = 0;
        info[7] = 0;
        info[8] = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        _loaderActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        Point screenSize = new Point();
        _loaderActivity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);

        info[0] = displayMetrics.density;
        info[1] = displayMetrics.densityDpi;
        info[2] = displayMetrics.heightPixels;
        info[3] = displayMetrics.widthPixels;
        info[4] = displayMetrics.scaledDensity;
        info[5] = displayMetrics.xdpi;
        info[6] = displayMetrics.ydpi;
        info[7] = screenSize.x;
        info[8] = screenSize.y;

        return info;
    }

    /**
     * Returns the Configuration keyboard and navigation codes; if config is null both stay 0,
     * which equals KEYBOARD_UNDEFINED and NAVIGATION_UNDEFINED.
     */
    public int[] getConfigInfo(){
        int[] info = new int[2];
        info[0] = 0;
        info[1] = 0;

        Configuration config = _loaderActivity.getResources().getConfiguration();
        if ( null == config ) return info;

        info[0] = config.keyboard;
        info[1] = config.navigation;

        return info;
    }

    public String getPackageName() {
        return _loaderActivity.getPackageName();
    }

    /**
     * Returns the installed APK path from publicSourceDir, or an empty string when the package
     * lookup fails.
     */
    public String getApkName() {
        String strSourceFile = "";
        try
        {
            ApplicationInfo appInfo = _loaderActivity.getPackageManager().getApplicationInfo(
                    _loaderActivity.getPackageName(), 0);
            strSourceFile = appInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return strSourceFile;
    }

    public int getInstalledVersioncCode() {
        PackageInfo pInfo = null;
        try {
            pInfo = _loaderActivity.getPackageManager().getPackageInfo(_loaderActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    public String getInstalledVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = _loaderActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Maps the default locale to the codes used elsewhere. Chinese is split by script: "Hant"
     * gives "zh-cht", and any other script, including none, gives "zh-chs". Java reports
     * Indonesian as the older "in", which becomes "id".
     */
    public String getCurrnetSystemLanguage() {
        String currentLnaguage = Locale.getDefault().getLanguage();
        if (currentLnaguage.equals("zh")) {
            String script = Locale.getDefault().getScript();
            if (script.equals("Hant")) currentLnaguage = "zh-cht";
            else currentLnaguage = "zh-chs";
        } else if (currentLnaguage.equals("in")) {
            currentLnaguage = "id";
        }
        return currentLnaguage;
    }

    /**
     * API 29 (Q) and above go through MediaStore; older versions write a file directly.
     */
    public boolean saveScreenShot(byte[] inputPixels, int width, int height) {
        return (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) ? saveScreenShotAfterQ(inputPixels, width, height) : saveScreenShotBeforeQ(inputPixels, width, height);
    }

    /**
     * Inserts a pending MediaStore row in a Pictures subfolder, writes the JPEG through its file
     * descriptor, then clears IS_PENDING to publish it. Returns false on empty input or a failed
     * insert, and deletes the row when writing fails.
     */
    public boolean saveScreenShotAfterQ(byte[] inputPixels, int width, int height) {
        if (null == inputPixels || 0 == inputPixels.length) {
            Log.e(TAG, "saveScreenshot: invalid arguments");
            return false;
        }

        // File names follow yyyyMMdd_HHmmss.jpg in the device's local time, to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentTime = sdf.format(new Date());
        ContentValues values = new ContentValues();
        try {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "blackdesert");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, currentTime + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // IS_PENDING 1 hides the item from other apps until it is cleared after the write.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Uri imageUri = null;
        ContentResolver resolver = _loaderActivity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            // insert returns the new item's content URI, or null, which is handled below.
            imageUri = resolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (null == imageUri) return false;

        // Mode "w" opens the item for writing; try-with-resources also closes the descriptor when
        // an exception leaves the block.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(imageUri, "w", null)) {
            if (null == pfd) return false;

            InputStream targetInputStream = null;
            byte[] imageBuffer = null;
            // Pipeline: raw pixels to bitmap, JPEG bytes in memory, an input stream, a byte array
            // and finally the file.
            Bitmap imagebitmap = byteArrayToBitmap(inputPixels, width, height);
            targetInputStream = getImageInputStram(imagebitmap);
            imageBuffer = getBytes(targetInputStream);

            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            fileOutputStream.write(imageBuffer);
            fileOutputStream.close();
            targetInputStream.close();
            pfd.close();
            resolver.update(imageUri, values, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Removes the pending row after a failed write so no empty gallery entry remains.
            resolver.delete(imageUri, null, null);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(imageUri, null, null);
            return false;
        }

        // Only IS_PENDING is sent in this update, which makes the image visible.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(imageUri, values, null, null);

        File directory = null;
        directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blackdesert");
        // Also broadcasts a scan request for the subfolder's file URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(directory));
        _loaderActivity.sendBroadcast(mediaScanIntent);
        return true;
    }

    /**
     * Encodes JPEG at quality 100 into memory and wraps the bytes as a stream for getBytes.
     */
    private InputStream getImageInputStram(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imagebyte = stream.toByteArray();
        return new ByteArrayInputStream(imagebyte);
    }

    /**
     * Copies the stream to its end in 1024-byte chunks; read returns -1 at end of stream. The
     * caller keeps ownership and closes the stream.
     */
    public  byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Writes a file directly under the public Pictures subfolder and broadcasts a scan for it; any
     * exception while writing gives false.
     */
    public boolean saveScreenShotBeforeQ(byte[] inputPixels, int width, int height) {
        if (null == inputPixels || 0 == inputPixels.length) {
            Log.e(TAG, "saveScreenshot: invalid arguments");
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentTime = sdf.format(new Date());

        File directory = null;
        directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blackdesert");
        // mkdirs creates the folder and any missing parents on first use.
        if (false == directory.exists()) directory.mkdirs();

        // wait for a file name that is not taken yet
        File file = new File(directory.getPath() + File.separator + currentTime + ".jpg");
        // The formatted time changes only once per second, so when a name is taken the loop keeps
        // re-formatting the clock until the next second gives a free name.
        while (true == file.exists()) {
            String nextTime = sdf.format(new Date());
            file = new File(directory.getPath() + File.separator + nextTime + ".jpg");
        }

        Bitmap bitmap = byteArrayToBitmap(inputPixels, width, height);

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The file URI scan asks the media scanner to index this one file so it shows in the
            // gallery.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath()));
            _loaderActivity.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // input is 4 bytes per pixel; the 4th byte is ignored and alpha is forced to opaque
    public Bitmap byteArrayToBitmap(byte[] inputPixels, int width, int height) {
        // colors is sized from width * height, while the loop runs over inputPixels.length. The
        // input must therefore hold exactly 4 * width * height bytes, e.g. 16 bytes for a 2x2
        // image. More bytes run past colors, and fewer leave the trailing pixels as 0, which is
        // transparent black.
        int[] colors = new int[width * height];
        int length = inputPixels.length;
        int colorIndex = 0;
        for (int i = 0; i < length; i += 4) {
            int alpha = 0xFF << 24;
            // Bytes are read as red, green, blue; masking with 0xFF turns a signed byte into
            // 0..255, e.g. byte -1 becomes 255 instead of sign-extending into the other channels.
            int red = 0xFF & (inputPixels[i]);
            red <<= 16;
            int green = 0xFF & (inputPixels[i + 1]);
            green <<= 8;
            int blue = 0xFF & (inputPixels[i + 2]);
            // Packs ARGB, e.g. bytes 10, 20, 30 and any fourth byte give 0xFF0A141E.
            colors[colorIndex++] = alpha | red | green | blue;
        }
        // Colors are laid out row by row, width values per row, which matches ARGB_8888 with this
        // packing.
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Enables cookies, then removes session cookies and all cookies; the null callbacks mean no
     * completion notice is delivered.
     */
    public void clearApplicationCookie() {
        CookieManager cm = CookieManager.getInstance();

        cm.setAcceptCookie(true);
        cm.removeSessionCookies(null);
        cm.removeAllCookies(null);
    }

    /**
     * Only building the intent is guarded: a failure such as a null URL, which makes Uri.parse
     * throw, shows error code 10001 and returns without launching anything.
     */
    public void openWebBrowser(String URL) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        } catch (Exception ex) {
            String errorCode = "error code: 10001";
            Toast.makeText(_loaderActivity, errorCode, Toast.LENGTH_LONG).show();
            return;
        }

        _loaderActivity.startActivity(intent);
    }

    public enum SystemPopupType
    {
        eNotify,
        eYesNo,
        eBlock,

        eSystemPopUp_Count;

        /**
         * Maps 0..2 to a popup type; the count and any other value give null.
         */
        public static SystemPopupType fromInteger(int index) {
            switch(index) {
                case 0:
                    return eNotify;
                case 1:
                    return eYesNo;
                case 2:
                    return eBlock;
                default:
                    return null;
            }
        }
    };

    /**
     * eCustomMessage shows the caller's text, and eCount marks the number of message types.
     */
    public enum SystemPopupMessageType
    {
        eFailGetServerInfo,
        eFailStartPatch,
        eFailPackRead,
        eCustomMessage,
        eCount;

        /**
         * Only 0..3 map to a value; 4 (the count) and above give null. toInteger gives -1 for
         * eCustomMessage, which is the value the button callbacks then pass on.
         */
        public static SystemPopupMessageType fromInteger(int messageNum) {
            switch(messageNum) {
                case 0:
                    return eFailGetServerInfo;
                case 1:
                    return eFailStartPatch;
                case 2:
                    return eFailPackRead;
                case 3:
                    return eCustomMessage;
                default:
                    return null;
            }
        }

        /**
         * eCount also falls to the default and gives -1.
         */
        public static int toInteger(SystemPopupMessageType messageType) {
            switch(messageType) {
                case eFailGetServerInfo:
                    return 0;
                case eFailStartPatch:
                    return 1;
                case eFailPackRead:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * The dialog is built and shown on the UI thread. Only the server-info messages set a title
     * and button text; the other messages show with an empty title and the framework's OK label,
     * and eYesNo's negative button takes the framework's Cancel label. eBlock adds no buttons and
     * cannot be cancelled, so the user cannot dismiss it.
     */
    public void openNotifySystemPopup(SystemPopupType popupType, SystemPopupMessageType messageType, String viewMessage) {
        // Final copies let the UI-thread runnable capture the arguments; dialogs must be built on
        // the UI thread.
        final SystemPopupType _popupType = popupType;
        final SystemPopupMessageType _messageType = messageType;
        final String _viewMessage = viewMessage;

        _loaderActivity.runOnUiThread(new Runnable (){
            public void run() {
                String message = "";
                String title = "";
                String positiveButton = _loaderActivity.getString(android.R.string.ok);
                // eCount matches no case and leaves both message and title empty.
                switch (_messageType) {
                    case eFailGetServerInfo:
                    case eFailStartPatch:
                        title = _loaderActivity.getString(R.string.SystemPopupTitleFailSeverInfo);
                        message = _loaderActivity.getString(R.string.SystemPopupMessageFailSeverInfo);
                        positiveButton = _loaderActivity.getString(R.string.SystemPopupButtonFailSeverInfo);
                        break;
                    case eFailPackRead:
                        message = _loaderActivity.getString(R.string.SystemPopupMessageFailPackRead);
                        break;
                    case eCustomMessage:
                        message = _viewMessage;
                        break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(_loaderActivity)
                        .setTitle(title)
                        .setMessage(message);

                switch(_popupType) {
                    case eNotify:
                        // The button passes the message code on, e.g. eFailStartPatch sends 1.
                        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JniExportClass.systemPopupPositiveButton(SystemPopupMessageType.toInteger(_messageType));
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        break;
                    case eYesNo:
                        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JniExportClass.systemPopupPositiveButton(SystemPopupMessageType.toInteger(_messageType));
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The negative button reports the same message code
                                        // through the negative callback.
                                        JniExportClass.systemPopupNegativeButton(SystemPopupMessageType.toInteger(_messageType));
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        break;
                    case eBlock:
                        builder.setCancelable(false);
                        break;
                    default:
                        break;
                };

                // show builds and displays the dialog with whatever buttons were configured above.
                builder.show();
            }
        });
    }

    /**
     * The formatter uses the device's default time zone, so "Z" yields the current device offset,
     * daylight saving included, not the GMT of the calendar. Signs are replaced with letters, e.g.
     * "+0900" gives "UTCp0900" and "-0500" gives "UTCm0500".
     */
    public String getDeviceGMTTimeZone() {
        Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = calender.getTime();
        SimpleDateFormat date = new SimpleDateFormat("Z");
        String strTimeZone = "UTC" + date.format(currentLocalTime);
        strTimeZone = strTimeZone.replace("+", "p");
        strTimeZone = strTimeZone.replace("-", "m");
        return strTimeZone;
    }

    /**
     * Hashes the app's single signing certificate with SHA-256 and returns it as Base64. Any
     * signature count other than one gives an error string, and a lookup or digest failure gives
     * null.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String getSSC() {
        try {
            PackageInfo packageInfo = _loaderActivity.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            int nSignatures = packageInfo.signatures.length;
            if (nSignatures != 1) return "Error:Many Signature";

            Signature signature = packageInfo.signatures[0];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(signature.toByteArray());

            final byte[] digest = messageDigest.digest();
            // Flag 0 is Base64.DEFAULT, so the 32-byte digest becomes 44 characters followed by a
            // newline.
            return Base64.encodeToString(digest, 0);

        } catch (PackageManager.NameNotFoundException  | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true at the first listed su binary or superuser package found on disk; it is static
     * and needs no activity.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    /**
     * getSize gives the app's usable display area, which can be smaller than the real size used in
     * getDisplayInfo.
     */
    public Point getScreenSize()
    {
        Point screenSize;
        Display display = _loaderActivity.getWindowManager().getDefaultDisplay();

        screenSize = new Point();
        display.getSize(screenSize);
        return screenSize;
    }

    /**
     * Any exception, such as a SecurityException when the phone-state permission is missing,
     * leaves the id empty, and a null id also becomes empty, so callers always get a non-null
     * string.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public String getIMEI() {
        String imei = "";
        try {
            TelephonyManager mTelephony = (TelephonyManager)_loaderActivity.getSystemService(_loaderActivity.TELEPHONY_SERVICE);
            imei = mTelephony.getDeviceId();
        } catch (Exception ex) {
            // no access to the device id; an empty string is returned
        }

        if (imei == null) imei = "";
        return imei;
    }
}
