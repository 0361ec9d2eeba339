/*
 * Holds one sign-in's outcome: its type, authorization code and error text.
 */
package com.obbetix.blackdesertm.appleSignIn;

public class AppleSignInResult {
    public AppleSignInType.ResultType _resultType;
    public String _authorizeCode;
    public String _errorString;
}
