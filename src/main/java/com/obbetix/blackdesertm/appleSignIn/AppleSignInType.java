/*
 * Outcomes a sign-in can end in: success, failure or cancel.
 */
package com.obbetix.blackdesertm.appleSignIn;

public class AppleSignInType {
    public enum ResultType {
        eLoginSuccess,
        eLoginFailure,
        eLoginCancel,
    }
}
