/*
 * Receives an asynchronous HTTP outcome as a string, through either success or failure.
 */
package com.obbetix.blackdesertm;

public interface IHttpAsyncCallback {
    void onSuccess(String result);

    void onFail(String result);
}
