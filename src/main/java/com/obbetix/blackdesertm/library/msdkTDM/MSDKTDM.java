/*
 * Wraps the TDataMaster reporting library as one of the game's third-party modules. onCreate sets
 * up MSDK reporting under the name "TDM" and turns on device info collection. reportEvent then
 * forwards game events and their attribute maps to the shared TDataMaster instance. The other
 * lifecycle hooks are empty.
 */
package com.obbetix.blackdesertm.library.msdkTDM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.msdk.api.report.MSDKReport;

import java.util.HashMap;

public class MSDKTDM extends BaseThirdParty {
	public MSDKTDM() {  
		_thirdPartyType = ThirdPartyType.eMSDK_TDM;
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
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		MSDKReport.init("TDM");
		TDataMaster.getInstance().enableDeviceInfo(true);
	}
	
	public void reportEvent(int eventCode, String debugStr, HashMap<String, String> attributes){
		// debugStr is used twice: it is written to the log and also passed to the report call as
		// its second argument.
		Log.d("tdmlog", "reportEvent : " + debugStr);

		// If no instance is available, the event is logged and dropped, so reportEvent is never
		// called on null.
		if(TDataMaster.getInstance() == null) { 
			Log.d("tdmlog", "reportEvent : TDataMaster.getInstance() is null");
			return;  
		}  
		TDataMaster.getInstance().reportEvent(eventCode, debugStr, attributes);
	}  
}
