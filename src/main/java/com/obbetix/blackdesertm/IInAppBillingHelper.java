/*
 * Defines an in-app billing helper driven by the host activity: lifecycle events and activity
 * results are forwarded in, and it handles purchases, consumption, product info and receipt
 * requests, some tagged with a request id.
 */
package com.obbetix.blackdesertm;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingHelper {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void consume(String purchaseToken);

    void consumeAll();

    boolean consumeSync(String purchaseToken);

    void getInAppPurchaseInfo(InAppPurchaseInfo[] aryInAppPurchaseInfo, long requestId);

    void getRemainPurchaseAsync();

    void getReceipts(boolean bFlush, long requestId);

    /**
     * Declared to throw remote and intent-sending exceptions, which callers must handle.
     */
    boolean buyItem(String sItemCode, String sOrderID, String sUserNo) throws RemoteException, IntentSender.SendIntentException;
}
