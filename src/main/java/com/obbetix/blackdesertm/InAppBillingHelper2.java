/*
 * Placeholder billing helper with the same method set as the purchase helper. Every method ignores
 * its arguments: buyItem and consumeSync report true, onActivityResult reports false, and nothing
 * is bought, consumed or queried.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

public class InAppBillingHelper2
{
    public InAppBillingHelper2(Activity activity)
    {
    }

    /**
     * Returns false, so a caller checking this result treats the activity result as not handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onDestroy()
    {
    }

    public void onResume()
    {
    }

    public boolean buyItem(String cashProductKey, String productId, String customInfo) throws RemoteException, IntentSender.SendIntentException
    {
        return true;
    }

    public void consumeAll()
    {
    }

    public void consume(String purchaseToken)
    {
    }

    public boolean consumeSync(String purchaseToken)
    {
        return true;
    }

    public void getRemainPurchaseAsync()
    {
    }

    public void getInAppPurchaseInfo(InAppPurchaseInfo[] inAppPurchaseInfos, long requestId)
    {
    }

    public void getReceipts(boolean isForcedUpdate, long requestId)
    {
    }

}
