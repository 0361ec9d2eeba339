/*
 * Plain holder for one product's store data; the constructor sets strings to empty and numbers to
 * zero so no field starts null.
 */
package com.obbetix.blackdesertm;

public class InAppPurchaseInfo {
    public int _cashKey;
    public String _productId;
    public String _price;
    public String _currencyCode;
    public long _priceAmountMicros;
    public long _cashPrice;

    public InAppPurchaseInfo()
    {
        _cashKey = 0;
        _productId = "";
        _price = "";
        _currencyCode = "";
        _priceAmountMicros = 0;
        _cashPrice = 0;
    }
}
