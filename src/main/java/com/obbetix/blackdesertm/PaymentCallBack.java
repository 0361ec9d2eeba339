/*
 * Receives a Midas payment result and forwards it to native code. The result code becomes a
 * success flag, or an error code and message, and any failure goes to onIabError first. An
 * extendInfo of "0" routes the outcome to onChargeFinished. Any other value reports only
 * successes, through onIabPurchaseFinished and, for daoju goods, onIabLinkSeePurchaseFinished.
 */
package com.obbetix.blackdesertm;

import android.util.Log;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

public class PaymentCallBack implements IAPMidasPayCallBack
{
	public PaymentCallBack()
	{

	}

	@Override
	public void MidasPayNeedLogin()
	{
		Log.e( "Abyss", "MidasPayNeedLogin call" );
	}

	@Override
	public void MidasPayCallBack( APMidasResponse response )
	{
		boolean isPurchaseSuccess = false;
		boolean isDaojuGoods = false;

		int iapErrorCode = 0;

		String orderNubmerString = "";
		String errorMessage = "";

		// Midas result codes: -1 purchase failure, 0 success, 2 user cancel, 3 invalid parameter
		switch( response.resultCode )
		{
		case 2:
			iapErrorCode = 999;
			errorMessage = "Failed User Cancel";
			break;

		case -1:
			iapErrorCode = 14002;
			errorMessage = "Failed Purchase Error";
			break;

		case 0:
			isPurchaseSuccess = true;
			
			// Daoju goods are recognised by this marker appearing anywhere in payReserve2.
			if ( true == response.payReserve2.contains("m-daoju-android-daoju") )
			{
				isDaojuGoods = true;
			}
			
			JniExportClass.writePaymentOperationLog( orderNubmerString, 14000, "Success Purchase" );
			break;

		case 3:
			iapErrorCode = 14001;
			errorMessage = "Failed Param Error";
			break;

		default:
			iapErrorCode = 14003;
			errorMessage = "Failed Unknown Error";
			break;
		}

		if ( false == isPurchaseSuccess )
		{
			JniExportClass.onIabError( iapErrorCode, "" + iapErrorCode, errorMessage );
		}

		// When extendInfo is not "0", a failure ends after onIabError.
		if ( true == response.extendInfo.equals( "0" ) )
		{
			JniExportClass.onChargeFinished( isPurchaseSuccess );
		}
		else
		{
			if ( true == isPurchaseSuccess )
			{
				JniExportClass.onIabPurchaseFinished( "", false );

				if ( true == isDaojuGoods )
				{
					JniExportClass.onIabLinkSeePurchaseFinished();
				}
			}
		}
	}

}
