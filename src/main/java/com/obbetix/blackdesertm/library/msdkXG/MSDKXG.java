/*
 * Runs push messaging through MSDK's "XG" channel. onCreate registers this object as the push
 * observer, passes vendor push app ids and keys from string resources to XGPushConfig, and then
 * enables those extra channels. The public methods register and unregister the device, add or
 * remove tags and accounts, and schedule or clear local notifications, each naming the "XG"
 * channel. Callbacks arrive through onPushOptNotify and onPushRetNotify, and both only log a label
 * for the method ID. onDestroy clears the observer.
 */
package com.obbetix.blackdesertm.library.msdkXG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.R;
import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.api.push.MSDKPush;
import com.tencent.gcloud.msdk.api.push.MSDKPushObserver;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;

public class MSDKXG extends BaseThirdParty implements MSDKPushObserver {
	public MSDKXG() {
		_thirdPartyType = ThirdPartyType.eMSDK_XG;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Unregisters so the SDK keeps no callback into this instance after destruction.
		MSDKPush.setPushObserver(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		MSDKPush.setPushObserver(this);
		
        // All three id and key pairs are set first; enableOtherPush then switches on those vendor
        // channels.
        XGPushConfig.setMiPushAppId(activity.getApplicationContext(), activity.getString(R.string.xiaomi_AppId));
        XGPushConfig.setMiPushAppKey(activity.getApplicationContext(), activity.getString(R.string.xiaomi_AppKey));
        XGPushConfig.setMzPushAppId(activity.getApplicationContext(), activity.getString(R.string.meizu_AppId));
        XGPushConfig.setMzPushAppKey(activity.getApplicationContext(), activity.getString(R.string.meizu_AppKey));
        XGPushConfig.setOppoPushAppId(activity.getApplicationContext(), activity.getString(R.string.oppo_AppId));
        XGPushConfig.setOppoPushAppKey(activity.getApplicationContext(), activity.getString(R.string.oppo_AppKey));

        XGPushConfig.enableOtherPush(activity.getApplicationContext(), true);
	}
	
	public void subscribePush(String channelName) {
		MSDKPush.registerPush("XG", channelName);
	}	
	
	public void unsubscribePush() {
		MSDKPush.unregisterPush("XG");
	}
	
	public void subscribeTagPush(String tag) {
		MSDKPush.setTag("XG", tag);
	}
	
	public void unsubscribeTagPush(String tag) {
		MSDKPush.deleteTag("XG", tag);
	}
	
	/**
	 * date, hour and min are passed through as strings with no parsing or range check here.
	 */
	public void registLocalPush(String title, String content, String date, String hour, String min) {
		MSDKLocalNotification localNotice = new MSDKLocalNotification();
		// actionType and type are both fixed at 1 for every notification this class schedules.
		localNotice.actionType = 1;
		localNotice.type = 1;
		localNotice.content = content;
		localNotice.title = title;
		localNotice.date = date;
		localNotice.hour = hour;
		localNotice.min = min;

		MSDKPush.addLocalNotification("XG", localNotice);
	}
	
	public void clearLocalPush() {
		MSDKPush.clearLocalNotifications("XG");
	}
	
	public void setAccount(String account) {
		MSDKPush.setAccount("XG", account);
	}
	
	public void deleteAccount(String account) {
		MSDKPush.deleteAccount("XG", account);
	}
	
	private void handlePushResult(MSDKRet ret) {
		// Each recognized ID writes one labelled error-level log line. IDs outside 511 to 521 fall
		// through with no log.
		if ( ret.methodNameID == 511 ) {
			Log.e("Abyss", "MSDK_PUSH_REGISTER_PUSH.");
		} else if ( ret.methodNameID == 512 ) {
			Log.e("Abyss", "MSDK_PUSH_UNREGISTER_PUSH.");
		} else if ( ret.methodNameID == 513 ) {
			Log.e("Abyss", "MSDK_PUSH_SET_TAG.");
		} else if ( ret.methodNameID == 514 ) {
			Log.e("Abyss", "MSDK_PUSH_DELETE_TAG.");
		} else if ( ret.methodNameID == 515 ) {
			Log.e("Abyss", "MSDK_PUSH_ADD_LOCAL_NOTIFICATION.");
		} else if ( ret.methodNameID == 516 ) {
			Log.e("Abyss", "MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION.");
		} else if ( ret.methodNameID == 517 ) {
			Log.e("Abyss", "MSDK_PUSH_TEXT_MESSAGE.");
		} else if ( ret.methodNameID == 518 ) {
			Log.e("Abyss", "MSDK_PUSH_NOTIFICATION_SHOW.");
		} else if ( ret.methodNameID == 519 ) {
			Log.e("Abyss", "MSDK_PUSH_NOTIFICATION_CLICK.");
		} else if ( ret.methodNameID == 520) {
			Log.e("Abyss", "MSDK_PUSH_SET_ACCOUNT.");
		} else if (ret.methodNameID == 521) {
			Log.e("Abyss", "MSDK_PUSH_DELETE_ACCOUNT.");
		}
	}

	@Override
	public void onPushOptNotify(MSDKRet ret) {
		handlePushResult(ret);
	}

	@Override
	public void onPushRetNotify(MSDKPushRet ret) {
		// MSDKPushRet is accepted where MSDKRet is expected, so push events share the same
		// ID-based logging as operation results.
		handlePushResult(ret);
	}
}
